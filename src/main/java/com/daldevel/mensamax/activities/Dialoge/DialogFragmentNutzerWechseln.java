/*
 * Shows the stored users in a list dialog and lets one be picked to switch to. Tapping a row marks
 * that Nutzer through its selection flag and remembers it in ausgewaehlterNutzer. The switch
 * button passes it to the host's nutzerWechseln and dismisses, or shows a hint dialog if nothing
 * was picked. Because the flag lives on the shared Nutzer objects, it is cleared when the
 * selection changes, on switching and in onDismiss. The host must implement
 * OnFragmentInteractionListener, which onAttach checks.
 */
package com.daldevel.mensamax.activities.Dialoge;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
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

public class DialogFragmentNutzerWechseln extends DialogFragment implements AdapterView.OnItemClickListener {

	//Deklarationen

	private AdapterNutzerauswahl mAdapter;
	private static final String ARG_NAME = "name";
	private OnFragmentInteractionListener mListener;
	/**
	 * The currently tapped user, or null until a row is tapped; while held here its flag is set to
	 * true.
	 */
	private Nutzer ausgewaehlterNutzer;


	//Fragment Initalisationen

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment DialogFragmentNutzerWechseln.
	 */
	public static DialogFragmentNutzerWechseln newInstance(String name) {
		DialogFragmentNutzerWechseln fragment = new DialogFragmentNutzerWechseln();
		Bundle args = new Bundle();
		args.putString(ARG_NAME, name);
		fragment.setArguments(args);
		return fragment;
	}

	public DialogFragmentNutzerWechseln() {
		// Pflicht Konstruktor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<Nutzer> nutzerliste = MensaMax.getNutzerliste();
		// The adapter is built from MensaMax.getNutzerliste(), and onItemClick reads positions
		// from the same getter, so rows and indices line up as long as it returns the same list.
		mAdapter = new AdapterNutzerauswahl(getActivity(), nutzerliste);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.dialogfragment_list, container, false);

		getDialog().setTitle(R.string.dialog_NutzerWechseln_Titel);

		final AbsListView listView = (AbsListView) rootView.findViewById(R.id.dialogfragment_lvBody);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		final TextView tvAbbrechen = (TextView) rootView.findViewById(R.id.dialogfragment_bewerten_tvAbbrechen);
		tvAbbrechen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragmentNutzerWechseln.this.dismiss();
			}
		});

		final TextView tvSpeichern = (TextView) rootView.findViewById(R.id.dialogfragment_bewerten_tvSpeichern);
		// The shared list layout's save button is relabelled as the switch action.
		tvSpeichern.setText(getString(R.string.dialog_Wechseln));
		tvSpeichern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			if (ausgewaehlterNutzer != null) {
				// The flag is cleared before the listener runs, so the host receives the user
				// without the selection mark.
				ausgewaehlterNutzer.setAusgewaehlterNutzer(false);
				//Jetzt wird am Listener der ausgewählte Benutzer übergeben
				mListener.nutzerWechseln(ausgewaehlterNutzer);
				DialogFragmentNutzerWechseln.this.dismiss();
			} else {

				// With no row tapped, only a hint appears and this dialog stays open.
				MensaMax.showHinweisDialog(getActivity(), getString(R.string.dialog_Hinweis), getString(R.string.dialog_nutzerauswahl));

			}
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
			// not at the first click.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// However the dialog closes, no user stays marked for the next one.
		if (ausgewaehlterNutzer != null) {
			ausgewaehlterNutzer.setAusgewaehlterNutzer(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Only one user is marked at a time: tapping row 0 and then row 2 sets row 0's flag back
		// to false before row 2's is set to true.
		if (ausgewaehlterNutzer != null) {
			ausgewaehlterNutzer.setAusgewaehlterNutzer(false);
		}

		ausgewaehlterNutzer = MensaMax.getNutzerliste().get(i);
		ausgewaehlterNutzer.setAusgewaehlterNutzer(true);
		// Makes the list redraw its rows so the changed flags show up.
		mAdapter.notifyDataSetChanged();

	}

	public interface OnFragmentInteractionListener {
		public void nutzerWechseln(Nutzer nutzer);
	}

}
