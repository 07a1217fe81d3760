package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Adapter.AdapterTagesansicht;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.CAusgabeort;
import com.daldevel.mensamax.objectClasses.EssensTag;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Eine Instanz dieser Klasse stellt alle Gerichte eines Tages dar.
 * <p />
 * Benutzt {@link AdapterTagesansicht} als Adapter für die Gerichteliste.
 * <p />
 * Die Klasse benutzt den Standartkonstruktor. Intented werden Instanzen dieser
 * Klasse mit {@link #newInstance(int, int)} erzeugt.
 */
public class FragmentTagsansicht extends Fragment
{

	/** Schluessel fuer den Fragmentnamen. Erleichton Benutzung der Indizierungen */
	private static final String ARG_SECTION_NAME = "section_name";

	/** Schluessel fuer den Wochentagsparameter. Erleichton Benutzung der Indizierungen */
	private static final String ARG_TAG_INDEX = "tag";


	/** Der Index des derzeit angezeigten Wochentages. Muss im Konstruktor initialisiert werden. */
	private static int wochenTagsIndex;


	/** Adapter für die Gerichteliste. Muss vor {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)} initialisiert werden.*/
	private AdapterTagesansicht mAdapter;

	/** Listener für Nutzerinteraktionswünsche. Muss in {@link #onAttach(android.app.Activity)} initialisiert werden. */
	private OnFragmentInteractionListener mListener;

	/** Der Essenstag, welcher gerade angezeigt werden soll. Wird in {@link #onCreate(android.os.Bundle)} ermittelt. */
	private EssensTag aktAngezeigterEssensTag = null;

	/**
	 * Erzeugt eine neue Instanz der Tagesansicht.
	 * 
	 * @param sectionNumber the tabs index.
	 * @param tagIndex der Index des anzuzeigenden Wochentages.
	 * @return A new instance of fragment FragmentTagsansicht.
	 */
	public static FragmentTagsansicht newInstance(int sectionNumber, int tagIndex)
	{
		// tagIndex is a Calendar weekday constant (SUNDAY = 1 to SATURDAY = 7); onCreate maps
		// Sunday to 8.
		FragmentTagsansicht fragment = new FragmentTagsansicht();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NAME, sectionNumber);
		args.putInt(ARG_TAG_INDEX, tagIndex);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Der Standardkonstruktor. Setzt den Wochentagsindex auf Montag zurück.
	 */
	public FragmentTagsansicht()
	{
		// wochenTagsIndex is static and shared by every instance. Creating any instance resets it
		// to MONDAY (2) until that instance's onCreate reads its argument, and
		// getAktuellAngezeigtenWochentagIndex reports whichever value was set last.
		wochenTagsIndex = GregorianCalendar.MONDAY;
		aktAngezeigterEssensTag = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			// If the key is missing, Bundle.getInt returns 0.
			wochenTagsIndex = getArguments().getInt(ARG_TAG_INDEX);
		}

		//der index sonntag = 1 ist nur im sonderfall erlaubt. immer muss er auf 8 gesetzt werden.
		if (wochenTagsIndex == GregorianCalendar.SUNDAY)
		{
			// The plan stores Sunday under 8 (1 + 7), after Saturday's 7, so an incoming 1 must be
			// moved before the lookup.
			wochenTagsIndex = GregorianCalendar.SUNDAY + 7;
		}

		//den Tag, welcher dem Wochentag entspricht ermitteln
		aktAngezeigterEssensTag = MensaMax.getAktiverNutzer().getSpeiseplan().get(wochenTagsIndex);

		// On a closed day no adapter is built and mAdapter stays null; onCreateView only uses it
		// in the branch for a day that is not closed.
		if(!aktAngezeigterEssensTag.isSperrtag())
		{
			//Erstelle die Gerichteliste als Adapter
			mAdapter = new AdapterTagesansicht(getActivity(), new ArrayList<>(aktAngezeigterEssensTag.getAlleMenusDesTages().values()));
		}
	}

	/** Referenz auf die View des Fragmentes. */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// rootView must be set before the setup helpers run, because they look up their views
		// through it.
		rootView = inflater.inflate(R.layout.fragment_tagesansicht, container, false);

		//Datum
		TextView datum = (TextView) rootView.findViewById(R.id.tagesansicht_tvDatum);
		datum.setText(ObjectHandling.dateToStringMitWochenTag(aktAngezeigterEssensTag.getDatum()));

		//Fuelle die Liste
		if(aktAngezeigterEssensTag.isSperrtag())
		{
			TextView tvSperrtag = (TextView) rootView.findViewById(R.id.tagesansicht_tvSperrtag);
			tvSperrtag.setText(getString(R.string.tagesansicht_Sperrtag) + "\n" + aktAngezeigterEssensTag.getSperrVermerk());
			tvSperrtag.setVisibility(View.VISIBLE);
		} else if(aktAngezeigterEssensTag.getAlleMenusDesTages().size() == 0){
			TextView tvSperrtag = (TextView) rootView.findViewById(R.id.tagesansicht_tvSperrtag);
			tvSperrtag.setText(getString(R.string.tagesansicht_KeinAngebot));
			tvSperrtag.setVisibility(View.VISIBLE);
		} else {
			AbsListView liste = (AbsListView) rootView.findViewById(R.id.tagesansicht_list);
			liste.setAdapter(mAdapter);
		}
		
		//Kontostaende
		setupKontostaende();

		//Ausgabeort
		setupAusgabort();

		//Navigation
		setupNavigation();

		return rootView;
	}

	/**
	 * Erstellt und fuellt die Konots
	 */
	private void setupKontostaende()
	{
		TableRow trAktKontostand = (TableRow) rootView.findViewById(R.id.tagesansicht_trAktKontostand);
		TextView tvAktKontostand = (TextView) rootView.findViewById(R.id.tagesansicht_tvAktKonto);
		TableRow trVorKontostand = (TableRow) rootView.findViewById(R.id.tagesansicht_trVorKontostand);
		TextView tvVorKontostand = (TextView) rootView.findViewById(R.id.tagesansicht_tvVorKonto);
		
		// Each balance row is shown only if the user may read it; GONE also frees its space in the
		// table.
		if(MensaMax.getAktiverNutzer().getBerechtigungen().isAktuellerKontostandRead())
		{
			trAktKontostand.setVisibility(View.VISIBLE);
			tvAktKontostand.setText(MensaMax.getAktiverNutzer().getAktKontostand());
		} else {
			trAktKontostand.setVisibility(View.GONE);
		}
		
		if(MensaMax.getAktiverNutzer().getBerechtigungen().isVoraussichtlicherKontostandRead())
		{
			trVorKontostand.setVisibility(View.VISIBLE);
			tvVorKontostand.setText(MensaMax.getAktiverNutzer().getVorKontostand());
		} else {
			trVorKontostand.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Erstellt und fuellt den Spinner fuer den Ausgabeort
	 */
	private void setupAusgabort()
	{
		final Spinner spAusgabeort = (Spinner) rootView.findViewById(R.id.tagesansicht_spAusgabeort);
		CAusgabeort[] ausgabeorte = MensaMax.getAktiverNutzer().getAusgabeorte();
		// A null array hides the spinner completely, and no listener is set.
		if(ausgabeorte == null)
		{
			spAusgabeort.setVisibility(View.GONE);
		} else {
			ArrayAdapter<CAusgabeort> adapter = new ArrayAdapter<CAusgabeort>(getActivity(), android.R.layout.simple_spinner_item, ausgabeorte);
			spAusgabeort.setAdapter(adapter);
			if(MensaMax.getAktiverNutzer().getAktuellerAusgabeort() != null)
			{
				// The position is found through the adapter's list, so CAusgabeort equality
				// decides which entry is preselected. false turns off the selection animation.
				spAusgabeort.setSelection(adapter.getPosition(MensaMax.getAktiverNutzer().getAktuellerAusgabeort()), false);
			} else {
				spAusgabeort.setSelection(0, false);
			}
			
			spAusgabeort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
				{
					// The selection is written straight back to the active user, so it outlasts
					// this fragment.
					MensaMax.getAktiverNutzer().setAktuellerAusgabeort((CAusgabeort) spAusgabeort.getSelectedItem());
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView)
				{
				}
			});
		}
	}

	/**
	 * Erstellt und "fuellt" die Navigation
	 */
	private void setupNavigation()
	{
		//Wochentagsnavigation
		TextView tagMontag = (TextView) rootView.findViewById(R.id.tagesansicht_tvMontag);
		TextView tagDienstag = (TextView) rootView.findViewById(R.id.tagesansicht_tvDienstag);
		TextView tagMittwoch = (TextView) rootView.findViewById(R.id.tagesansicht_tvMittwoch);
		TextView tagDonnerstag = (TextView) rootView.findViewById(R.id.tagesansicht_tvDonnerstag);
		TextView tagFreitag = (TextView) rootView.findViewById(R.id.tagesansicht_tvFreitag);
		TextView tagSamstag = (TextView) rootView.findViewById(R.id.tagesansicht_tvSamstag);
		TextView tagSonntag = (TextView) rootView.findViewById(R.id.tagesansicht_tvSonntag);

		tagMontag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Weekday constants go to the host unchanged; for Sunday that is 1, which onCreate
				// turns into 8.
				mListener.wechselWochentag(GregorianCalendar.MONDAY);
			}
		});
		tagDienstag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.wechselWochentag(GregorianCalendar.TUESDAY);
			}
		});
		tagMittwoch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.wechselWochentag(GregorianCalendar.WEDNESDAY);
			}
		});
		tagDonnerstag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.wechselWochentag(GregorianCalendar.THURSDAY);
			}
		});
		tagFreitag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.wechselWochentag(GregorianCalendar.FRIDAY);
			}
		});
		tagSamstag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.wechselWochentag(GregorianCalendar.SATURDAY);
			}
		});
		tagSonntag.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.wechselWochentag(GregorianCalendar.SUNDAY);
			}
		});

		//setze das richtige Navigations-Label als "ausgewählt"
		switch (aktAngezeigterEssensTag.getWochentagIndex() /*hier wird nicht !IMMER! nach GregorianCalendar gesprungen!!*/)
		{
			// The day reports Sunday as SUNDAY + 7 (8), which is why that case differs. A day that
			// reports 1 gets no highlighted label.
			case GregorianCalendar.MONDAY:
				tagMontag.setTextColor(getResources().getColor(R.color.wochentagNavigation));
				break;
			case GregorianCalendar.TUESDAY:
				tagDienstag.setTextColor(getResources().getColor(R.color.wochentagNavigation));
				break;
			case GregorianCalendar.WEDNESDAY:
				tagMittwoch.setTextColor(getResources().getColor(R.color.wochentagNavigation));
				break;
			case GregorianCalendar.THURSDAY:
				tagDonnerstag.setTextColor(getResources().getColor(R.color.wochentagNavigation));
				break;
			case GregorianCalendar.FRIDAY:
				tagFreitag.setTextColor(getResources().getColor(R.color.wochentagNavigation));
				break;
			case GregorianCalendar.SATURDAY:
				tagSamstag.setTextColor(getResources().getColor(R.color.wochentagNavigation));
				break;
			case GregorianCalendar.SUNDAY + 7:
				tagSonntag.setTextColor(getResources().getColor(R.color.wochentagNavigation));
				break;
		}

		//Wocheneinsprungsnavigation
		ImageView ivWocheZurueck = (ImageView) rootView.findViewById(R.id.tagesansicht_ivWocheZurueck);
		ImageView ivWocheWeiter = (ImageView) rootView.findViewById(R.id.tagesansicht_ivWocheWeiter);
		ivWocheZurueck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Week paging is handled by the host; this fragment only passes the click on.
				mListener.tagesansichtWocheZurueck();
			}
		});
		ivWocheWeiter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.tagesansichtWocheWeiter();
			}
		});
	}

	/**
	 * The host must implement OnFragmentInteractionListener and also be ActivityMain. The section
	 * index comes from the arguments set in newInstance.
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


	/**
	 * Interface fuer das bereitstellenden Activity
	 */
	public interface OnFragmentInteractionListener
	{
		public void wechselWochentag(int wochentagsIndex);
		public void tagesansichtWocheZurueck();
		public void tagesansichtWocheWeiter();
	}
	
	
	/**
	 * Gibt den gegenwärtig angezeigten Wochentag zurück.
	 *
	 * @return der Wochentagsindex
	 */
	 public static int getAktuellAngezeigtenWochentagIndex() {
		// Returns 2 to 8, with 8 for Sunday after onCreate. Right after construction it is MONDAY,
		// whatever day is later shown.
		return wochenTagsIndex;
	}


}
