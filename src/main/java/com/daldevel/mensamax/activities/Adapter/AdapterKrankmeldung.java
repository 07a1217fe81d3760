/*
 * Lists sick notes, one row per entry, showing the person's full name and the reason given.
 */
package com.daldevel.mensamax.activities.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.objectClasses.Krankmeldung;

import java.util.ArrayList;

public class AdapterKrankmeldung extends ArrayAdapter<Krankmeldung>{

    /**
     * Backs getCount and getView; rows come from this list, not from the ArrayAdapter's own
     * storage, which stays empty.
     */
    private ArrayList<Krankmeldung> krankmeldungen;
    private Context context;

    public AdapterKrankmeldung(Context context, ArrayList<Krankmeldung> krankmeldungen) {
        super(context, R.layout.adapter_krankmeldungen);
        this.context = context;
        this.krankmeldungen = krankmeldungen;
    }

    /**
     * Caches the two text views of an inflated row, so a reused row skips the lookups by id.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvGrund;
    }


    @Override
    public int getCount() {
        return krankmeldungen.size();
    }


    /**
     * Inflates a row once and reuses it afterwards; each bind writes the name and the reason of the
     * sick note at this position into the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Log.v("ConvertView", String.valueOf(position));

        Krankmeldung krankmeldung = krankmeldungen.get(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_krankmeldungen, null);

            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.adapter_krankmeldung_tvName);
            holder.tvGrund = (TextView) convertView.findViewById(R.id.adapter_krankmeldung_tvGrund);
            // The holder is stored as the row's tag; the else branch below relies on every
            // inflated row carrying it.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The full name is the first name and the last name joined by one space.
        holder.tvName.setText(krankmeldung.getVorname() + " " + krankmeldung.getNachname());
        holder.tvGrund.setText(krankmeldung.getKrankheitsGrund());

        return convertView;
    }
}
