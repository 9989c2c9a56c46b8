package com.garvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinor.activities.MetroActivity;
import com.garvinor.models.Station;
import com.ls.widgets.map.MapWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import tipsserver.TipsServer;

/** Starts the app as the phone would, against the tips server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class MetroTestCase {
    protected TipsServer tipsServer;
    protected MetroApplication app;

    @Before
    public void startTipsServer() throws Exception {
        tipsServer = new TipsServer(0);
        app = (MetroApplication) RuntimeEnvironment.getApplication();
        app.getStringForKey("TipServer");
        app.getProperties().setProperty("TipServer", "http://localhost:" + tipsServer.getPort());
    }

    @After
    public void stopTipsServer() {
        tipsServer.stop();
    }

    protected MetroActivity launch(Intent intent) {
        MetroActivity activity = Robolectric.buildActivity(MetroActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    protected MetroActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected Station station(String exploreid) {
        return app.getStationManager().getStationByExploreId(exploreid);
    }

    protected static MapWidget map(Activity activity) {
        return (MapWidget) ((ViewGroup) activity.findViewById(R.id.metromapscrollview)).getChildAt(0);
    }

    /** A finger's tap on the map widget at a map point (station points are half of map points). */
    protected void tapMap(Activity activity, int mapX, int mapY) {
        MapWidget map = map(activity);
        long now = SystemClock.uptimeMillis();
        float x = mapX - map.getScrollX();
        float y = mapY - map.getScrollY();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(2000);
    }

    protected void tapStation(Activity activity, Station station) {
        tapMap(activity, (int) station.getX() * 2, (int) station.getY() * 2);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for replies from the tips server's thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }
}
