/*
 * Collects a user's project, institution, user name, password and auto-login choice, and passes
 * them to the host as a new Nutzer. newInstance copies an existing user's values into the
 * arguments. onCreateView fills the inputs from those arguments when present and wires the login
 * text view to onLoginButtonClicked. The host must implement OnFragmentInteractionListener;
 * onAttach enforces this and onDetach drops the reference.
 */
package com.daldevel.mensamax.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.objectClasses.Nutzer;

/**
 * A login screen that offers login with a user.
 */
public class FragmentLogin extends Fragment
{
    private View rootView;
    private OnFragmentInteractionListener mListener;
    private Nutzer nutzer;

    public static FragmentLogin newInstance(Nutzer nutzer)
    {
        FragmentLogin fragment = new FragmentLogin();
        Bundle args = new Bundle();
        // With a null user the bundle stays empty, so onCreateView leaves the inputs as the layout
        // defines them.
        if (nutzer != null)
        {
            args.putString("Projekt", nutzer.getProjekt());
            args.putString("Einrichtung", nutzer.getEinrichtung());
            args.putString("Benutzername", nutzer.getBenutzername());
            args.putString("Passwort", nutzer.getPasswort());
            args.putBoolean("AutoLogin", nutzer.isAutoLogin());
        }

        // Arguments are always set, even when empty, so getArguments in onCreateView returns this
        // bundle.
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
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        TextView btnLogin = (TextView) rootView.findViewById(R.id.login_tvAnmelden);

        //OnClicklistener zuweisen
        btnLogin.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLoginButtonClicked();
            }
        });

        //Falls Nutzerdaten übergeben wurden
        Bundle extras = getArguments();
        if (extras != null)
        {
            // Only Projekt and Einrichtung are checked. If another key is missing, getString gives
            // null and getBoolean gives false, so that input comes up empty and the box unchecked.
            if (extras.containsKey("Projekt") && extras.containsKey("Einrichtung"))
            {
                EditText edtProjekt = (EditText) rootView.findViewById(R.id.login_edtProjekt);
                EditText edtEinrichtung = (EditText) rootView.findViewById(R.id.login_edtEinrichtung);
                EditText edtBenutzername = (EditText) rootView.findViewById(R.id.login_edtBenutzername);
                EditText edtPasswort = (EditText) rootView.findViewById(R.id.login_edtPasswort);
                CheckBox chBAutoLogin = (CheckBox) rootView.findViewById(R.id.login_chBAutoLogin);

                edtProjekt.setText(extras.getString("Projekt"));
                edtEinrichtung.setText(extras.getString("Einrichtung"));
                edtBenutzername.setText(extras.getString("Benutzername"));
                edtPasswort.setText(extras.getString("Passwort"));
                chBAutoLogin.setChecked(extras.getBoolean("AutoLogin"));
            }
        }

        return rootView;
    }

    /**
     * Reads the inputs at the moment of the click, so rootView must already be assigned by
     * onCreateView.
     */
    public void onLoginButtonClicked()
    {
        EditText edtProjekt = (EditText) rootView.findViewById(R.id.login_edtProjekt);
        EditText edtEinrichtung = (EditText) rootView.findViewById(R.id.login_edtEinrichtung);
        EditText edtBenutzername = (EditText) rootView.findViewById(R.id.login_edtBenutzername);
        EditText edtPasswort = (EditText) rootView.findViewById(R.id.login_edtPasswort);
        CheckBox chBAutoLogin = (CheckBox) rootView.findViewById(R.id.login_chBAutoLogin);

        // Each click builds a new Nutzer, and every value is trimmed, including the password.
        // Example: " schule1 " becomes "schule1".
        Nutzer nutzer = new Nutzer(edtProjekt.getText().toString().trim(), edtEinrichtung.getText().toString().trim(), edtBenutzername.getText().toString().trim(), edtPasswort.getText().toString().trim());
        // Auto-login is taken from the box, not from the arguments, so an edit made on screen
        // wins.
        nutzer.setAutoLogin(chBAutoLogin.isChecked());

        // mListener is null after onDetach, so this call depends on the fragment still being
        // attached.
        mListener.loginLogin(nutzer);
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnFragmentInteractionListener
    {
        void loginLogin(Nutzer user);
    }
}
