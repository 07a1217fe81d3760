/*
 * Dialog for rating the dishes of one EssensMenu. newInstance stores the menu in the fragment
 * arguments, onCreate reads it back and builds an AdapterBewerten over its dishes, and
 * onCreateView binds that adapter to the list and sets up the cancel and save buttons. On save,
 * one dish id and one new personal rating per course (starter, main, dessert) are collected and
 * passed to the host activity. onAttach requires the host activity to implement
 * OnFragmentInteractionListener, and onDetach clears the reference.
 */
package com.daldevel.mensamax.activities.Dialoge;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.activities.Adapter.AdapterBewerten;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.daldevel.mensamax.objectClasses.Speise;
import com.daldevel.mensamax.objectClasses.Speise.SPEISEART;

import java.util.ArrayList;

public class DialogFragmentBewerten extends DialogFragment {
    private static final String ARG_NAME = "name";
    private static final String ARG_ESSENSMENU = "essensmenu";

    private AdapterBewerten mAdapter;
    private EssensMenu essensMenu = null;

    private OnFragmentInteractionListener mListener;

    public DialogFragmentBewerten() {
        // Required empty public constructor
    }

    /**
     * The menu travels as a Serializable argument, so it is restored from the arguments when the
     * fragment is rebuilt.
     */
    public static DialogFragmentBewerten newInstance(String param1, EssensMenu param2) {
        DialogFragmentBewerten fragment = new DialogFragmentBewerten();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, param1);
        args.putSerializable(ARG_ESSENSMENU, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            essensMenu = (EssensMenu) getArguments().getSerializable(ARG_ESSENSMENU);
        }

        // Without a menu in the arguments mAdapter stays null and the list is given no adapter.
        if (essensMenu != null) {
            // The new list holds the same Speise references as the menu's map, so the objects
            // shown in the adapter are the ones whose ratings are read on save.
            ArrayList<Speise> speisen = new ArrayList<Speise>(essensMenu.getSpeisen().values());
            mAdapter = new AdapterBewerten(getActivity(), speisen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_bewerten, container, false);

        // Titel
        getDialog().setTitle(R.string.dialog_Bewerten_Titel);

        // ListView
        AbsListView gvDialog = (AbsListView) view.findViewById(R.id.dialogfragment_bewerten_lvBody);
        gvDialog.setAdapter(mAdapter);

        // Buttons
        TextView tvAbbrechen = (TextView) view.findViewById(R.id.dialogfragment_bewerten_tvAbbrechen);
        TextView tvSpeichern = (TextView) view.findViewById(R.id.dialogfragment_bewerten_tvSpeichern);
        // The label is set in code from the string resource.
        tvSpeichern.setText(getString(R.string.dialog_Speichern));

        tvAbbrechen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvSpeichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first. The menu field stays available, so the collection
                // below still works after dismiss.
                dismiss();

                // Daten sammeln
                int idVorspeise = 0, idHauptspeise = 0, idNachspeise = 0;
                float bewVorspeise = -1, bewHauptspeise = -1, bewNachspeise = -1;
                // Within each course the checks run from the first variant to the last, and each
                // one overwrites the last, so the last variant present wins. Example: with
                // HAUPTSPEISE and HAUPTSPEISE3 both present, the main-course id and rating come
                // from HAUPTSPEISE3.
                if (essensMenu.getSpeisen().containsKey(SPEISEART.VORSPEISE)) {
                    idVorspeise = essensMenu.getSpeisen().get(SPEISEART.VORSPEISE).getId();
                    bewVorspeise = essensMenu.getSpeisen().get(SPEISEART.VORSPEISE).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.VORSPEISE2)) {
                    idVorspeise = essensMenu.getSpeisen().get(SPEISEART.VORSPEISE2).getId();
                    bewVorspeise = essensMenu.getSpeisen().get(SPEISEART.VORSPEISE2).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.VORSPEISE3)) {
                    idVorspeise = essensMenu.getSpeisen().get(SPEISEART.VORSPEISE3).getId();
                    bewVorspeise = essensMenu.getSpeisen().get(SPEISEART.VORSPEISE3).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.HAUPTSPEISE)) {
                    idHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE).getId();
                    bewHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.HAUPTSPEISE2)) {
                    idHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE2).getId();
                    bewHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE2).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.HAUPTSPEISE3)) {
                    idHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE3).getId();
                    bewHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE3).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.HAUPTSPEISE4)) {
                    idHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE4).getId();
                    bewHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE4).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.HAUPTSPEISE5)) {
                    idHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE5).getId();
                    bewHauptspeise = essensMenu.getSpeisen().get(SPEISEART.HAUPTSPEISE5).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.NACHSPEISE)) {
                    idNachspeise = essensMenu.getSpeisen().get(SPEISEART.NACHSPEISE).getId();
                    bewNachspeise = essensMenu.getSpeisen().get(SPEISEART.NACHSPEISE).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.NACHSPEISE2)) {
                    idNachspeise = essensMenu.getSpeisen().get(SPEISEART.NACHSPEISE2).getId();
                    bewNachspeise = essensMenu.getSpeisen().get(SPEISEART.NACHSPEISE2).getNeuePersWertung();
                }
                if (essensMenu.getSpeisen().containsKey(SPEISEART.NACHSPEISE3)) {
                    idNachspeise = essensMenu.getSpeisen().get(SPEISEART.NACHSPEISE3).getId();
                    bewNachspeise = essensMenu.getSpeisen().get(SPEISEART.NACHSPEISE3).getNeuePersWertung();
                }

                // The host activity receives the menu and the three id and rating pairs, in
                // starter, main, dessert order.
                mListener.saveBewertung(essensMenu, idVorspeise, bewVorspeise, idHauptspeise, bewHauptspeise, idNachspeise, bewNachspeise);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the cast fails and is rethrown
            // with a message that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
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
        /**
         * Each course contributes one id and one rating, and unused courses arrive as 0 and -1.
         */
        void saveBewertung(EssensMenu essensMenu, int idVorspeise, float bewVorspeise, int idHauptspeise, float bewHauptspeise, int idNachspeise, float bewNachspeise);
    }

}
