package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Adapter.AdapterNutzerauswahl;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.objectClasses.Nutzer;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass. Activities that contain this
 * fragment must implement the {@link FragmentNutzerauswahl.OnFragmentInteractionListener}
 * interface to handle interaction events. Use the
 * {@link FragmentNutzerauswahl#newInstance} factory method to create an instance
 * of this fragment.
 * 
 */
public class FragmentNutzerauswahl extends Fragment implements AdapterView.OnItemClickListener
{

	/**
	 * Adapter fuer die Darstellung der Nutzerliste
	 */
	private AdapterNutzerauswahl mAdapter;
	/**
	 * Set only while attached. onDetach sets it back to null.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * The row picked last; null until the first click. At most one user carries the selected flag
	 * at a time.
	 */
	private Nutzer ausgewaehlterNutzer;

	/**
	 * Die Factory-Methode erzeugtr eine neue Instanz.
	 * 
	 * @return A new instance of fragment FragmentNutzerauswahl.
	 */
	public static FragmentNutzerauswahl newInstance()
	{
		FragmentNutzerauswahl fragment = new FragmentNutzerauswahl();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentNutzerauswahl()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Erstelle eine Nutzerliste als Adapter
		ArrayList<Nutzer> liste = MensaMax.getNutzerliste();
		// The list from getNutzerliste is passed to the adapter as is, without a copy here.
		mAdapter = new AdapterNutzerauswahl(getActivity(), liste);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_nutzerauswahl, container, false);
		AbsListView liste = (AbsListView) view.findViewById(R.id.nutzerauswahl_list);
		liste.setAdapter(mAdapter);
		liste.setOnItemClickListener(this);

		//den Neuer Nutzer -Button initialisieren
		TextView neuerNutzer = (TextView) view.findViewById(R.id.nutzerauswahl_btnNeu);
		neuerNutzer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onNeuerNutzerButtonClicked();
			}
		});
		
		//den Login-Button initialisieren
		TextView login = (TextView) view.findViewById(R.id.nutzerauswahl_btnLogin);
		login.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//sicherheitshalber überprüfen, ob ein Nutzer ausgewählt wurde.
				if(ausgewaehlterNutzer != null)
				{
					//den ausgewählten Nutzer als nicht mehr ausgewählt kennzeichnen
					ausgewaehlterNutzer.setAusgewaehlterNutzer(false);
					// The flag is cleared before the user is handed to the host, so no user stays
					// marked once login starts.
					mListener.nutzerauswahlLogin(ausgewaehlterNutzer);
				} else {
					MensaMax.showHinweisDialog(getActivity(), getString(R.string.dialog_Hinweis), getString(R.string.dialog_nutzerauswahl));
				}
			}
		});

		return view;
	}



	/**
	 * Starte die Anzeiger für die Dateneingabe eines neuen Nutzers
	 */
	public void onNeuerNutzerButtonClicked()
	{
		if (mListener != null)
		{
			mListener.neuerNutzer();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must implement OnFragmentInteractionListener; the rethrown exception names the
		// activity that does not.
		try
		{
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	/**
	 * Interface for intercation witht he host activity
	 */
	public interface OnFragmentInteractionListener
	{
		public void neuerNutzer();

		public void nutzerauswahlLogin(Nutzer nutzer);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		// Unmark the previous choice first, so only one row is highlighted after the refresh.
		if(ausgewaehlterNutzer != null)
		{
			ausgewaehlterNutzer.setAusgewaehlterNutzer(false);
		}
		// The position is resolved against getNutzerliste() rather than mAdapter, so both must
		// list users in the same order.
		ausgewaehlterNutzer = MensaMax.getNutzerliste().get(i);
		ausgewaehlterNutzer.setAusgewaehlterNutzer(true);
		
		//aktualisiere die View, damit der Nutzer die Auswahl auch sieht
		mAdapter.notifyDataSetChanged();
	}
}
