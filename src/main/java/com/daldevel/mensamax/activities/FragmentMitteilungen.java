/*
 * Shows the active user's messages in two lists, unread and read. onCreate copies both message
 * maps of the active user into lists and wraps each list in its own adapter. onCreateView binds
 * the adapters to two list views and hides the container of any list whose adapter is empty.
 * Tapping an unread message opens a dialog with its date, heading and text and passes it to
 * MensaMax.markiereMitteilungAlsGelesen, while tapping a read one only opens the dialog. onAttach
 * reports this section to the host activity.
 */
package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Adapter.AdapterMitteilung;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.Mitteilung;

import java.util.ArrayList;

/**
 * Diese Klasse stellt alle Mitteilungen dar
 * 
 */
public class FragmentMitteilungen extends Fragment
{

	/** Schluessel fuer den Fragmentnamen. Erleichton benutzung der Indizierungen */
	private static final String ARG_SECTION_NAME = "section_name";

	/** Adapter bereitstellet die Mitteilungen und muss initialisiert werden. */
	private AdapterMitteilung mAdapterUngelesen;
	
	/**
	 * Click positions are used directly as indexes into this list, so it has to hold the messages
	 * in the order the unread adapter shows them.
	 */
	private ArrayList<Mitteilung> ungeleseneMitteilungen;
	
	private AdapterMitteilung mAdapterGelesen;
	
	private ArrayList<Mitteilung> geleseneMitteilungen;

	/**
	 * Konstruktor fueur neue Instanzen
	 * @param sectionNameIndex Fragmentindex
	 * @return neue Instanz
	 */
	public static FragmentMitteilungen newInstance(int sectionNameIndex)
	{
		// The section index goes into the arguments Bundle so onAttach can read it back, including
		// when the framework recreates the fragment.
		FragmentMitteilungen fragment = new FragmentMitteilungen();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NAME, sectionNameIndex);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Leerer Konstruktor
	 */
	public FragmentMitteilungen()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			// Nothing at the moment
		}
		// The list is a one-time copy of the map values in the map's iteration order, so later
		// changes to the user's maps only show up once the fragment is created again.
		ungeleseneMitteilungen = new ArrayList<Mitteilung>(MensaMax.getAktiverNutzer().getUngeleseneMitteilungen().values());
		geleseneMitteilungen = new ArrayList<Mitteilung>(MensaMax.getAktiverNutzer().getGeleseneMitteilungen().values());
		mAdapterUngelesen = new AdapterMitteilung(getActivity(), ungeleseneMitteilungen);
		mAdapterGelesen = new AdapterMitteilung(getActivity(), geleseneMitteilungen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_mitteilung, container, false);

		//ungelesene Mitteilungen
		AbsListView liste = (AbsListView) view.findViewById(R.id.mitteilung_lvUngelesen);
		liste.setAdapter(mAdapterUngelesen);
		liste.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position from the click selects the message from the unread list that backs
				// this adapter.
				Mitteilung m = ungeleseneMitteilungen.get(position);
				MensaMax.showHinweisDialog(getActivity(), ObjectHandling.dateToString(m.getDatum()) + " - " + m.getUberschrift(), m.getText());
				MensaMax.markiereMitteilungAlsGelesen(getActivity(), m, MensaMax.getAktiverNutzer());
			}
		});

		//gelesene Mitteilungen
		liste = (AbsListView) view.findViewById(R.id.mitteilung_lvGelesen);
		liste.setAdapter(mAdapterGelesen);
		liste.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Mitteilung m = geleseneMitteilungen.get(position);
				MensaMax.showHinweisDialog(getActivity(), ObjectHandling.dateToString(m.getDatum()) + " - " + m.getUberschrift(), m.getText());
			}
		});
		
		LinearLayout llGelesen = (LinearLayout) view.findViewById(R.id.mitteilung_llGelesen);
		LinearLayout llUngelesen = (LinearLayout) view.findViewById(R.id.mitteilung_llUngelesen);
		
		// A section with no messages is hidden entirely, so with 0 unread and 3 read messages only
		// the read block is visible.
		if(mAdapterUngelesen.isEmpty())
		{
			llUngelesen.setVisibility(View.GONE);
		} else {
			llUngelesen.setVisibility(View.VISIBLE);
		}
		
		if(mAdapterGelesen.isEmpty())
		{
			llGelesen.setVisibility(View.GONE);
		} else {
			llGelesen.setVisibility(View.VISIBLE);
		}
			
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		// The stored index picks a MensaMax.FRAGMENTS constant by ordinal, so 2 selects the third
		// constant. The host must be an ActivityMain, or the cast throws ClassCastException.
		super.onAttach(activity);
		((ActivityMain) activity).onSectionAttached(MensaMax.FRAGMENTS.values()[getArguments().getInt(ARG_SECTION_NAME)]);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

	}
}
