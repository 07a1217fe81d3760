package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Adapter.AdapterSpeiseplan;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.EssensTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stellt den Speiseplan dar. Benutzt {@link AdapterSpeiseplan}.
 */
public class FragmentSpeiseplan extends Fragment implements AdapterView.OnItemClickListener
{

	/** Schluessel fuer den Fragmentnamen. Erleichton benutzung der Indizierungen */
	private static final String ARG_SECTION_NAME = "section_name";

	/** Adapter zur Darstellung des Speiseplans. Muss initialisiert werden*/
	private AdapterSpeiseplan mAdapter;

	/** Listener, der auf Nutzerinteraktionen reagiert */
	private OnFragmentInteractionListener mListener;

	/** Liste mit allen EssensTagen zur Darstellung */
	private ArrayList<EssensTag> essensTage;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @return A new instance of fragment FragmentSpeiseplan.
	 */
	public static FragmentSpeiseplan newInstance(int sectionNameIndex)
	{
		FragmentSpeiseplan fragment = new FragmentSpeiseplan();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NAME, sectionNameIndex);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Leere Standard-Konstruktor
	 */
	public FragmentSpeiseplan()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Erstelle die Gerichteliste als Adapter
		essensTage = new ArrayList<EssensTag>(MensaMax.getAktiverNutzer().getSpeiseplan().values());
		mAdapter = new AdapterSpeiseplan(getActivity(), essensTage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_speiseplan, container, false);

		//Speiseplanauswahl
		TextView kalenderwoche = (TextView) view.findViewById(R.id.speiseplan_tvKW);
		ImageView naechsteWoche = (ImageView) view.findViewById(R.id.speiseplan_ivWeiter);
		ImageView vorherigeWoche = (ImageView) view.findViewById(R.id.speiseplan_ivZurueck);
		kalenderwoche.setText(getKalenderWoche());
		naechsteWoche.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Week paging is left to the host, which is expected to build a new fragment for
				// the other week.
				mListener.speiseplanWeiter();
			}
		});
		vorherigeWoche.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.speiseplanZurueck();
			}
		});

		//Speiseplanliste
		AbsListView liste = (AbsListView) view.findViewById(R.id.speiseplan_list);
		liste.setAdapter(mAdapter);
		liste.setOnItemClickListener(this);

		return view;
	}

	/**
	 * The host must implement OnFragmentInteractionListener and be ActivityMain. The section index
	 * comes from the arguments set in newInstance.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (OnFragmentInteractionListener) activity;

		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
		((ActivityMain) activity).onSectionAttached(MensaMax.FRAGMENTS.values()[getArguments().getInt(ARG_SECTION_NAME)]);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// mListener is null after onDetach, so a late click is dropped.
		if (null != mListener)
		{
			mListener.onTagSelected(essensTage.get(position));
		}
	}

	/**
	 * Listener interface.
	 */
	public interface OnFragmentInteractionListener
	{
		public void onTagSelected(EssensTag Datum);
		public void speiseplanWeiter();
		public void speiseplanZurueck();
	}

	/**
	 * Gibt die Kalenderwoche des aktuellen Speiseplans als String zurück
	 * @return z.B. "KW 15"
	 */
	private static String getKalenderWoche()
	{
		// With the German locale, weeks start on Monday and week 1 is the first week with at least
		// four days. So 1 January on a Friday still counts as KW 52 or 53 of the previous year.
		Calendar datumWeiter = Calendar.getInstance(Locale.GERMANY);
		try
		{
			// Uses the day under the lowest key. If the plan is empty or the lookup throws, the
			// exception is swallowed and the calendar keeps the current date, so the label shows
			// this week.
			datumWeiter.setTime(MensaMax.getAktiverNutzer().getSpeiseplan().get(MensaMax.getAktiverNutzer().getSpeiseplan().firstKey()).getDatum());
		} catch(Exception ex) {
        } 
		return "KW " + String.valueOf(datumWeiter.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * Gibt den Monatsindex des aktuellen Speiseplans als String zurück
	 * @return "KW " gefolgt vom nullbasierten Monatsindex
	 */
	private static String getMonat()
	{
		Calendar datumWeiter = Calendar.getInstance(Locale.GERMANY);
		datumWeiter.setTime(MensaMax.getAktiverNutzer().getSpeiseplan().get(MensaMax.getAktiverNutzer().getSpeiseplan().firstKey()).getDatum());
		return "KW " + String.valueOf(datumWeiter.get(Calendar.MONTH));
	}
}
