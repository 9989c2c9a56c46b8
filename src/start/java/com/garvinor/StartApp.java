/*
 * Starts the app under Robolectric for a manual look. It runs a TipsServer on the port in
 * TipServer, loaded with the bundled tips.json for TipCity, then starts MetroActivity and prints
 * its title, each line's legend and one station's tip count.
 */
package com.garvinor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvinor.activities.MetroActivity;
import com.garvinor.models.Line;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import tipsserver.TipsServer;

/**
 * Starts the app in Robolectric, its host here, as a phone would: the tips server stand-in on the
 * port that city.properties names, then MetroApplication and MetroActivity. Prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MetroApplication app = (MetroApplication) RuntimeEnvironment.getApplication();
        String city = app.getStringForKey("TipCity");
        // Keeps only what follows the last colon of the TipServer value, so a value ending in
        // ":8080" gives port 8080.
        TipsServer server = new TipsServer(Integer.parseInt(app.getStringForKey("TipServer").replaceAll(".*:", "")));
        server.load(city, new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/tips.json")), "UTF-8")));

        MetroActivity activity = Robolectric.buildActivity(MetroActivity.class).setup().get();
        System.out.println("MetroActivity is up: " + activity.getSupportActionBar().getTitle());
        for (Line line : app.getStationManager().getAllLines()) {
            System.out.println("  legend: " + line.getCode() + " " + line.getLegend());
        }
        // Gives the app about one second: fifty rounds of a 20 ms real sleep plus 20 ms of
        // main-looper time. This lets replies from the server's thread be posted and handled
        // before the tips are counted.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("  tips at Shanghai Railway Station: "
                + app.getTipsManager().getTipsForStation(app.getStationManager().getStationByExploreId("101")).size());
        server.stop();
    }
}
