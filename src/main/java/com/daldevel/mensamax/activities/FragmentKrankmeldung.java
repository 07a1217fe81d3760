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
import android.widget.Spinner;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Adapter.AdapterKrankmeldung;
import com.daldevel.mensamax.core.MensaMax;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This is the Fragment which enables the user to set and edit informations about sickness.
 *
 */
public class FragmentKrankmeldung extends Fragment
{

    //The fragment argument representing the section (page) name.
    private static final String ARG_SECTION_NAME = "section_name";
    /**
     * Static so that updateFragmentView can reach it without an instance. Each onCreate replaces
     * it with an adapter over the active user's sick notes.
     */
    private static AdapterKrankmeldung mAdapter;
    private OnFragmentInteractionListener mListener;
    private AbsListView mListView;

    public static FragmentKrankmeldung newInstance(int sectionName)
    {
        FragmentKrankmeldung fragment = new FragmentKrankmeldung();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NAME, sectionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mAdapter = new AdapterKrankmeldung(getActivity(), MensaMax.getAktiverNutzer().getKrankmeldungen());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_krankmeldung, container, false);

        mListView = (AbsListView) rootView.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);

        // Die Auswahl einer der berechtigten Klassen lädt deren Krankmeldungen.
        final ArrayList<String> klassen = new ArrayList<String>(MensaMax.getAktiverNutzer().getBerechtigungen().getBerechtigteKlassen());
        Collections.sort(klassen);
        Spinner spKlasse = (Spinner) rootView.findViewById(R.id.krankmeldung_spKlasse);
        spKlasse.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, klassen));
        spKlasse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                if (mListener != null)
                {
                    mListener.onKlasseSelected(klassen.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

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
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText)
    {
        // Requires onCreateView to have assigned mListView. If there is no empty view, or it is
        // not a TextView, the text is ignored.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView)
        {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Refreshes the list after the sick notes change. It needs some instance to have run onCreate
     * first, otherwise mAdapter is still null.
     */
    public static void updateFragmentView()
    {
        mAdapter.notifyDataSetChanged();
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
        void onKlasseSelected(String klasse);
    }

}
