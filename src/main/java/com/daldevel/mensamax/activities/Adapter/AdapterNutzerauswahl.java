/*
 * Lists user accounts to choose from, each row with a radio button, the user name, and the project
 * and facility joined by a comma. The radio button only mirrors the selected flag of each user.
 * Because it takes no taps itself, its mark changes only when that flag changes and the row is
 * bound again.
 */
package com.daldevel.mensamax.activities.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.objectClasses.Nutzer;

import java.util.ArrayList;

public class AdapterNutzerauswahl extends ArrayAdapter<Nutzer> {

    private Context context;
    /**
     * Backs getCount and getView; the ArrayAdapter's own list stays empty.
     */
    private ArrayList<Nutzer> nutzerListe;

    public AdapterNutzerauswahl(Context context, ArrayList<Nutzer> nutzerListe) {
        super(context, R.layout.adapter_nutzerauswahl);

        this.context = context;
        this.nutzerListe = nutzerListe;
    }

    /**
     * Caches the three views of an inflated row in its tag, so a reused row skips the lookups by
     * id.
     */
    private class ViewHolder {
        private RadioButton radioButton;
        private TextView tvBenutzername;
        private TextView tvProjektEinrichtung;
    }


    @Override
    public int getCount() {
        return nutzerListe.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Log.v("ConvertView", String.valueOf(position));

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_nutzerauswahl, null);
            holder = new ViewHolder();

            holder.radioButton = (RadioButton) convertView.findViewById(R.id.adapter_nutzerauswahl_rB);
            holder.tvBenutzername = (TextView) convertView.findViewById(R.id.adapter_nutzerauswahl_tvBenutzername);
            holder.tvProjektEinrichtung = (TextView) convertView.findViewById(R.id.adapter_nutzerauswahl_tvProjektEinrichtung);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Nutzer nutzer = nutzerListe.get(position);

        // Set on every bind, because a recycled row would otherwise keep the check state of the
        // user it showed before.
        holder.radioButton.setChecked(nutzer.isAusgewaehlterNutzer());
        // The button does not react to taps itself, so its check mark cannot drift from the
        // selected flag in the data.
        holder.radioButton.setClickable(false);
        holder.tvBenutzername.setText(nutzer.getBenutzername());
        // The second line reads as project, a comma and space, then facility.
        holder.tvProjektEinrichtung.setText(nutzer.getProjekt() + ", " + nutzer.getEinrichtung());

        return convertView;
    }
}
