/*
 * Checks the first screen for a non-VIP user. It expects a legend for three lines, the map widget,
 * an ad view last in the footer, a toolbar serving as action bar, and an action view on the search
 * menu item.
 */
package com.garvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinor.activities.MetroActivity;
import com.google.android.gms.ads.AdView;
import com.ls.widgets.map.MapWidget;

import org.junit.Test;

public class LaunchTest extends MetroTestCase {

    @Test
    public void startsWithLegendMapAndBannerForNonVipUser() {
        MetroActivity activity = launch();

        ViewGroup legend = (ViewGroup) activity.findViewById(R.id.legendView);
        // Six children are three badge-and-text pairs, so the legend texts of the first and third
        // lines sit at odd indexes 1 and 5.
        assertEquals(6, legend.getChildCount());
        assertEquals("Line 1", ((TextView) legend.getChildAt(1)).getText().toString());
        assertEquals("Line 3", ((TextView) legend.getChildAt(5)).getText().toString());
        assertTrue(map(activity) instanceof MapWidget);
        ViewGroup footer = (ViewGroup) activity.findViewById(R.id.footerView);
        assertTrue(footer.getChildAt(footer.getChildCount() - 1) instanceof AdView);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_search).getActionView());
    }
}
