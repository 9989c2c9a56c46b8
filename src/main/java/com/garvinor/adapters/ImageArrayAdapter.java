/*
 * Shows each HelpItem in a list as a help_item row whose single text view holds the item's label.
 * A new row is inflated only when no convertView is offered, and its text view is cached in a
 * ViewHolder tag so recycled rows can reuse it.
 */
package com.garvinor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvinor.R;
import com.garvinor.models.HelpItem;

import java.util.List;

public class ImageArrayAdapter extends ArrayAdapter<HelpItem> {
    private final Activity context;
    private final List<HelpItem> list;

    public ImageArrayAdapter(Activity context, List<HelpItem> list) {
        super(context, R.layout.help_item, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Holds the row's text view so that recycled rows skip the findViewById lookup.
     */
    static class ViewHolder {
        protected TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.help_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.help_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
        }
        // Both branches leave a ViewHolder in the tag, because recycled views are rows that this
        // method built earlier.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.text.setText(list.get(position).getLabel());
        return view;
    }
}
