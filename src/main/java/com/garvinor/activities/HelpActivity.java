/*
 * Builds a list screen from the help_items string array, wrapping each label in a HelpItem and
 * handing the list to ImageArrayAdapter, which draws the rows.
 */
package com.garvinor.activities;

import android.app.ListActivity;
import android.os.Bundle;

import com.garvinor.R;
import com.garvinor.adapters.ImageArrayAdapter;
import com.garvinor.models.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The help list, one row per entry of the help_items string array.
 */
public class HelpActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<HelpItem> items = new ArrayList<HelpItem>();
        // Rows keep the array's order, and an empty array gives an empty list.
        for (String label : getResources().getStringArray(R.array.help_items)) {
            items.add(new HelpItem(label));
        }
        setListAdapter(new ImageArrayAdapter(this, items));
    }
}
