/*
 * Lists dishes for rating, one row for each starter, main course or dessert, with the dish name,
 * its overall rating and the user's own rating as star bars. The constructor filters the given
 * list once. getView then binds rows and writes each change of the personal bar straight back into
 * the bound dish through setNeuePersWertung. Stored ratings and star values are converted with one
 * shared factor, so the stored scale is twenty times the star scale.
 */
package com.daldevel.mensamax.activities.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.objectClasses.Speise;

import java.util.ArrayList;

public class AdapterBewerten extends ArrayAdapter<Speise>{

    /**
     * Converts stored ratings to stars and back: a stored 60 shows as 3 stars, and 4 stars store 4
     * / 0.05 = 80.
     */
    private static final float BEWERTUNGS_FAKTOR = 0.05F;

    /**
     * Filtered list behind getCount and getView; it is the same list object the caller passed in.
     */
    private ArrayList<Speise> speisen;
    private Context context;

    public AdapterBewerten(Context context, ArrayList<Speise> speisen) {
        super(context, R.layout.adapter_bewertendialog);
        this.context = context;
        // Walks from the end so that remove(i) does not shift entries that are still to be
        // checked. Any dish whose kind is not one of the three courses is removed from the
        // caller's own list.
        for(int i = speisen.size() - 1; i >= 0; i--)
        {
            if(speisen.get(i).getSpeiseArt() != Speise.SPEISEART.VORSPEISE
                    && speisen.get(i).getSpeiseArt() != Speise.SPEISEART.HAUPTSPEISE
                    && speisen.get(i).getSpeiseArt() != Speise.SPEISEART.NACHSPEISE)
                speisen.remove(i);
        }
        this.speisen = speisen;
    }

    private class ViewHolder {
        TextView tvSpeiseBez;
        RatingBar rbAllgWertung;
        RatingBar rbMeinWertung;
    }


    /**
     * The row count comes from the filtered list, not from the ArrayAdapter's own storage, which
     * the super call leaves empty.
     */
    @Override
    public int getCount() {
        return speisen.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Log.v("ConvertView", String.valueOf(position));

        final Speise speise = speisen.get(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_bewertendialog, null);
            holder = new ViewHolder();

            holder.tvSpeiseBez = (TextView) convertView.findViewById(R.id.adapter_bewerten_tvSpeiseBez);
            holder.rbAllgWertung = (RatingBar) convertView.findViewById(R.id.adapter_bewerten_rbAllgWertung);
            holder.rbMeinWertung = (RatingBar) convertView.findViewById(R.id.adapter_bewerten_rbMeineWertung);
            // The clamp below calls setRating, which re-enters this listener with 1, so the lowest
            // value stored is 1 / 0.05 = 20. The rating goes to the dish bound to the row last,
            // which the bar carries in its tag, so a reused row rates its current dish.
            holder.rbMeinWertung.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // eine Wertung unter einem Stern ist nicht erlaubt
                    if(rating < 1)
                        ratingBar.setRating(1F);
                    else
                        ((Speise) ratingBar.getTag()).setNeuePersWertung(rating / BEWERTUNGS_FAKTOR);
                }
            });
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is set before the ratings, so a listener call caused by setRating below writes
        // to this row's dish and not to the dish the reused row showed before.
        holder.rbMeinWertung.setTag(speise);
        holder.tvSpeiseBez.setText(speise.getName());
        // A stored overall rating of 90 becomes 90 * 0.05 = 4.5 stars.
        holder.rbAllgWertung.setRating(speise.getGlobalWertung() * BEWERTUNGS_FAKTOR);
        holder.rbMeinWertung.setRating(speise.getPersWertung() * BEWERTUNGS_FAKTOR);

        return convertView;
    }
}
