/*
 * Lists the stations that the station manager matches for the search query in the launching
 * intent, named in the current I18N language. It returns the picked station's URI with the
 * centre-on-station action as a RESULT_OK result.
 */
package com.garvinor.activities;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvinor.MetroApplication;
import com.garvinor.MetroIntents;
import com.garvinor.R;
import com.garvinor.models.Station;
import com.garvinor.utils.I18N;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stations matching a submitted search; a pick goes back to MetroActivity.
 */
public class SearchableActivity extends ListActivity {

    /**
     * Kept so that a clicked row position maps back to its station, since the rows are built in
     * the same order.
     */
    private List<Station> stations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        stations = MetroApplication.getInstance().getStationManager().getStationBySearch(query);
        List<String> names = new ArrayList<String>();
        for (Station station : stations) {
            names.add(station.getName(I18N.getLanguage()));
        }
        setListAdapter(new ArrayAdapter<String>(this, R.layout.result, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent(MetroIntents.ACTION_CENTER_ON_STATION, stations.get(position).getUri()));
        // Finishing right after setResult hands the result back to the caller at once.
        finish();
    }
}
