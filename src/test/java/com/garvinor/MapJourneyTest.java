/*
 * Drives the map screen through taps and drags, checking the info panel, the marker layer and map
 * scrolling. It then calls StationManager directly for routes and hit-testing. Map points and
 * marker positions are twice the station coordinates, so assertMarkersAt compares each marker with
 * the doubled x and y. Stations are looked up by explore id, and 103,203 is People's Square.
 */
package com.garvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinor.activities.MetroActivity;
import com.garvinor.models.Journey;
import com.garvinor.models.Station;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.interfaces.Layer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class MapJourneyTest extends MetroTestCase {

    private static Layer markers(MetroActivity activity) {
        return map(activity).getLayerById(0);
    }

    private static void assertMarkersAt(MetroActivity activity, Station... stations) {
        Layer layer = markers(activity);
        assertEquals(stations.length, layer.getMapObjectCount());
        for (int i = 0; i < stations.length; i++) {
            // The int cast binds before the doubling, so a station x of 150.7 gives 300, not 301.
            Point expected = new Point((int) stations[i].getX() * 2, (int) stations[i].getY() * 2);
            assertEquals(expected, layer.getMapObject(i).getPosition());
        }
    }

    private static int panel(MetroActivity activity) {
        return activity.findViewById(R.id.infoView).getVisibility();
    }

    @Test
    public void tapOnStationShowsPanelAndTapElsewhereOrDragHidesIt() {
        MetroActivity activity = launch();
        Station square = station("103,203");

        tapStation(activity, square);
        assertEquals(View.VISIBLE, panel(activity));
        assertEquals("People's Square", text(activity, R.id.primary_txt));
        assertEquals("人民广场", text(activity, R.id.secondary_txt));
        ViewGroup badges = (ViewGroup) activity.findViewById(R.id.primary_icons);
        assertEquals(2, badges.getChildCount());
        assertEquals("2", ((TextView) badges.getChildAt(1)).getText().toString());
        assertMarkersAt(activity, square);
        MapWidget map = map(activity);
        // Selecting scrolls the map so that its horizontal centre lands on the station's doubled
        // x.
        assertEquals((int) square.getX() * 2, map.getScrollX() + map.getWidth() / 2);

        tapMap(activity, 600, 400);
        assertEquals(View.GONE, panel(activity));
        assertEquals(0, markers(activity).getMapObjectCount());

        // With ShowCodes set, the primary text gains the station code in brackets, as (0101) for
        // explore id 101.
        app.getProperties().setProperty("ShowCodes", "true");
        tapStation(activity, station("101"));
        assertEquals("Shanghai Railway Station (0101)", text(activity, R.id.primary_txt));
        Rect open = openMap(activity);
        // A drag of 60 by 40 pixels that starts inside the uncovered map also hides the panel.
        drag(activity, open.centerX(), open.centerY(), open.centerX() + 60, open.centerY() + 40);
        assertEquals(View.GONE, panel(activity));
    }

    @Test
    public void journeyShowsTimePriceAndPathThenButtonEndsIt() {
        MetroActivity activity = launch();
        View button = activity.findViewById(R.id.btnPlan);

        tapStation(activity, station("101"));
        // Pressing plan with a station selected makes that station the journey start and asks for
        // the destination.
        button.performClick();
        assertEquals("From Shanghai Railway Station", text(activity, R.id.primary_txt));
        assertEquals("Tap the station you want to go to", text(activity, R.id.secondary_txt));

        tapStation(activity, station("205"));
        assertEquals(View.VISIBLE, panel(activity));
        assertEquals("To Lujiazui", text(activity, R.id.secondary_txt));
        // Total time and price for the 101 to 205 journey, which passes through 102, 103,203 and
        // 204.
        assertEquals("20 min, ¥5", text(activity, R.id.tertiary_txt));
        // the start's own marker stays under the path's
        assertMarkersAt(activity, station("101"), station("101"), station("102"), station("103,203"), station("204"), station("205"));

        // A second press of plan ends the journey. The idle second runs the pending main-looper
        // work before the panel and markers are checked.
        button.performClick();
        idle(1000);
        assertEquals(View.GONE, panel(activity));
        assertEquals(0, markers(activity).getMapObjectCount());
        tapStation(activity, station("104"));
        assertEquals("Xujiahui", text(activity, R.id.primary_txt));
    }

    /**
     * Plans a journey between two stations and reads the tertiary text. It then ends the journey
     * and idles, so the next call starts from a cleared map.
     */
    private String journeyText(MetroActivity activity, String from, String to) {
        tapStation(activity, station(from));
        activity.findViewById(R.id.btnPlan).performClick();
        tapStation(activity, station(to));
        String text = text(activity, R.id.tertiary_txt);
        activity.findViewById(R.id.btnPlan).performClick();
        idle(1000);
        return text;
    }

    @Test
    public void journeyWithoutPriceOrRouteSaysSo() {
        MetroActivity activity = launch();
        // From 102 to 301 the text is only the time plus a trailing space, and from 104 to 301
        // there is no route at all.
        assertEquals("5 min ", journeyText(activity, "102", "301"));
        assertEquals("No route found between these stations", journeyText(activity, "104", "301"));
        app.getProperties().setProperty("NoPrice", "true");
        assertEquals("15 min, ?", journeyText(activity, "101", "104"));
    }

    @Test
    public void deepLinkCentresOnStationOnceStarted() {
        // The exploreid query parameter names the station. After two idle seconds, the panel shows
        // that station and a single marker sits on it.
        MetroActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("//garvinor?exploreid=103,203")));
        idle(2000);
        assertEquals(View.VISIBLE, panel(activity));
        assertEquals("People's Square", text(activity, R.id.primary_txt));
        assertMarkersAt(activity, station("103,203"));
    }

    @Test
    public void recreatedActivityKeepsJourneyEnds() {
        // Built through a controller so that the same activity can be recreated later in the test.
        ActivityController<MetroActivity> controller = Robolectric.buildActivity(MetroActivity.class).setup();
        tapStation(controller.get(), station("101"));
        controller.get().findViewById(R.id.btnPlan).performClick();
        tapStation(controller.get(), station("205"));

        MetroActivity recreated = controller.recreate().get();
        idle(0);
        // with both ends kept, a tap picks no station
        tapStation(recreated, station("104"));
        assertEquals(View.GONE, panel(recreated));
    }

    @Test
    public void routesDecompressAndPreferLeastHassle() {
        StationManager stations = app.getStationManager();
        // The path back from 205 to 101 lists every station on the way, in travel order, including
        // the shared 103,203.
        Journey back = stations.getShortestPath(station("205"), station("101"));
        assertEquals(Arrays.asList(station("205"), station("204"), station("103,203"), station("102"), station("101")), back.getStations());
        Journey there = stations.getShortestPath(station("101"), station("205"));
        // The outward trip takes 20, matching the panel's "20 min", over five stations.
        assertEquals(20f, there.getTime(), 0);
        assertEquals(5, there.getStations().size());
        assertEquals(Arrays.asList(station("201"), station("202"), station("103,203")),
                stations.getShortestPath(station("201"), station("103,203")).getStations());
    }

    @Test
    public void touchRadiusIsSmallerAtXintiandiAndSouthHuangpiRoad() {
        StationManager stations = app.getStationManager();
        // Point (200, 225) hits nothing while (200, 215), ten units up, hits 102, and (235, 215)
        // already belongs to 301.
        assertEquals(station("104"), stations.getStationByPosition(400, 330));
        assertNull(stations.getStationByPosition(200, 225));
        assertEquals(station("102"), stations.getStationByPosition(200, 215));
        assertEquals(station("301"), stations.getStationByPosition(235, 215));
    }
}
