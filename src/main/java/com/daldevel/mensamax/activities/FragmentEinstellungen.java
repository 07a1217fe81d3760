/*
 * Shows the active user's account settings (project, institution, user name), the app's installed
 * version and the auto-login flag, and hands the new, switch and delete actions to the host
 * activity. newInstance stores a section index in the arguments. onAttach uses that index to tell
 * ActivityMain which section is showing, and keeps the host as the listener. onCreateView inflates
 * the layout, fills it through setupNutzerdaten, and wires three text views so that each click
 * calls one listener method.
 */
package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;

/**
 * This is the Fragment which enables configuration options for the user.
 *
 */
public class FragmentEinstellungen extends Fragment
{
    //The fragment argument representing the section (page) name.
    private static final String ARG_SECTION_NAME = "section_name";
    /**
     * Host activity, set in onAttach and cleared in onDetach; the click handlers call it without a
     * null check, so they depend on the fragment being attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Kept so setupNutzerdaten can look up its views after onCreateView assigns it.
     */
    private View rootView;

    /**
     * The int is an index into MensaMax.FRAGMENTS that onAttach reads back; an index outside that
     * enum's range makes onAttach throw ArrayIndexOutOfBoundsException.
     */
    public static FragmentEinstellungen newInstance(int sectionName)
    {
        FragmentEinstellungen fragment = new FragmentEinstellungen();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_einstellungen, container, false);

        // Must run after rootView is assigned above, because every lookup in it goes through
        // rootView.
        setupNutzerdaten();

        TextView tvNew = (TextView) rootView.findViewById(R.id.einstellung_tvNew);
        TextView tvSwitch = (TextView) rootView.findViewById(R.id.einstellung_tvSwitch);
        TextView tvDelete = (TextView) rootView.findViewById(R.id.einstellung_tvDelete);

        tvNew.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onNewClicked();
            }
        });
        tvSwitch.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onSwitchClicked();
            }
        });
        tvDelete.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onDeleteClicked();
            }
        });

        return rootView;
    }

    /**
     * Every value is read from MensaMax.getAktiverNutzer() when the view is built, so later
     * changes to that user show only once the view is recreated.
     */
    private void setupNutzerdaten()
    {
        TextView tvProjekt = (TextView) rootView.findViewById(R.id.einstellung_tvProjekt);
        TextView tvEinrichtung = (TextView) rootView.findViewById(R.id.einstellung_tvEinrichtung);
        TextView tvBenutzername = (TextView) rootView.findViewById(R.id.einstellung_tvBenutzername);
        TextView tvVersion = (TextView) rootView.findViewById(R.id.einstellung_tvVersion);
        CheckBox chBAutoLogin = (CheckBox) rootView.findViewById(R.id.einstellung_chBAutoLogin);
        tvProjekt.setText(MensaMax.getAktiverNutzer().getProjekt());
        tvEinrichtung.setText(MensaMax.getAktiverNutzer().getEinrichtung());
        tvBenutzername.setText(MensaMax.getAktiverNutzer().getBenutzername());
        try
        {
            // Takes versionName from this app's own package info; if the lookup throws
            // NameNotFoundException, the version view keeps whatever text the layout gives it.
            tvVersion.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
        }
        // Starting the box equal to the stored flag keeps the toggle below in step with it.
        chBAutoLogin.setChecked(MensaMax.getAktiverNutzer().isAutoLogin());
        chBAutoLogin.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the stored flag instead of reading the box's checked state; both start
                // equal and each click toggles both, so they stay matched. Example: the flag is
                // false and the box unchecked; one click checks the box and sets the flag to true.
                MensaMax.getAktiverNutzer().setAutoLogin(!MensaMax.getAktiverNutzer().isAutoLogin());
                // Called after the flag has changed, so the host sees the new value.
                mListener.onAutoLoginChange();
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // If the host does not implement the interface, the cast throws ClassCastException,
            // which is rethrown with a message naming the host.
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        ((ActivityMain) activity).onSectionAttached(MensaMax.FRAGMENTS.values()[getArguments()
                .getInt(ARG_SECTION_NAME)]);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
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
        void onDeleteClicked();

        void onSwitchClicked();

        void onNewClicked();

        void onAutoLoginChange();
    }
}
