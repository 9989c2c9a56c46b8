/*
 * Exercises the station panel's street menu and audio button, and the toolbar's language, help and
 * VIP items. Results are read through Robolectric shadows: started intents, the latest popup,
 * dialog and toast, and the media player. Panel tests first select a station by tapping it.
 */
package com.garvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garvinor.activities.HelpActivity;
import com.garvinor.activities.MetroActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class PanelMenuTest extends MetroTestCase {

    /**
     * Calls the popup's click listener directly with the item at index, then idles 500 ms for any
     * work it posts.
     */
    private void pickStreetItem(MetroActivity activity, int index) {
        activity.findViewById(R.id.btnStreet).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
        idle(500);
    }

    @Test
    public void streetItemOpensShiftedGeoViewOrToastsWithoutMapsApp() {
        MetroActivity activity = launch();
        tapStation(activity, station("101"));
        pickStreetItem(activity, 0);
        Uri geo = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("geo", geo.getScheme());
        // The geo URI is lat,lng followed by ?z=18. Dropping the zoom leaves the two numbers,
        // which are compared within 1e-6.
        String[] latLng = geo.getSchemeSpecificPart().replace("?z=18", "").split(",");
        assertEquals(31.2474, Double.parseDouble(latLng[0]), 1e-6);
        assertEquals(121.4604, Double.parseDouble(latLng[1]), 1e-6);

        // checkActivities(true) makes starting an activity with no matching handler fail, and the
        // app then reports that with a toast.
        shadowOf(app).checkActivities(true);
        pickStreetItem(activity, 0);
        assertEquals("Unable to start Maps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitMapItemShowsStreetImageWithExits() {
        MetroActivity activity = launch();
        tapStation(activity, station("101"));
        pickStreetItem(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Shanghai Railway Station", shadowOf(dialog).getMessage().toString());
        ImageView image = (ImageView) dialog.findViewById(R.id.offlineStreetMapImage);
        assertNotNull(image.getDrawable());
        ViewGroup map = (ViewGroup) image.getParent();
        assertEquals(4, map.getChildCount());
        assertEquals("3", ((TextView) map.getChildAt(3)).getText().toString());
    }

    @Test
    public void audioButtonPlaysNameAndShowsPhoneticUntilItEnds() {
        // Every media source reports a 1500 ms length with no preparation delay, so playback ends
        // within the 500 ms and 1500 ms idles below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        MetroActivity activity = launch();
        tapStation(activity, station("101"));
        assertEquals(View.GONE, activity.findViewById(R.id.btnAudio).getVisibility());

        tapStation(activity, station("103,203"));
        View audio = activity.findViewById(R.id.btnAudio);
        audio.performClick();
        idle(500);
        // While the name plays, the secondary text shows the phonetic spelling and the button
        // hides. After the 1500 ms playback, both return.
        assertEquals("Rén mín guǎng chǎng", text(activity, R.id.secondary_txt));
        assertEquals(View.GONE, audio.getVisibility());
        idle(1500);
        assertEquals("人民广场", text(activity, R.id.secondary_txt));
        assertEquals(View.VISIBLE, audio.getVisibility());
    }

    @Test
    public void chosenLanguageSwitchesNamesAndIsKept() {
        MetroActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_language);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView languages = dialog.getListView();
        // Row 1 of the language dialog is Simplified Chinese, and choosing and confirming it must
        // outlive the activity.
        assertEquals("中文(简体)", languages.getAdapter().getItem(1));
        shadowOf(languages).performItemClick(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);

        // The default locale is reset to US, so the next launch can show Chinese names only by
        // reading the kept choice.
        Locale.setDefault(Locale.US);
        MetroActivity restarted = launch();
        tapStation(restarted, station("103,203"));
        // With Chinese chosen, the names swap: Chinese first, English second.
        assertEquals("人民广场", text(restarted, R.id.primary_txt));
        assertEquals("People's Square", text(restarted, R.id.secondary_txt));
    }

    @Test
    public void helpItemOpensHelpList() {
        MetroActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is used to build HelpActivity, whose list has one row per help item.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        assertEquals(4, help.getListAdapter().getCount());
        // getView is called directly, with no view to recycle, to check the help_text of row 1.
        View row = help.getListAdapter().getView(1, null, help.getListView());
        assertTrue(((TextView) row.findViewById(R.id.help_text)).getText().toString().startsWith("Tap the arrow button"));
    }

    private static String vipTitle(MetroActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_vip).getTitle().toString();
    }

    private static View footerLast(MetroActivity activity) {
        ViewGroup footer = (ViewGroup) activity.findViewById(R.id.footerView);
        return footer.getChildAt(footer.getChildCount() - 1);
    }

    @Test
    public void vipItemFollowsVipStateAndOpensWebPage() {
        MetroActivity activity = launch();
        assertEquals("Remove ads", vipTitle(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_vip);
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // Installing a package named com.garvinor.vip makes later launches count as VIP: the menu
        // item reads VIP and the footer no longer ends with an ad view.
        PackageInfo vip = new PackageInfo();
        vip.packageName = "com.garvinor.vip";
        shadowOf(app.getPackageManager()).installPackage(vip);
        MetroActivity vipActivity = launch();
        assertEquals("VIP", vipTitle(vipActivity));
        assertTrue(!(footerLast(vipActivity) instanceof AdView));
        // The activity launched before the install keeps its ad view.
        assertTrue(footerLast(activity) instanceof AdView);
    }
}
