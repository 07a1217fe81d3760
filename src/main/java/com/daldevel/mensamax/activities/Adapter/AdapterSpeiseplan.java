/*
 * Lists meal plan days, each row showing the date with weekday, a status text and a background
 * that marks days with an order. The status text is picked in priority order: a blocked day first,
 * then the ordered menu groups, then whether any menu is offered at all. The background follows
 * the list of ordered menus, a separate source from the menu group text used for the status.
 */
package com.daldevel.mensamax.activities.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevel.mensamax.R;
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.EssensTag;

import java.util.ArrayList;

public class AdapterSpeiseplan extends ArrayAdapter<EssensTag> {

    /**
     * Backs getCount and getView; the ArrayAdapter's own list stays empty.
     */
    private ArrayList<EssensTag> essensTage;
    private Context context;

    public AdapterSpeiseplan(Context context, ArrayList<EssensTag> essensTage) {
        super(context, R.layout.adapter_speiseplan);
        this.context = context;
        this.essensTage = essensTage;
    }


    /**
     * Caches the views of an inflated row in its tag, so a reused row skips the lookups by id.
     */
    private class ViewHolder {
        private LinearLayout llBody;
        private TextView tvDatum;
        private ImageView ivStatus;
        private TextView tvBestellung;
    }


    @Override
    public int getCount() {
        return essensTage.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Log.v("ConvertView", String.valueOf(position));

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_speiseplan, null);
            holder = new ViewHolder();

            holder.llBody = (LinearLayout) convertView.findViewById(R.id.speiseplan_llBody);
            holder.tvDatum = (TextView) convertView.findViewById(R.id.adapter_speiseplan_tvDatum);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.adapter_speiseplan_ivStatus);
            holder.tvBestellung = (TextView) convertView.findViewById(R.id.adapter_speiseplan_tvBestellung);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EssensTag essensTag = essensTage.get(position);

        holder.tvDatum.setText(ObjectHandling.dateToStringMitWochenTag(essensTag.getDatum()));

        // The checks run in priority order, so a blocked day shows the no-service text even if
        // orders exist. A day that is not blocked, with an empty order text and three menus
        // offered, falls through to the no-order message.
        if(essensTag.isSperrtag())
            holder.tvBestellung.setText(getContext().getString(R.string.speiseplan_KeineAusgabe));
        else if(essensTag.getBestellteMenugruppen().length() > 0)
        {
            // Puts the header text and the ordered menu groups on separate lines.
            holder.tvBestellung.setText(getContext().getString(R.string.speiseplan_IhreBestellung) + "\n" + essensTag.getBestellteMenugruppen());
        }
        else if(essensTag.getAlleMenusDesTages().size() > 0)
            holder.tvBestellung.setText(getContext().getString(R.string.speiseplan_KeineBestellung));
        else
            holder.tvBestellung.setText(getContext().getString(R.string.speiseplan_KeinAngebot));

        // Both branches set the background, so a recycled row does not keep the ordered look of
        // its previous day.
        if(essensTag.getBestellteMenusDesTages().size() > 0)
            holder.llBody.setBackground(getContext().getResources().getDrawable(R.drawable.shape_gruppierung_bestellt));
        else
            holder.llBody.setBackground(getContext().getResources().getDrawable(R.drawable.shape_gruppierung));

        return convertView;
    }
}
