/*
 * Renders one list row per EssensMenu for a day view, showing its dishes, menu group, price,
 * rating and order count, and wires taps to MensaMax order, quantity and rating calls. getView
 * inflates or reuses a row through a ViewHolder kept in the view's tag, rebuilds the dish
 * TextViews, attaches click listeners and then sets visibility from the active user's permissions.
 * A single Calendar set to the menu's date supplies the weekday passed to MensaMax. Late in
 * getView the same Calendar is moved back to the cancellation deadline, so every click handler
 * resets it from the menu date before reading the weekday. The row count comes from the list given
 * to the constructor.
 */
package com.daldevel.mensamax.activities.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.MensaMax;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.EssensMenu;
import com.daldevel.mensamax.objectClasses.Helper.Frist;
import com.daldevel.mensamax.objectClasses.Speise;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class AdapterTagesansicht extends ArrayAdapter<EssensMenu> {
    private ArrayList<EssensMenu> essensMenus;
    private Context context;

    public AdapterTagesansicht(Context pContext, ArrayList<EssensMenu> pEssensMenus) {
        // Only the row layout goes to the superclass, not the list, so getCount and getView read
        // essensMenus themselves instead of the ArrayAdapter's own storage.
        super(pContext, R.layout.adapter_tagesansicht);
        context = pContext;
        essensMenus = pEssensMenus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("ConvertView", String.valueOf(position));

        final EssensMenu menu = essensMenus.get(position);
        final ViewHolder holder;
        // The listeners below capture this Calendar, and it is shifted by the deadline days
        // further down, so its value at click time is not the menu date unless it is reset first.
        final Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.setTime(menu.getDatum());

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row runs findViewById once and caches the results in a ViewHolder stored as the
        // tag; a recycled row takes the holder back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_tagesansicht, null);

            // Views
            holder = new ViewHolder();

            holder.llBody = (LinearLayout) convertView.findViewById(R.id.adapter_tagesansicht_llBody);
            holder.tvMenugruppe = (TextView) convertView.findViewById(R.id.adapter_tagesansicht_tvMenugruppe);
            holder.tvPreis = (TextView) convertView.findViewById(R.id.adapter_tagesansicht_tvMenupreis);
            holder.tvBewertungAnzahl = (TextView) convertView.findViewById(R.id.adapter_tagesansicht_tvMenubewertung);
            holder.ivBewertung = (ImageView) convertView.findViewById(R.id.adapter_tagesansicht_ivMenubewertung);
            holder.llBewerten = (LinearLayout) convertView.findViewById(R.id.adapter_tagesansicht_llBewerten);
            holder.tvBewerten = (TextView) convertView.findViewById(R.id.adapter_tagesansicht_tvBewerten);
            holder.llMehrfachbestellung = (LinearLayout) convertView.findViewById(R.id.adapter_tagesansicht_llMehrfachbestellung);
            holder.ivPlus = (ImageView) convertView.findViewById(R.id.adapter_tagesansicht_ivPlus);
            holder.ivMinus = (ImageView) convertView.findViewById(R.id.adapter_tagesansicht_ivMinus);
            holder.tvBestellmenge = (TextView) convertView.findViewById(R.id.adapter_tagesansicht_tvBestellmenge);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // ----------------------
        // Speisen
        // ----------------------
        LinearLayout llSpeisen = (LinearLayout) convertView.findViewById(R.id.adapter_tagesansicht_llSpeisen);
        // A recycled row still holds the dish views of the menu it showed before, so they are
        // removed before this menu's dishes are added.
        llSpeisen.removeAllViews();
        for (Speise speise : menu.getSpeisen().values()) {
            TextView tvSpeise = (TextView) inflater.inflate(R.layout.textview_speise, null);
            // The Speise is kept on its view so the name loop further down can read it back from
            // the TextView alone.
            tvSpeise.setTag(speise);
            llSpeisen.addView(tvSpeise);
            // The map is keyed by dish type, so a new view for a type that is already present
            // replaces the older entry.
            holder.speisen.put(speise.getSpeiseArt(), tvSpeise);
        }

        // Klick auf den Body des Adapters löst das (ab/)bestellen aus
        holder.llBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MensaMax.getAktiverNutzer().getBerechtigungen().getSpeiseplanWrite()) {
                    // With a quantity above 1 the user confirms in a dialog before
                    // bestellenAbbestellen runs; with 0 or 1 it runs at once.
                    if (menu.getBestellMenge() > 1) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.updateMessage_abbestellen)
                                .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This reset is needed because cal was moved back by the
                                        // deadline days during getView. Example: menu on a
                                        // Wednesday with a 2-day deadline leaves cal on Monday,
                                        // and the reset restores Wednesday (DAY_OF_WEEK 4).
                                        cal.setTime(menu.getDatum());
                                        MensaMax.bestellenAbbestellen(getContext(), cal.get(Calendar.DAY_OF_WEEK), menu);
                                    }
                                })
                                .setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // nichts machen
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        cal.setTime(menu.getDatum());
                        MensaMax.bestellenAbbestellen(getContext(), cal.get(Calendar.DAY_OF_WEEK), menu);
                    }
                } else {
                    Toast.makeText(v.getContext(), "Sie dürfen Ihre Bestellung nicht ändern", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Bestellen/Abbestellen oder Bewerten
        if (MensaMax.getAktiverNutzer().getBerechtigungen().getShowRating()) {
            // This listener is attached only when ratings are shown, and it calls the same
            // MensaMax method as a tap on the row body.
            holder.tvBewerten.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cal.setTime(menu.getDatum());
                    MensaMax.bestellenAbbestellen(getContext(), cal.get(Calendar.DAY_OF_WEEK), menu);
                }
            });
        }

        // Bestellmenge
        holder.ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MensaMax.getAktiverNutzer().getBerechtigungen().getSpeiseplanWrite()) {
                    cal.setTime(menu.getDatum());
                    // The plus and minus buttons check write permission on each tap, so a change
                    // of permission applies without rebuilding the row.
                    MensaMax.mehrfachbestellungPlus(getContext(), cal.get(Calendar.DAY_OF_WEEK), menu);
                } else {
                    Toast.makeText(v.getContext(), "Sie dürfen Ihre Bestellung nicht ändern", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MensaMax.getAktiverNutzer().getBerechtigungen().getSpeiseplanWrite()) {
                    cal.setTime(menu.getDatum());
                    MensaMax.mehrfachbestellungMinus(getContext(), cal.get(Calendar.DAY_OF_WEEK), menu);
                } else {
                    Toast.makeText(v.getContext(), "Sie dürfen Ihre Bestellung nicht ändern", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // ----------------------
        // Menugruppe
        // ----------------------
        holder.tvMenugruppe.setText(menu.getMenugruppe());
        holder.tvPreis.setText(menu.getPreis());
        // The count is wrapped in parentheses, for example 12 becomes "(12)".
        holder.tvBewertungAnzahl.setText("(" + String.valueOf(menu.getAnzahlBewertung()) + ")");
        holder.ivBewertung.setImageResource(menu.getBewertungsDrawableResID());
        holder.tvBestellmenge.setText(String.valueOf(menu.getBestellMenge()));

        // ----------------------
        // Speisenamen
        // ----------------------
        for (TextView tv : holder.speisen.values()) {
            // Each line takes the name from the Speise stored in the view's tag and puts a dash in
            // front of it.
            tv.setText("- " + ((Speise) tv.getTag()).getName());
        }

        // Hintergrundfarbe
        if (menu.getBestellMenge() > 0) {
            holder.llBody.setBackground(getContext().getResources().getDrawable(R.drawable.shape_gruppierung_bestellt));
        } else {
            holder.llBody.setBackground(getContext().getResources().getDrawable(R.drawable.shape_gruppierung));
        }

        // Bestellmenge
        if (MensaMax.getAktiverNutzer().getBerechtigungen().isMehrfachbestellungErlaubt()
                && MensaMax.getAktiverNutzer().getBerechtigungen().getMaxBestellAnzahl() > 1
                && MensaMax.getAktiverNutzer().getBerechtigungen().getBestelleinstellungen().get(menu.getMenugruppeID()).getAnzahlMenu() > 1) {
            holder.llMehrfachbestellung.setVisibility(View.VISIBLE);
        } else {
            holder.llMehrfachbestellung.setVisibility(View.GONE);
        }

        // Abbestellfrist
        Frist frist = MensaMax.getAktiverNutzer().getBerechtigungen().getAbbestellfristen().get(cal.get(Calendar.DAY_OF_WEEK));
        cal.add(Calendar.DATE, -frist.getTage());
        Date abbestellFrist = (frist.getZeit() != null) ? ObjectHandling.combineDateAndTime(cal.getTime(), frist.getZeit()) : cal.getTime();

        // Bewerten
        if (MensaMax.getAktiverNutzer().getBerechtigungen().getShowRating()) {
            // The rating row appears only when the menu date is not in the future, the
            // cancellation deadline has passed and at least one menu was ordered. It also hides
            // the quantity controls, overriding the choice made above.
            if (menu.getDatum().compareTo(new Date()) <= 0
                    && abbestellFrist.before(new Date())
                    && menu.getBestellMenge() > 0) {
                holder.llBewerten.setVisibility(View.VISIBLE);
                holder.llMehrfachbestellung.setVisibility(View.GONE);
            } else {
                holder.llBewerten.setVisibility(View.GONE);
            }
        } else {
            // With ratings switched off for the user, every rating view in the row is hidden.
            holder.tvBewerten.setVisibility(View.GONE);
            holder.tvBewertungAnzahl.setVisibility(View.GONE);
            holder.ivBewertung.setVisibility(View.GONE);
            holder.llBewerten.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The count is the size of the constructor's list.
        return essensMenus.size();
    }

    // Datentypen für die Views
    private class ViewHolder {
        private LinearLayout llBody, llBewerten, llMehrfachbestellung;
        private TextView tvMenugruppe;
        private TextView tvPreis;
        private TextView tvBewertungAnzahl;
        private ImageView ivBewertung;
        private TextView tvBewerten, tvBestellmenge;
        private ImageView ivPlus, ivMinus;
        /**
         * A TreeMap with enum keys orders the entries by the SPEISEART declaration order, so the
         * names are filled in that order.
         */
        private TreeMap<Speise.SPEISEART, TextView> speisen = new TreeMap<Speise.SPEISEART, TextView>();
    }
}
