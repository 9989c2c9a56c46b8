package com.garvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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

    /** Where the view lies in the window. */
    protected static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The part of the map, in window coordinates, that the panel does not cover. */
    protected static Rect openMap(Activity activity) {
        Rect open = inWindow(map(activity));
        View panel = activity.findViewById(R.id.infoView);
        if (panel.isShown()) {
            open.top = Math.max(open.top, inWindow(panel).bottom);
        }
        return open;
    }

    /** A finger put on the window, moved and lifted, in window coordinates: a tap where both points are one. */
    protected static void drag(Activity activity, int fromX, int fromY, int toX, int toY) {
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(1000);
    }

    /**
     * A finger's tap on the window at a map point (station points are half of map points). A point
     * off the map, or under the panel or the button, is first dragged into the open map, as a user
     * would do it.
     */
    protected void tapMap(Activity activity, int mapX, int mapY) {
        MapWidget map = map(activity);
        Rect onMap = inWindow(map);
        Rect open = openMap(activity);
        View button = activity.findViewById(R.id.btnPlan);
        int x = onMap.left + mapX - map.getScrollX();
        int y = onMap.top + mapY - map.getScrollY();
        if (!open.contains(x, y) || button.isShown() && inWindow(button).contains(x, y)) {
            drag(activity, open.centerX(), open.centerY(), 2 * open.centerX() - x, 2 * open.centerY() - y);
            x = open.centerX();
            y = open.centerY();
        }
        drag(activity, x, y, x, y);
        idle(1000);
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
