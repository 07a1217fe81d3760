/*
 * Lists kiosk purchase days, each row showing the date with weekday and a table of that day's
 * items. getView reuses the row frame through a ViewHolder but rebuilds the table on every bind.
 * It clears the table, adds a header row and then adds one row per item with time, name, count and
 * price. Header and item rows are inflated from the same row layout, so the header's columns line
 * up with the data. Dates, times and amounts are formatted by ObjectHandling.
 */
package com.daldevel.mensamax.activities.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.KioskTag;
import com.daldevel.mensamax.objectClasses.Kioskware;

import java.util.ArrayList;

public class AdapterKiosk extends ArrayAdapter<KioskTag> {

    /**
     * Backs getCount and getView; the ArrayAdapter's own list stays empty.
     */
    private ArrayList<KioskTag> kiosktage;
    private Context context;

    public AdapterKiosk(Context context, ArrayList<KioskTag> kiosktage)
    {
        super(context, R.layout.adapter_kiosk);
        this.context = context;
        this.kiosktage = kiosktage;
    }


    private class ViewHolder {
        TextView tvDatum;
        TableLayout tlBody;
        /**
         * Items of the day currently bound to the row. It is reassigned in both branches below, so
         * a recycled row never lists the wares of the day it showed before.
         */
        ArrayList<Kioskware> warenDesTages;
    }


    @Override
    public int getCount() {
        return kiosktage.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Log.v("ConvertView", String.valueOf(position));

        final KioskTag kioskTag = kiosktage.get(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_kiosk, null);
            holder = new ViewHolder();

            holder.tvDatum = (TextView) convertView.findViewById(R.id.adapter_kiosk_tvDatum);
            holder.tlBody = (TableLayout) convertView.findViewById(R.id.adapter_kiosk_tlBody);
            holder.warenDesTages = kioskTag.getKioskwaren();
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            holder.warenDesTages = kioskTag.getKioskwaren();
        }
        holder.tvDatum.setText(ObjectHandling.dateToStringMitWochenTag(kioskTag.getDatum()));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Clears the rows of the previous bind; without this a reused row would gain a second
        // header and keep the old day's items. With no wares the table ends up holding only the
        // header.
        holder.tlBody.removeAllViews();
        // The header row reuses the item row layout and fills its four cells with column titles
        // instead of data.
        TableRow kopfzeile = (TableRow) inflater.inflate(R.layout.adapter_kioskware, null);
        TextView uhrzeitKopf = (TextView) kopfzeile.findViewById(R.id.adapter_kioskware_tvUhrzeit);
        TextView wareKopf = (TextView) kopfzeile.findViewById(R.id.adapter_kioskware_tvWare);
        TextView mengeKopf = (TextView) kopfzeile.findViewById(R.id.adapter_kioskware_tvMenge);
        TextView betragKopf = (TextView) kopfzeile.findViewById(R.id.adapter_kioskware_tvBetrag);
        uhrzeitKopf.setText(getContext().getString(R.string.kioskTabellenSpalteZeit));
        wareKopf.setText(getContext().getString(R.string.kioskTabellenSpalteBez));
        mengeKopf.setText(getContext().getString(R.string.kioskTabellenSpalteAnzahl));
        betragKopf.setText(getContext().getString(R.string.kioskTabellenSpaltePreis));
        holder.tlBody.addView(kopfzeile);

        TableRow zeile;
        TextView uhrzeit;
        TextView ware;
        TextView menge;
        TextView betrag;
        // Each ware inflates a fresh row, so binding cost grows with the day's item count. A day
        // with 3 items gets 4 table rows, counting the header.
        for (Kioskware waren : holder.warenDesTages) {

            zeile = (TableRow) inflater.inflate(R.layout.adapter_kioskware, null);
            uhrzeit = (TextView) zeile.findViewById(R.id.adapter_kioskware_tvUhrzeit);
            ware = (TextView) zeile.findViewById(R.id.adapter_kioskware_tvWare);
            menge = (TextView) zeile.findViewById(R.id.adapter_kioskware_tvMenge);
            betrag = (TextView) zeile.findViewById(R.id.adapter_kioskware_tvBetrag);

            uhrzeit.setText(ObjectHandling.timeToString(waren.getZeit()));
            ware.setText(waren.getBezeichner());
            menge.setText(String.valueOf(waren.getAnzahl()));
            // Shows the item's Gesamtpreis value formatted as currency, next to its count.
            betrag.setText(ObjectHandling.getCurrency(waren.getGesamtpreis()));

            holder.tlBody.addView(zeile);
        }

        return convertView;
    }
}
