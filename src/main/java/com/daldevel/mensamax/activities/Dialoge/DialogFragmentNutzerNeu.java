/*
 * Shows a form dialog, built from the login layout, in which a new user is entered. Pressing the
 * sign-in button turns the project, facility, user name, password and auto-login fields into a
 * Nutzer object, hands it to the host activity and closes the dialog. The host must implement
 * OnFragmentInteractionListener, which onAttach checks; the listener reference lives from onAttach
 * to onDetach. The cancel button only dismisses.
 */
package com.daldevel.mensamax.activities.Dialoge;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.objectClasses.Nutzer;

public class DialogFragmentNutzerNeu extends DialogFragment {

	//Deklarationen

	private static final String ARG_NAME = "name";
	/**
	 * Host activity, set in onAttach and cleared in onDetach; the save handler calls it, so a save
	 * can only be handed on while the fragment is attached.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * Kept as a field so the click handler can find the input fields when it runs, after
	 * onCreateView has returned.
	 */
	private View rootView;


	//Fragment Initalisationen

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment DialogFragmentNutzerNeu.
	 */
	public static DialogFragmentNutzerNeu newInstance(String name) {
		DialogFragmentNutzerNeu fragment = new DialogFragmentNutzerNeu();
		Bundle args = new Bundle();
		// The name goes into the arguments bundle under ARG_NAME, which the framework keeps when
		// it recreates the fragment.
		args.putString(ARG_NAME, name);
		fragment.setArguments(args);
		return fragment;
	}

	public DialogFragmentNutzerNeu() {
		// Pflicht Konstruktor
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A plain Dialog with ScrollableDialogFragmentStyle replaces the default dialog, so that
		// theme applies to the window the form is shown in.
		return new Dialog(getActivity(), R.style.ScrollableDialogFragmentStyle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_login, container, false);

		getDialog().setTitle(R.string.dialog_NutzerNeu_Titel);

		rootView.setBackgroundColor(getResources().getColor(R.color.weiss));

		// Width fills the dialog and height follows the content of the form.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(layoutParams);

		//Abbrechen-Button wird eingeblendet und schließt den Dialog

		final TextView tvAbbrechen = (TextView) rootView.findViewById(R.id.login_tvAbbrechen);
		// The cancel button is shown explicitly here; pressing it closes the dialog without
		// calling the listener.
		tvAbbrechen.setVisibility(View.VISIBLE);

		tvAbbrechen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragmentNutzerNeu.this.dismiss();
			}
		});

		//neuen Nutzer speichern
		final TextView tvAnmelden = (TextView) rootView.findViewById(R.id.login_tvAnmelden);
		tvAnmelden.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Edittexte holen
				final EditText edtProjekt = (EditText) rootView.findViewById(R.id.login_edtProjekt);
				// Views are looked up at click time, so the text present when the button is
				// pressed is used; an empty field yields an empty string, which goes into the
				// Nutzer as it is.
				final EditText edtEinrichtung = (EditText) rootView.findViewById(R.id.login_edtEinrichtung);
				final EditText edtBenutzer = (EditText) rootView.findViewById(R.id.login_edtBenutzername);
				final EditText edtPasswort = (EditText) rootView.findViewById(R.id.login_edtPasswort);
				final CheckBox chBAutoLogin = (CheckBox) rootView.findViewById(R.id.login_chBAutoLogin);

				//Neuen Nutzer aus den Eingaben erzeugen
				Nutzer neuerNutzer = new Nutzer(edtProjekt.getText().toString(), edtEinrichtung.getText().toString(), edtBenutzer.getText().toString(), edtPasswort.getText().toString());
				neuerNutzer.setAutoLogin(chBAutoLogin.isChecked());

				// The listener receives the new user before dismiss; the dialog itself keeps
				// nothing of it.
				mListener.onDialogNeuerNutzerClicked(neuerNutzer);

				DialogFragmentNutzerNeu.this.dismiss();

			}
		});


		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			// A host that does not implement the interface fails at attach time with this message,
			// not later at the first click.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}



	public interface OnFragmentInteractionListener {
		public void onDialogNeuerNutzerClicked(Nutzer neuerNutzer);
	}

}
