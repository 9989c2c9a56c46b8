/*
 * Orders stations by straight-line distance from a fixed point given at construction, nearest
 * first. Both distances are computed anew, in metres, on every comparison.
 */
package com.garvinor.comparators;

import android.location.Location;

import com.garvinor.models.Station;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Station> {
    private final double lat;
    private final double lng;

    public DistanceComparator(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public int compare(Station p, Station c) {
        float[] results1 = new float[1];
        Location.distanceBetween(lat, lng,
                p.getLocation().getLatitude(), p.getLocation().getLongitude(), results1);
        float[] results2 = new float[1];
        Location.distanceBetween(lat, lng,
                c.getLocation().getLatitude(), c.getLocation().getLongitude(), results2);
        // distanceBetween writes the distance into element 0 of the result array, and those floats
        // are compared as Double values.
        return Double.valueOf(results1[0]).compareTo(Double.valueOf(results2[0]));
    }
}
