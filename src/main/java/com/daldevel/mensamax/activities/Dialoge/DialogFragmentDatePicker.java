/*
 * A date picker dialog that reports the chosen date, together with a DATUMSTYP, to the host
 * activity. newInstance splits the Date into year, month and day with a German-locale Calendar and
 * stores the type's ordinal. onCreateDialog rebuilds these values as the picker's starting date
 * and restores the type. onDateSet sends the result through the listener that onAttach requires.
 */
package com.daldevel.mensamax.activities.Dialoge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.daldevel.mensamax.activities.FragmentKiosk.DATUMSTYP;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DialogFragmentDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_NAME = "name";
    private static final String ARG_JAHR = "jahr";
    private static final String ARG_MONAT = "monat";
    private static final String ARG_TAG = "tag";
    private static final String ARG_TYP = "datumstyp";

    private OnFragmentInteractionListener mListener;

    private DATUMSTYP typ;

    public DialogFragmentDatePicker() {
        // Required empty public constructor
    }

    public static DialogFragmentDatePicker newInstance(String param1, Date param2, DATUMSTYP param3) {
        DialogFragmentDatePicker fragment = new DialogFragmentDatePicker();

        Bundle args = new Bundle();
        args.putString(ARG_NAME, param1);
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.setTime(param2);
        args.putInt(ARG_JAHR, cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, as does the month argument of DatePickerDialog, so no
        // conversion is needed; March is stored as 2.
        args.putInt(ARG_MONAT, cal.get(Calendar.MONTH));
        args.putInt(ARG_TAG, cal.get(Calendar.DAY_OF_MONTH));
        // The enum is stored by ordinal and mapped back through values() in onCreateDialog.
        args.putInt(ARG_TYP, param3.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date passed in the arguments as the default date in the picker
        int year = getArguments().getInt(ARG_JAHR);
        int month = getArguments().getInt(ARG_MONAT);
        int day = getArguments().getInt(ARG_TAG);

        typ = DATUMSTYP.values()[getArguments().getInt(ARG_TYP)];

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The Calendar starts at the current moment and only the date fields are replaced, so the
        // reported Date carries the current time of day.
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        // typ is the value restored in onCreateDialog, so the listener learns which date field the
        // choice belongs to.
        mListener.datumAusgewaehlt(cal.getTime(), typ);
    }

    public interface OnFragmentInteractionListener {
        void datumAusgewaehlt(Date datum, DATUMSTYP typ);
    }

}
