/*
 * Shows the active user's personal, address, contact and account data, with each block shown only
 * when the user's permissions allow reading it. onCreateView inflates the layout and runs three
 * setup methods, each of which shows or hides one block. Contact details are filled from within
 * the address setup, so they are handled only when address data may be read. All values come from
 * MensaMax.getAktiverNutzer() at the time the view is built. This fragment has no listener
 * interface, but onAttach still reports its section to ActivityMain.
 */
package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;

/**
 * This is the Fragment which shows the status of your data saved in the mensa-webservice.
 *
 */
public class FragmentMeineDaten extends Fragment
{
    //The fragment argument representing the section (page) name.
    private static final String ARG_SECTION_NAME = "section_name";
    /**
     * Kept so the setup methods can look up views after onCreateView assigns it.
     */
    private View rootView;

    /**
     * The int is an index into MensaMax.FRAGMENTS that onAttach reads back; an index outside that
     * enum's range makes onAttach throw ArrayIndexOutOfBoundsException.
     */
    public static FragmentMeineDaten newInstance(int sectionName)
    {
        FragmentMeineDaten fragment = new FragmentMeineDaten();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NAME, sectionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_meine_daten, container, false);

        // All three need rootView assigned above; their order does not matter, because each
        // touches only its own block.
        setupPersDaten();
        setupAdressDaten();
        setupKontoDaten();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The cast requires the host to be an ActivityMain; any other host throws
        // ClassCastException here.
        super.onAttach(activity);
        ((ActivityMain) activity).onSectionAttached(MensaMax.FRAGMENTS.values()[getArguments().getInt(ARG_SECTION_NAME)]);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    private void setupPersDaten()
    {
        LinearLayout llPersDaten = (LinearLayout) rootView.findViewById(R.id.meineDaten_llPersDaten);
        // Personal data is shown only with read permission for user data; otherwise the whole
        // block is hidden.
        if (MensaMax.getAktiverNutzer().getBerechtigungen().isBenutzerdatenRead())
        {
            TextView tvName = (TextView) rootView.findViewById(R.id.meineDaten_tvName);
            TextView tvGeburtsdatum = (TextView) rootView.findViewById(R.id.meineDaten_tvGeburtsdatum);
            llPersDaten.setVisibility(View.VISIBLE);

            // First and last name are joined with one space.
            tvName.setText(MensaMax.getAktiverNutzer().getVorname() + " " + MensaMax.getAktiverNutzer().getNachname());
            tvGeburtsdatum.setText(MensaMax.getAktiverNutzer().getGeburtsdatum());
        }
        else
        {
            llPersDaten.setVisibility(View.GONE);
        }
    }

    private void setupAdressDaten()
    {
        LinearLayout llAdressDaten = (LinearLayout) rootView.findViewById(R.id.meineDaten_llAdressDaten);
        // Address data, and with it the contact table, depends on read permission for address
        // data.
        if (MensaMax.getAktiverNutzer().getBerechtigungen().isAdressdatenRead())
        {
            TextView tvOrt = (TextView) rootView.findViewById(R.id.meineDaten_tvOrt);
            TextView tvStrasse = (TextView) rootView.findViewById(R.id.meineDaten_tvStrasse);
            llAdressDaten.setVisibility(View.VISIBLE);

            // Postal code and place are joined with one space.
            tvOrt.setText(MensaMax.getAktiverNutzer().getPlz() + " " + MensaMax.getAktiverNutzer().getOrt());
            // Street, house number and suffix are joined with single spaces, so an empty suffix
            // leaves a trailing space.
            tvStrasse.setText(MensaMax.getAktiverNutzer().getStrasse() + " " + MensaMax.getAktiverNutzer().getHausNr() + " " + MensaMax.getAktiverNutzer().getHausNrZusatz());

            // The contact table is configured only here; when address data may not be read, this
            // class leaves the table's visibility unchanged.
            setupKontaktDaten();
        }
        else
        {
            llAdressDaten.setVisibility(View.GONE);
        }
    }

    private void setupKontaktDaten()
    {
        TableLayout tlKontaktdaten = (TableLayout) rootView.findViewById(R.id.meineDaten_tlKontaktdaten);
        // The table is shown when at least one of the four strings is non-empty; the getters must
        // return non-null strings, because length() is called on each. Example: only an e-mail is
        // set, so the table is shown with just the e-mail row.
        if (MensaMax.getAktiverNutzer().getTelefon().length() > 0 || MensaMax.getAktiverNutzer().getHandy().length() > 0 || MensaMax.getAktiverNutzer().getFax().length() > 0 || MensaMax.getAktiverNutzer().getEmail().length() > 0)
        {
            tlKontaktdaten.setVisibility(View.VISIBLE);

            TableRow trTelefon = (TableRow) rootView.findViewById(R.id.meineDaten_trTelefon);
            TableRow trHandy = (TableRow) rootView.findViewById(R.id.meineDaten_trHandy);
            TableRow trFax = (TableRow) rootView.findViewById(R.id.meineDaten_trFax);
            TableRow trEmail = (TableRow) rootView.findViewById(R.id.meineDaten_trEmail);

            // Each row is shown or hidden on its own, so empty entries leave no blank rows.
            if (MensaMax.getAktiverNutzer().getTelefon().length() > 0)
            {
                TextView tvTelefon = (TextView) rootView.findViewById(R.id.meineDaten_tvTelefon);
                tvTelefon.setText(MensaMax.getAktiverNutzer().getTelefon());
                trTelefon.setVisibility(View.VISIBLE);
            }
            else
            {
                trTelefon.setVisibility(View.GONE);
            }

            if (MensaMax.getAktiverNutzer().getHandy().length() > 0)
            {
                TextView tvHandy = (TextView) rootView.findViewById(R.id.meineDaten_tvHandy);
                tvHandy.setText(MensaMax.getAktiverNutzer().getHandy());
                trHandy.setVisibility(View.VISIBLE);
            }
            else
            {
                trHandy.setVisibility(View.GONE);
            }
            if (MensaMax.getAktiverNutzer().getFax().length() > 0)
            {
                TextView tvFax = (TextView) rootView.findViewById(R.id.meineDaten_tvFax);
                tvFax.setText(MensaMax.getAktiverNutzer().getFax());
                trFax.setVisibility(View.VISIBLE);
            }
            else
            {
                trFax.setVisibility(View.GONE);
            }
            if (MensaMax.getAktiverNutzer().getEmail().length() > 0)
            {
                TextView tvEmail = (TextView) rootView.findViewById(R.id.meineDaten_tvEmail);
                tvEmail.setText(MensaMax.getAktiverNutzer().getEmail());
                trEmail.setVisibility(View.VISIBLE);
            }
            else
            {
                trEmail.setVisibility(View.GONE);
            }
        }
        else
        {
            tlKontaktdaten.setVisibility(View.GONE);
        }
    }

    private void setupKontoDaten()
    {
        LinearLayout llKontoDaten = (LinearLayout) rootView.findViewById(R.id.meineDaten_llKontoDaten);
        // The block is shown when at least one balance may be read, and the rows then decide one
        // by one. Example: the current balance is allowed and the expected one is not, so the
        // block shows only the current-balance row.
        if (MensaMax.getAktiverNutzer().getBerechtigungen().isAktuellerKontostandRead() || MensaMax.getAktiverNutzer().getBerechtigungen().isVoraussichtlicherKontostandRead())
        {
            llKontoDaten.setVisibility(View.VISIBLE);

            TableRow trAktKonto = (TableRow) rootView.findViewById(R.id.meineDaten_trAktKonto);
            TableRow trVorKonto = (TableRow) rootView.findViewById(R.id.meineDaten_trVorKonto);

            if (MensaMax.getAktiverNutzer().getBerechtigungen().isAktuellerKontostandRead())
            {
                TextView tvAktKonto = (TextView) rootView.findViewById(R.id.meineDaten_tvAktKonto);
                // The text from getAktKontostand is shown exactly as returned; this class adds no
                // formatting.
                tvAktKonto.setText(MensaMax.getAktiverNutzer().getAktKontostand());
                trAktKonto.setVisibility(View.VISIBLE);
            }
            else
            {
                trAktKonto.setVisibility(View.GONE);
            }
            if (MensaMax.getAktiverNutzer().getBerechtigungen().isVoraussichtlicherKontostandRead())
            {
                TextView tvVorKonto = (TextView) rootView.findViewById(R.id.meineDaten_tvVorKonto);
                // Like the current balance, the expected balance is passed to setText unchanged.
                tvVorKonto.setText(MensaMax.getAktiverNutzer().getVorKontostand());
                trVorKonto.setVisibility(View.VISIBLE);
            }
            else
            {
                trVorKonto.setVisibility(View.GONE);
            }
        }
        else
        {
            llKontoDaten.setVisibility(View.GONE);
        }
    }
}
