/*
 * Lists the stations nearest to the device's newest cached position and returns the picked one to
 * the caller. Without location permission it asks first and lists only once the grant arrives.
 * Otherwise it lists at once. Row positions index the stations field that listNearest fills and
 * the click handler reads.
 */
package com.garvinor.activities;

import android.Manifest;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garvinor.MetroApplication;
import com.garvinor.MetroIntents;
import com.garvinor.R;
import com.garvinor.models.Station;
import com.garvinor.utils.I18N;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stations nearest to the device's last known location, with distance and direction;
 * a pick goes back to MetroActivity.
 */
public class NearestActivity extends ListActivity {

    /**
     * Request code checked in onRequestPermissionsResult so that only this screen's own permission
     * request triggers listing.
     */
    private static final int LOCATION_REQUEST = 0;
    /**
     * Empty until listing, then in the same order as the adapter's rows.
     */
    private List<Station> stations = new ArrayList<Station>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        } else {
            listNearest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or cancelled request, where grantResults is empty, leaves the list unset and
        // shows no message.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listNearest();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void listNearest() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Only enabled providers are asked. Of their cached fixes, the one with the largest time
        // stamp wins: a fix stamped 5000 ms beats one stamped 2000 ms.
        for (String provider : locationManager.getProviders(true)) {
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (location == null || known.getTime() > location.getTime())) {
                location = known;
            }
        }
        // No provider had a cached fix, so a toast is shown and no adapter is set.
        if (location == null) {
            Toast.makeText(this, R.string.NO_LOCATION, Toast.LENGTH_LONG).show();
            return;
        }
        stations = MetroApplication.getInstance().getStationManager().getStationsByLatLng(location.getLatitude(), location.getLongitude());
        List<String> rows = new ArrayList<String>();
        for (Station station : stations) {
            // Each row is the name in the current I18N language, a line break, then the distance
            // label from the same position.
            rows.add(station.getName(I18N.getLanguage()) + "\n" + station.getDistanceLabel(location.getLatitude(), location.getLongitude(), this));
        }
        setListAdapter(new ArrayAdapter<String>(this, R.layout.result, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent(MetroIntents.ACTION_CENTER_ON_STATION, stations.get(position).getUri()));
        finish();
    }
}
