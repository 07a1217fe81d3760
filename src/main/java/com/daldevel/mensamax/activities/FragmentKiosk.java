/*
 * Lists the active user's kiosk days and lets the user pick a from/to date range for a new search.
 * onCreate copies the kiosk days into a list and builds the adapter. onCreateView binds that
 * adapter and fills blank or unparsable date fields with Monday and Sunday of the current week. It
 * then shows either the list or a "no entries" text. Tapping a date field asks the host for a date
 * picker, and the host writes the picked date back through setVonDatum or setBisDatum. The search
 * button checks for a network, puts the two dates in order and passes them to onKioskDateSelected.
 */
package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Adapter.AdapterKiosk;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.KioskTag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This is the Fragment which displays all Kiosk transactions for an order period the user defined.
 *
 */
public class FragmentKiosk extends Fragment
{
    //The fragment argument representing the section (page) name.
    private static final String ARG_SECTION_NAME = "section_name";
    /**
     * Static, so every instance of this fragment shares it; each onCreate replaces it with a fresh
     * copy of the active user's kiosk days.
     */
    private static ArrayList<KioskTag> kioskTage;
    private TextView tvVonDatum;
    private TextView tvBisDatum;
    private OnFragmentInteractionListener mListener;
    private AdapterKiosk mAdapter;
    /**
     * Assigned in onCreateView; the search handler uses it for the connectivity service and for
     * the dialog strings.
     */
    private Context context;

    public static FragmentKiosk newInstance(int sectionName)
    {
        FragmentKiosk fragment = new FragmentKiosk();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NAME, sectionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The copy is taken once per onCreate, so days added to the user afterwards appear only
        // when the fragment is created again.
        kioskTage = new ArrayList<KioskTag>(MensaMax.getAktiverNutzer().getKioskTage().values());

        //Adapter erzeugen
        mAdapter = new AdapterKiosk(getActivity(), kioskTage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_kiosk, container, false);
        //Views setzen
        AbsListView mListView = (AbsListView) rootView.findViewById(R.id.kiosk_list);
        mListView.setAdapter(mAdapter);
        context = getActivity();
        tvVonDatum = (TextView) rootView.findViewById(R.id.kiosk_tvVonDatum);
        tvBisDatum = (TextView) rootView.findViewById(R.id.kiosk_tvBisDatum);
        TextView btnSuchen = (TextView) rootView.findViewById(R.id.kiosk_btnSuchen);

        // With the German locale the week starts on Monday, so setting MONDAY and then SUNDAY
        // gives the first and last day of the current week. Example: on a Wednesday the from field
        // gets the Monday two days earlier, and the to field gets the Sunday four days later.
        Calendar calendar = Calendar.getInstance(Locale.GERMANY);
        // Only a field whose text stringToDate cannot turn into a date (it returns null) gets the
        // default, so a date already in the field is kept.
        if (ObjectHandling.stringToDate(tvVonDatum.getText().toString()) == null)
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            tvVonDatum.setText(ObjectHandling.dateToString(calendar.getTime()));
        }
        if (ObjectHandling.stringToDate(tvBisDatum.getText().toString()) == null)
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            tvBisDatum.setText(ObjectHandling.dateToString(calendar.getTime()));
        }

        btnSuchen.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Pürfen, ob Internet-Verbindung besteht
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network counts as no connection, and the error dialog is shown
                // instead of searching.
                if (connMgr.getActiveNetworkInfo() != null)
                {
                    Date dateVon = ObjectHandling.stringToDate(tvVonDatum.getText().toString());
                    Date dateBis = ObjectHandling.stringToDate(tvBisDatum.getText().toString());
                    // A range entered backwards is turned around. Example: from the 20th to the
                    // 13th becomes from the 13th to the 20th.
                    if (dateVon != null && dateBis != null && dateVon.after(dateBis))
                    {
                        //Tauschen
                        Date dateTemp = dateBis;
                        dateBis = dateVon;
                        dateVon = dateTemp;
                    }
                    // If either field does not parse, nothing is searched and no message is shown.
                    if (dateVon != null && dateBis != null)
                    {
                        // Writing both fields back shows the user the order and format that were
                        // actually searched.
                        tvVonDatum.setText(ObjectHandling.dateToString(dateVon));
                        tvBisDatum.setText(ObjectHandling.dateToString(dateBis));
                        mListener.onKioskDateSelected(dateVon, dateBis);
                    }
                }
                else
                {
                    MensaMax.showHinweisDialog(context, context.getString(R.string.dialog_Fehler), context.getString(R.string.dialog_fehler_verbindung));
                }
            }
        });

        tvVonDatum.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Date dateVonDatum = ObjectHandling.stringToDate(tvVonDatum.getText().toString());
                // The date passed can be null when the field does not parse; DATUMSTYP tells the
                // host which field should receive the picked date.
                mListener.showDatePickerDialog(dateVonDatum, DATUMSTYP.VON_DATUM);
            }
        });

        tvBisDatum.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Date dateBisDatum = ObjectHandling.stringToDate(tvBisDatum.getText().toString());
                mListener.showDatePickerDialog(dateBisDatum, DATUMSTYP.BIS_DATUM);
            }
        });

        TextView tvKeineEintraege = (TextView) rootView.findViewById(R.id.kiosk_tvKeineEintraege);
        // Decided from the list copied in onCreate, so either the list or the hint is visible,
        // never both.
        if (kioskTage.size() > 0)
        {
            tvKeineEintraege.setVisibility(View.GONE);
            tvKeineEintraege.setText("");
            mListView.setVisibility(View.VISIBLE);
        }
        else
        {
            tvKeineEintraege.setVisibility(View.VISIBLE);
            tvKeineEintraege.setText(getString(R.string.kioskKeineEintraege));
            mListView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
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
     * Called by the host after a date is picked; it needs onCreateView to have run, because
     * tvVonDatum is assigned there.
     */
    public void setVonDatum(Date vonDatum)
    {
        tvVonDatum.setText(ObjectHandling.dateToString(vonDatum));
    }

    public void setBisDatum(Date bisDatum)
    {
        tvBisDatum.setText(ObjectHandling.dateToString(bisDatum));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnFragmentInteractionListener
    {
        void onKioskDateSelected(Date vonDatum, Date bisDatum);

        void showDatePickerDialog(Date selectedDate, DATUMSTYP datumsfeld);
    }

    /**
     * Identifies which of the two date fields a picked date belongs to, passed through
     * showDatePickerDialog.
     */
    public enum DATUMSTYP
    {
        VON_DATUM, BIS_DATUM
    }

}
