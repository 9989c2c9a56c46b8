/*
 * Tests, under Robolectric, the station panel's timetable and tips. The timetable test taps a
 * station, opens the times list and checks rows and the day spinner against the current service
 * day. The tips tests run against tipsServer, a local HTTP server from MetroTestCase:
 * launchWithServerTips loads tips into it, launches and waits for the launch refresh to write
 * tipscache.json, openTips shows one station's tips, and serverTips reads the server's list
 * straight over HTTP so a test can check that likes and new tips arrived. A load adds to what the
 * server already holds.
 */
package com.garvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvinor.activities.MetroActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

public class TimetableTipsTest extends MetroTestCase {

    private static String read(InputStream in) {
        // The \A delimiter makes Scanner return the whole stream as one token; an empty stream
        // throws NoSuchElementException instead of giving an empty string.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private JSONArray serverTips() throws Exception {
        // Reads the list endpoint directly, not through the app, so assertions see what the server
        // stored.
        URL list = new URL("http://localhost:" + tipsServer.getPort() + "/iphone/tips/api/v1/city/shanghai/list");
        return new JSONObject(read(list.openStream())).getJSONArray("tips");
    }

    private File tipsCache() {
        // The file the app's tip refresh writes in its files directory; tests wait on it to know a
        // refresh has finished.
        return new File(app.getFilesDir(), "tipscache.json");
    }

    /** Launches once the server holds these tips, and waits until the launch refresh has cached them. */
    private MetroActivity launchWithServerTips(JSONObject tips) throws Exception {
        // Tips must be on the server before launch, because the refresh that runs at launch is
        // what fills the cache.
        tipsServer.load("shanghai", tips);
        MetroActivity activity = launch();
        // Waits on the cache file rather than idling for a set time, as the refresh finishes at no
        // fixed moment.
        waitFor(tipsCache()::exists);
        return activity;
    }

    private MetroActivity launchWithServerTips() throws Exception {
        // Seeds the server with the app's own tips.json asset, whose three tips the like and add
        // tests count on.
        return launchWithServerTips(new JSONObject(read(app.getAssets().open("tips.json"))));
    }

    private RecyclerView openTips(MetroActivity activity, String exploreid) {
        // The idle after the Tips click lets the list lay out, so view holders exist when row()
        // looks them up.
        tapStation(activity, station(exploreid));
        activity.findViewById(R.id.btnTips).performClick();
        idle(500);
        return (RecyclerView) activity.findViewById(R.id.tipsView);
    }

    private static String row(RecyclerView tips, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws for rows off screen.
        return ((TextView) tips.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        // Has the adapter build a fresh row view instead of reading the ListView's children, so
        // any row can be read whether or not it is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The view starts at or below the bottom of the station panel on the screen. */
    private static void assertBelowPanel(MetroActivity activity, View view) {
        int panelBottom = inWindow(activity.findViewById(R.id.infoView)).bottom;
        int top = inWindow(view).top;
        // A view that starts exactly at the panel's bottom edge passes; only an overlap fails.
        assertTrue(top + " is above the panel's bottom " + panelBottom, top >= panelBottom);
    }

    @Test
    public void timetableListsTodaysTrainsAndDayPickerReloads() {
        MetroActivity activity = launch();
        tapStation(activity, station("101"));
        activity.findViewById(R.id.btnTimes).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.timetableViewHeader).getVisibility());

        activity.findViewById(R.id.btnMetro).performClick();
        tapStation(activity, station("103,203"));
        activity.findViewById(R.id.btnTimes).performClick();
        idle(100);
        ListView list = (ListView) activity.findViewById(R.id.timetableView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timetableViewHeader).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertBelowPanel(activity, activity.findViewById(R.id.timetableViewHeader));
        assertBelowPanel(activity, list.getChildAt(0));
        // The service day runs past midnight, so the clock is moved back two hours before taking
        // the weekday: at 01:30 on a Tuesday it is still Monday's service.
        Calendar serviceDay = Calendar.getInstance();
        serviceDay.add(Calendar.HOUR, -2);
        // Calendar numbers Sunday 1 to Saturday 7; adding 5 modulo 7 gives Monday 0 to Sunday 6,
        // e.g. Monday 2 gives 7 % 7 = 0, Saturday 7 gives 12 % 7 = 5, Sunday 1 gives 6, so today <
        // 5 means a weekday.
        int today = (serviceDay.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals("Shanghai Railway Station", rowText(list, 0, R.id.tt_station));
        assertEquals("05:45", rowText(list, 0, R.id.tt_time1));
        // This row's last train is 22:50 on weekdays and 23:40 at weekends.
        assertEquals(today < 5 ? "22:50" : "23:40", rowText(list, 0, R.id.tt_time2));
        assertEquals("1", rowText(list, 0, R.id.tt_line));
        // A loop line's two directions may come in either order, so both orders are accepted.
        String directions = rowText(list, 1, R.id.tt_station) + "|" + rowText(list, 2, R.id.tt_station);
        assertTrue(directions, directions.equals("Clockwise to Lujiazui|Anticlockwise") || directions.equals("Anticlockwise|Clockwise to Lujiazui"));

        Spinner days = (Spinner) activity.findViewById(R.id.daySpinner);
        // The spinner opens on the service day worked out above.
        assertEquals(today, days.getSelectedItemPosition());
        // Switches to the other kind of day, Sunday (6) from a weekday or Monday (0) from a
        // weekend, so the last train time must flip.
        days.setSelection(today < 5 ? 6 : 0);
        idle(100);
        assertEquals(today < 5 ? "23:40" : "22:50", rowText(list, 0, R.id.tt_time2));
    }

    @Test
    public void tipsShowBundledOnesAndRefuseAddingWhileServerIsDown() throws Exception {
        // Stopping the server before launch leaves the app with no server tips, so what shows
        // comes from its bundled data.
        tipsServer.stop();
        MetroActivity activity = launch();
        RecyclerView tips = openTips(activity, "103,203");
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertBelowPanel(activity, tips.findViewHolderForAdapterPosition(0).itemView);
        // Two tips plus the footer row holding the add form, which therefore sits at position 2.
        assertEquals(3, tips.getAdapter().getItemCount());
        assertEquals("Exit 8 leads straight to the museum.", row(tips, 0, R.id.tip_body));

        View footer = tips.findViewHolderForAdapterPosition(2).itemView;
        ((EditText) footer.findViewById(R.id.editText1)).setText("Exit 2 is closed.");
        ((EditText) footer.findViewById(R.id.editTextName)).setText("Kai");
        footer.findViewById(R.id.btnAddTip).performClick();
        // The add button is enabled again once the request ends, so the test waits on it before
        // reading the toast.
        waitFor(() -> footer.findViewById(R.id.btnAddTip).isEnabled());
        assertEquals("The tip was not added.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, tips.getAdapter().getItemCount());
    }

    @Test
    public void launchRefreshListsAndCachesServerTips() throws Exception {
        MetroActivity activity = launchWithServerTips(new JSONObject("{\"tips\": [{\"tipid\": \"40\", \"exploreid\": \"101\","
                + " \"text\": \"Lockers by exit 2.\", \"author\": \"Ana\", \"votes\": \"7\", \"created\": \"2026-12-01 10:00:00\"}]}"));
        assertTrue(read(new FileInputStream(tipsCache())).contains("Lockers by exit 2."));

        RecyclerView tips = openTips(activity, "101");
        assertEquals(2, tips.getAdapter().getItemCount());
        assertEquals("Lockers by exit 2.", row(tips, 0, R.id.tip_body));
        assertEquals("7", row(tips, 0, R.id.tip_count));
        activity.findViewById(R.id.btnMetro).performClick();
        // Only the footer is left for 103,203, which had two bundled tips while the server was
        // down, so once server tips are cached the bundled ones no longer show.
        assertEquals(1, openTips(activity, "103,203").getAdapter().getItemCount());

        // This load adds tip 41 next to tip 40, so the relaunch has to refresh the cache for both
        // to show.
        tipsServer.load("shanghai", new JSONObject("{\"tips\": [{\"tipid\": \"41\", \"exploreid\": \"101\","
                + " \"text\": \"Lifts at exit 5.\", \"author\": \"Ana\", \"votes\": \"0\", \"created\": \"2026-12-02 10:00:00\"}]}"));
        MetroActivity reopened = launch();
        // The cache file already exists here, so this waits on its content rather than on its
        // existence.
        waitFor(() -> read(new FileInputStream(tipsCache())).contains("Lifts at exit 5."));
        tips = openTips(reopened, "101");
        assertEquals(3, tips.getAdapter().getItemCount());
        assertEquals("Lifts at exit 5.", row(tips, 1, R.id.tip_body));
    }

    @Test
    public void likeReachesServerAndCountGoesUp() throws Exception {
        RecyclerView tips = openTips(launchWithServerTips(), "103,203");
        // The count reads 3 straight after the click, before the server has answered; row 0 of
        // this station is entry 1 of the server's list.
        tips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likeBtn).performClick();
        assertEquals("3", row(tips, 0, R.id.tip_count));
        // The server updates on its own thread, so its count is polled until the like arrives.
        waitFor(() -> serverTips().getJSONObject(1).getString("votes").equals("3"));
        assertEquals("3", serverTips().getJSONObject(1).getString("votes"));
    }

    @Test
    public void addedTipReachesServerAndShowsButEmptyFieldsSendNothing() throws Exception {
        RecyclerView tips = openTips(launchWithServerTips(), "101");
        View footer = tips.findViewHolderForAdapterPosition(1).itemView;
        EditText text = (EditText) footer.findViewById(R.id.editText1);
        EditText name = (EditText) footer.findViewById(R.id.editTextName);

        // The first click has a name but no text and the second has text but no name; neither may
        // reach the server, which must still hold the three seeded tips.
        name.setText("Kai");
        footer.findViewById(R.id.btnAddTip).performClick();
        text.setText("Take exit 3 for the bus station.");
        name.setText("");
        footer.findViewById(R.id.btnAddTip).performClick();
        // A fixed sleep, since when nothing should be sent there is no event to wait for.
        Thread.sleep(300);
        assertEquals(3, serverTips().length());

        name.setText("Kai");
        footer.findViewById(R.id.btnAddTip).performClick();
        // The count goes from 2 to 3 once the added tip shows.
        waitFor(() -> tips.getAdapter().getItemCount() == 3);
        idle(500);
        // The new tip is appended after the three seeded ones, at index 3.
        JSONObject added = serverTips().getJSONObject(3);
        assertEquals("Take exit 3 for the bus station.", added.getString("text"));
        assertEquals("101", added.getString("exploreid"));
        assertEquals("Kai", added.getString("author"));
        // The new tip shows at row 1, after the station's existing tip, and both fields are
        // cleared after a successful add.
        assertEquals("Take exit 3 for the bus station.", row(tips, 1, R.id.tip_body));
        assertEquals("", text.getText().toString());
        assertEquals("", name.getText().toString());
    }
}
