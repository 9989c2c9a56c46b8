/*
 * Tests, under Robolectric, the app's station search and nearest-station features: suggestions
 * served by the search content provider, VIEW intents that centre the map on a station, the search
 * results list, and the nearest list built from a faked GPS fix. Each picking test takes the same
 * path: MetroActivity starts a picker for a result, pickFrom builds that picker from the recorded
 * intent, clicks a row and hands the result back, and the test then reads the station panel's
 * primary text. The app, launch, idle and text helpers come from MetroTestCase.
 */
package com.garvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.garvinor.activities.MetroActivity;
import com.garvinor.activities.NearestActivity;
import com.garvinor.activities.SearchableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchNearestTest extends MetroTestCase {

    /**
     * Base URI of the suggestion query; suggestions() appends the encoded query text and a limit
     * parameter.
     */
    private static final String SUGGEST = "content://com.garvinor.sl.SearchSuggestionProvider/search_suggest_query/";

    private String suggestions(String query) {
        // The query is URI-encoded so that spaces and Chinese characters survive as one path
        // segment.
        Cursor cursor = app.getContentResolver().query(Uri.parse(SUGGEST + Uri.encode(query) + "?limit=50"), null, null, null, null);
        StringBuilder rows = new StringBuilder();
        // Columns 1 to 3 are read by position and joined as "1/2 3;" for each row, so the expected
        // strings depend on the provider's column order. No rows give an empty string.
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(1)).append('/').append(cursor.getString(2)).append(' ').append(cursor.getString(3)).append(';');
        }
        return rows.toString();
    }

    /** Runs the picking activity that MetroActivity started, picks a row, and hands the result back. */
    private <T extends Activity> T pickFrom(MetroActivity metro, Class<T> type, int row) {
        // Takes the next start-for-result recorded by MetroActivity's shadow, so the picker is
        // built from the very intent MetroActivity sent, extras included.
        Intent started = shadowOf(metro).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() takes the picker through create, start and resume, which fills its list before a
        // row is clicked.
        T picker = Robolectric.buildActivity(type, started).setup().get();
        // A negative row only checks and builds the picker, as the shortcut test needs, without
        // picking or returning anything.
        if (row >= 0) {
            shadowOf((ListView) picker.findViewById(android.R.id.list)).performItemClick(row);
            // Robolectric does not pass results between activities by itself, so the picker's
            // result code and intent are delivered to MetroActivity by hand.
            shadowOf(metro).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // Gives MetroActivity time to act on the result before the caller reads the panel.
            idle(2000);
        }
        return picker;
    }

    private static String row(Activity picker, int position) {
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // Rows are compared through toString() of the adapter item, which for a nearest row gives
        // the name, a line break and the distance with direction.
        return list.getAdapter().getItem(position).toString();
    }

    @Test
    public void suggestionsMatchEitherLanguageAndViewIntentCentresOnKnownStation() {
        // "nanjing" matches the English names of two stations, while "广场" below matches a Chinese
        // name, and the last column carries the explore id used by the VIEW intent.
        assertEquals("West Nanjing Road/南京西路 //garvinor?exploreid=202;East Nanjing Road/南京东路 //garvinor?exploreid=204;",
                suggestions("nanjing"));
        // A station on two lines has a comma-joined id, which shows up encoded as %2C.
        assertEquals("People's Square/人民广场 //garvinor?exploreid=103%2C203;", suggestions("广场"));

        ActivityController<MetroActivity> controller = Robolectric.buildActivity(MetroActivity.class).setup();
        // newIntent hands the intent to the already running activity, so this covers onNewIntent
        // rather than a fresh launch.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("//garvinor?exploreid=103%2C203")));
        idle(2000);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.infoView).getVisibility());
        assertEquals("People's Square", text(controller.get(), R.id.primary_txt));

        // An unknown explore id leaves the panel on the station centred before.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("//garvinor?exploreid=999")));
        idle(2000);
        assertEquals("People's Square", text(controller.get(), R.id.primary_txt));
    }

    @Test
    public void searchListsMatchesAndPickCentres() {
        // Launching with ACTION_SEARCH makes MetroActivity start SearchableActivity for a result,
        // carrying the query.
        MetroActivity metro = launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Road"));
        // Row 2 is picked while row 0 is checked below, which shows both the list order and that
        // the picked row, not the first, gets centred.
        Activity results = pickFrom(metro, SearchableActivity.class, 2);
        assertEquals(3, ((ListView) results.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("South Huangpi Road", row(results, 0));
        assertEquals("East Nanjing Road", text(metro, R.id.primary_txt));
    }

    /**
     * Fakes a fresh GPS fix: the provider is switched on in the LocationManager shadow and the
     * fix, stamped with the current time, becomes its last known location.
     */
    private void placeDevice(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void nearestListsStationsByDistanceAndPickCentres() {
        // The permission is granted before launch, unlike the next test, where NearestActivity has
        // to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A point just north of People's Square, which the first row reports as 110 m to the
        // south.
        placeDevice(31.2340, 121.4752);
        MetroActivity metro = launch();
        shadowOf(metro).clickMenuItem(R.id.menu_nearest);
        Activity nearest = pickFrom(metro, NearestActivity.class, 0);
        // Ten stations are listed, nearest first; row 9 at 5.7 km shows that longer distances are
        // given in kilometres with one decimal.
        assertEquals(10, ((ListView) nearest.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("People's Square\n110 m S", row(nearest, 0));
        assertEquals("Xujiahui\n5.7 km SW", row(nearest, 9));
        assertEquals("People's Square", text(metro, R.id.primary_txt));
    }

    @Test
    public void nearestAsksForPermissionAndSaysWhenLocationIsUnknown() {
        // Built with no permission granted, so setup() leads NearestActivity to request it.
        ActivityController<NearestActivity> controller = Robolectric.buildActivity(NearestActivity.class).setup();
        assertNotNull(shadowOf(controller.get()).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer the request, so both the grant and the callback are done by
        // hand; no fix has been placed, which gives the toast and no adapter.
        controller.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Your location is not known yet.", ShadowToast.getTextOfLatestToast());
        assertNull(controller.get().getListAdapter());
    }

    @Test
    public void nearestShortcutOpensNearestActivity() {
        // The shortcut action makes MetroActivity start NearestActivity for a result; row -1 only
        // checks which class was started.
        MetroActivity metro = launch(new Intent("com.garvinor.shortcuts.NEAREST"));
        pickFrom(metro, NearestActivity.class, -1);
    }
}
