/*
 * Lists messages, each row with a title line of date and heading, an icon for read or unread, and
 * the message text. getView binds through a cached ViewHolder. It hides the text on every bind, so
 * each row starts collapsed whatever state its recycled view was in.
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
import com.daldevel.mensamax.core.ObjectHandling;
import com.daldevel.mensamax.objectClasses.Mitteilung;

import java.util.ArrayList;

public class AdapterMitteilung extends ArrayAdapter<Mitteilung> {

    /**
     * Backs getCount and getView; the ArrayAdapter's own list stays empty.
     */
    private ArrayList<Mitteilung> mitteilungen;
    private Context context;

    public AdapterMitteilung(Context context, ArrayList<Mitteilung> mitteilungen) {
        super(context, R.layout.adapter_mitteilungen);
        this.context = context;
        this.mitteilungen = mitteilungen;
    }

    /**
     * Holds the title and body views of an inflated row, kept in the row's tag for reuse.
     */
    private class ViewHolder {
        TextView tvTitel;
        TextView tvBody;
    }


    @Override
    public int getCount() {
        return mitteilungen.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Log.v("ConvertView", String.valueOf(position));

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_mitteilungen, null);

            holder = new ViewHolder();

            holder.tvTitel = (TextView) convertView.findViewById(R.id.adapter_mitteilung_tvTitel);
            holder.tvBody = (TextView) convertView.findViewById(R.id.adapter_mitteilung_tvBody);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Mitteilung mitteilung = mitteilungen.get(position);

        // The title is the formatted date, " - " and the heading.
        holder.tvTitel.setText(ObjectHandling.dateToString(mitteilung.getDatum()) + " - " + mitteilung.getUberschrift());
        // Read messages get the read icon at the left of the title and unread ones the mail icon;
        // the zeros leave the other three sides without a drawable.
        if(mitteilung.isGelesen())
            holder.tvTitel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_read, 0, 0, 0);
        else
            holder.tvTitel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_email, 0, 0, 0);

        holder.tvBody.setText(mitteilung.getText());
        // Set on every bind, so a recycled row that had its body shown opens collapsed. GONE also
        // removes the body's space from the layout.
        holder.tvBody.setVisibility(View.GONE);

        return convertView;
    }
}
