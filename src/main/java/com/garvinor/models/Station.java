/*
 * Models one station: names keyed by language code, map coordinates x and y, a geographic
 * Location, an exploreid, exits, lines, a code and a phonetic string. The exploreid is also split
 * into the interchange id list, which getWhereStatementForField turns into an OR condition.
 * getDistanceLabel combines Android's distance calculation with GeoUtils bearings to build a
 * localized distance-and-direction label. toString looks up the name for I18N's current language.
 */
package com.garvinor.models;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.garvinor.R;
import com.garvinor.utils.GeoUtils;
import com.garvinor.utils.I18N;

import java.util.ArrayList;
import java.util.HashMap;

public class Station {

    private HashMap<String, String> names;
    private String code;
    private float x;
    private float y;
    private String[] interchange;
    private Location location;
    private String exploreid;
    private ArrayList<String> exits;
    private ArrayList<Line> lines;
    private String phonetic;

    public Station(HashMap<String, String> names, float x, float y, Location location, String exploreid, ArrayList<String> exits, String code, String phonetic) {
        this.names = names;
        this.x = x;
        this.y = y;
        this.exits = exits;
        Log.d("Station", String.format("Station at %.1f, %.1f", x, y));
        this.location = location;
        // interchange is derived from exploreid only here, so setExploreid does not refresh it and
        // setInterchange does not change exploreid.
        this.interchange = exploreid.split(",");
        this.exploreid = exploreid;
        this.lines = new ArrayList<>();
        this.code = code;
        this.phonetic = phonetic;
    }

    public String getName(String language) {
        return names.get(language);
    }

    public String getDistanceLabel(double latitude, double longitude, Context context) {

        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]; the station's Location
        // must be non-null here.
        Location.distanceBetween(latitude, longitude, getLocation().getLatitude(), getLocation().getLongitude(), results);

        double distance = results[0];

        // The arguments follow calcBearing's order of both latitudes then both longitudes, which
        // gives the bearing from the given point toward the station.
        double bearing = GeoUtils.calcBearing(latitude, getLocation().getLatitude(), longitude, getLocation().getLongitude());

        String direction = GeoUtils.bearingToText(bearing);


        if (distance > 1000) {
            double distance1 = distance / 1000.0;

            // Above 1000 m the label uses the DISTANCE_KM string, so 1234 m is formatted as 1.234.
            // Every "$" in the formatted text is then replaced by the compass text, such as "NE".
            return String.format(context.getString(R.string.DISTANCE_KM), distance1).replace("$", direction);
        } else {
            // Rounds to the nearest 10 m: 347 m gives Math.round(34.7) = 35, and times 10 that is
            // 350.
            double distance1 = 10 * Math.round(distance / 10);

            return String.format(context.getString(R.string.DISTANCE_M), distance1).replace("$", direction);
        }
    }

    public void setNames(HashMap<String, String> names) {
        this.names = names;
    }

    public HashMap<String, String> getNames() {
        return names;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public String[] getInterchange() {
        return interchange;
    }

    public void setInterchange(String[] interchange) {
        this.interchange = interchange;
    }

    /**
     * Joins one "field = id" term per interchange entry with OR and inserts each id unquoted. For
     * example, field "id" with {"12","34"} gives "id = 12 OR id = 34".
     */
    public String getWhereStatementForField(String field)
    {
        String statement = "";

        for (int i=0; i<interchange.length; i++)
        {
            statement += field+" = "+interchange[i];

            if (i < interchange.length - 1) {
                statement += " OR ";
            }
        }

        return statement;
    }

    public void setExploreid(String exploreid) {
        this.exploreid = exploreid;
    }

    public String getExploreid() {
        return exploreid;
    }

    /**
     * Squared difference in degrees, not meters, so it only suits ranking stations by nearness. No
     * square root is taken because the ordering would not change.
     */
    public double getSquaredDistanceFrom(double lat, double lng) {
        return Math.pow(getLocation().getLatitude() - lat, 2) + Math.pow(getLocation().getLongitude() - lng, 2);
    }

    /**
     * Builds a URI with authority garvinor and the exploreid as a query parameter; no scheme or
     * path is set.
     */
    public Uri getUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.authority("garvinor");

        builder.appendQueryParameter("exploreid", getExploreid());

        return builder.build();
    }

    @Override
    public String toString() {
        // Shows null in place of the name when names has no entry for the current language.
        return "<Station: "+getName(I18N.getLanguage())+">";
    }

    public void setLines(ArrayList<Line> lines) {
        this.lines = lines;
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public ArrayList<String> getExits () { return this.exits; }
}
