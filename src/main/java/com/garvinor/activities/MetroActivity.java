/*
 * Runs the main screen of a metro map: a zoomable offline map with station markers, an info panel
 * for the selected station, and a floating button that drives a three-step journey planner. Map
 * touches, search results, shortcuts and deep-link intents all resolve to a Station and go through
 * centerOn. centerOn either shows that station or, once a start station is set, ends the route
 * there and animates the path. The info panel's toggle buttons switch the content area between the
 * map, the station timetable and the station tips through onModeAt. Shared fields record the
 * selected station, the journey start and end, the planner state and the list the marker animation
 * walks.
 */
package com.garvinor.activities;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garvinor.MetroApplication;
import com.garvinor.MetroIntents;
import com.garvinor.R;
import com.garvinor.StationManager;
import com.garvinor.adapters.TipAdapter;
import com.garvinor.fragments.OfflineMapDialog;
import com.garvinor.models.Journey;
import com.garvinor.models.Line;
import com.garvinor.models.Station;
import com.garvinor.models.TimetableEntry;
import com.garvinor.models.Tip;
import com.garvinor.utils.I18N;
import com.garvinor.views.LegendView;
import com.garvinor.views.LineView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetroActivity extends LocalizedActivity implements OnMapTouchListener, OnMapScrollListener {

    private static final String TAG = "MetroActivity";
    /**
     * Id of the single map layer that holds every station marker; clearAllMarkers empties it in
     * one call.
     */
    private static final long LAYER1_ID = 0;

    /**
     * Extra delay after the first marker of a route. With the 100 ms step, the second marker
     * appears 600 ms after the first and each later one 100 ms after the one before.
     */
    private static final int STATION_ANIMATION_PAUSE_AFTER_FIRST = 500;
    private static final int PICK_STATION_REQUEST = 0;
    private final int STATION_ANIMATION_DELAY = 100;
    private boolean running;
    /**
     * Which content pane the toggle buttons show: 0 is the map, 1 the timetable, 2 the tips. The
     * value matches the mode argument of onModeAt.
     */
    private int mode;
    private ArrayAdapter<TimetableEntry> mTimetableAdapter;
    private List<TimetableEntry> mTimetable;
    private Spinner mDaySpinner;
    private LayoutInflater mInflater;
    private String ADMOB_BANNER_ID;
    private String ADMOB_INT_ID;
    private String mAdSpaceName;
    /**
     * Station currently shown in the info panel, set by setStation. The street, audio, tips,
     * timetable and route buttons all act on it.
     */
    private Station station;
    private MapWidget map;

    /**
     * Becomes true only at the very end of onCreate. Before that, intents that name a station are
     * deferred through mPendingStation because the map and layer do not exist yet.
     */
    private boolean activityReady;


    //Running metroline animation vars
    private Station mStartStation = null;
    /**
     * mStartStation and mEndStation are the journey endpoints. While mStartStation is set, map
     * touches end a route instead of selecting a station. While mEndStation is set, map touches
     * are ignored. onJourneyDone clears both.
     */
    private Station mEndStation = null;
    /**
     * Station queued by an intent that arrived before activityReady; onStart centers on it and
     * then clears it.
     */
    private Station mPendingStation = null;
    /**
     * Stations the dot animation walks through in order: a single station when one is selected, or
     * the full path of a planned journey.
     */
    private List<Station> mStationsOnRoute = null;

    /**
     * Source of unique marker ids. It only increases and is never reset when markers are cleared.
     */
    private int nextObjectId = 0;
    private Layer layer1;
    /**
     * Journey planner step: 0 means no route (arrow icon), 1 means a start is chosen (close icon),
     * 2 means a route is shown (check icon). dispatchRouteEvent moves forward from 0 and resets
     * from 1 or 2.
     */
    private int journeyPlanState = 0;
    /**
     * Last language row tapped in the language dialog; -1 means none yet, so OK changes nothing.
     */
    private int currentLangItem = -1;
    private int mStationOnRouteIndex;
    private final Handler mHandler = new Handler();
    /**
     * Drops one marker per run, scrolls the map to it, advances the index and posts itself again.
     * Once the index passes the end of mStationsOnRoute, get throws IndexOutOfBoundsException and
     * the chain stops. For a route of three stations, markers appear at about 100, 700 and 800 ms,
     * and the run at 900 ms ends it.
     */
    private final Runnable mDotAnimationTask = new Runnable() {
        public void run() {

            try {
                Station s = mStationsOnRoute.get(mStationOnRouteIndex);
                addMarkerAtStation(s);
                mStationOnRouteIndex++;

                // Station coordinates are half of map coordinates, so a station at (150, 80)
                // scrolls the map to (300, 160). onTouch divides by 2 to go the other way.
                map.scrollMapTo((int) s.getX() * 2, (int) s.getY() * 2);

                mHandler.postDelayed(this, STATION_ANIMATION_DELAY + (mStationOnRouteIndex == 1 ? STATION_ANIMATION_PAUSE_AFTER_FIRST : 0));

            } catch (IndexOutOfBoundsException ex) {
                mHandler.removeCallbacks(this);
            }


        }
    };
    private RelativeLayout mInfoView;
    private String tempAltText;
    private FloatingActionButton mFab;

    /**
     * Builds the seven localized day names for the day spinner. The spinner position is passed
     * unchanged as the day index to getTimetableEntriesForStation, so this array's order must
     * match the index onModeAt computes.
     */
    private String[] daysOfWeek() {
        String[] days = new String[7];

        days[0] = getString(R.string.DAYOFWEEK0);
        days[1] = getString(R.string.DAYOFWEEK1);
        days[2] = getString(R.string.DAYOFWEEK2);
        days[3] = getString(R.string.DAYOFWEEK3);
        days[4] = getString(R.string.DAYOFWEEK4);
        days[5] = getString(R.string.DAYOFWEEK5);
        days[6] = getString(R.string.DAYOFWEEK6);

        return days;
    }

    /**
     * Restores the journey endpoints from their saved explore ids, builds the views and map, and
     * only then marks the activity ready. handleIntent runs before the map exists, so a station
     * named by the launch intent is parked in mPendingStation for onStart rather than centered
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LIFECYLE", "OnCreate");
        final MetroApplication application = (MetroApplication) getApplication();
        I18N.setSupportedLanguages(application.getStringForKey("SupportedLanguages"));

        ADMOB_BANNER_ID = application.getStringForKey("ADMOB_ANDROID_BANNER");
        ADMOB_INT_ID = application.getStringForKey("ADMOB_ANDROID_INT");

        final StationManager stationManager = application.getStationManager();
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (savedInstanceState != null) {
            if (savedInstanceState.getString("mStartStation") != null) {
                this.mStartStation = stationManager.getStationByExploreId(savedInstanceState.getString("mStartStation"));
            }
            if (savedInstanceState.getString("mEndStation") != null) {
                this.mEndStation = stationManager.getStationByExploreId(savedInstanceState.getString("mEndStation"));
            }
        }
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.main);


        final RecyclerView rv = (RecyclerView) findViewById(R.id.tipsView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) this.setSupportActionBar(toolbar);

        mInfoView = (RelativeLayout) findViewById(R.id.infoView);
        // Swallows every touch on the info panel so it does not pass through to views behind it.
        mInfoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// if this is true, it consumes the touch.
            }
        });
        // Before Honeycomb the street button loses its compound drawables. dispatchStreetEvent
        // also skips the popup menu on these versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Button btnStreet = (Button) findViewById(R.id.btnStreet);
            btnStreet.setCompoundDrawables(null, null, null, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.legacy_shadow).setVisibility(View.GONE);
        }
        tint();
        showAd();
        mFab = (FloatingActionButton) findViewById(R.id.btnPlan);

        // The panel starts hidden, and this also clears any markers; mFab must already be assigned
        // because hideInfoView may animate it.
        hideInfoView();

        // Reset before handleIntent so that only a station named by this launch intent can be
        // deferred to onStart.
        this.mPendingStation = null;

        handleIntent(this.getIntent());

        final RelativeLayout metroMapScrollView = (RelativeLayout) findViewById(R.id.metromapscrollview);
        // The map is added at child index 0, so the container's other children are drawn over it.
        // Zoom is limited to levels 10 through 14, and pinch zoom and fling are enabled.
        map = new MapWidget(savedInstanceState, this, I18N.getLanguageTileName(), 12);
        map.setOnMapTouchListener(MetroActivity.this);
        map.setOnMapScrolledListener(this);
        final OfflineMapConfig config = map.getConfig();
        config.setMaxZoomLevelLimit(14);
        config.setMinZoomLevelLimit(10);
        config.setZoomBtnsVisible(false);
        config.setPinchZoomEnabled(true);
        config.setFlingEnabled(true);
        config.setMapCenteringEnabled(false);
        map.centerMap();

        metroMapScrollView.addView(map, 0);
        metroMapScrollView.setBackgroundColor(Color.WHITE);

        layer1 = map.createLayer(LAYER1_ID);

        final LegendView mapLegendView = (LegendView) findViewById(R.id.legendView);
        mapLegendView.setLines(stationManager.getAllLines());

        mDaySpinner = (Spinner) findViewById(R.id.daySpinner);
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.day_spinner_layout, daysOfWeek());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDaySpinner.setAdapter(spinnerArrayAdapter);
        // Reloads the timetable for the chosen day in place, keeping the same list and adapter. It
        // acts only after onModeAt has opened timetable mode at least once, because mModeStation,
        // mTimetable and mTimetableAdapter are all null before that.
        mDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                if (mModeStation != null && mTimetable != null && mTimetableAdapter != null) {
                    mTimetable.clear();
                    mTimetable.addAll(stationManager.getTimetableEntriesForStation(mModeStation, position));
                    mTimetableAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        MetroApplication.getInstance().getTipsManager().refreshTips(this);
        FlurryAgent.setGender(!isStoreVersion(this) ? (byte) 1 : (byte) 0);
        this.activityReady = true;
    }

    /**
     * True only when the installer package name equals the store installer's name. Any Throwable,
     * such as a null installer name for a side-loaded install, gives false.
     */
    public static boolean isStoreVersion(Context c) {
        boolean result = false;

        try {
            String s = c.getPackageManager().getInstallerPackageName(c.getPackageName());
            return s.equals("com.android.vending");
        } catch (Throwable t) {
        }

        return result;
    }

    /**
     * A user-driven scroll closes the station panel, but only while no journey start is chosen.
     * Programmatic scrolls from the dot animation never close it.
     */
    @Override
    public void onScrolledEvent(final MapWidget pMapWidget, final MapScrolledEvent pEvent) {
        if (mStartStation == null) {
            if (pEvent.isByUser()) {
                hideInfoView();
            }
        }
    }

    /**
     * Converts the touch point to station coordinates (map 300,160 becomes 150,80) and looks up
     * a station there. With no start chosen, any touch first hides the panel.
     * A station is only picked while no end is set, and centerOn decides whether it becomes the
     * selection or the journey's end.
     */
    @Override
    public void onTouch(final MapWidget pMapWidget, final MapTouchedEvent pEvent) {

        final int x = pEvent.getMapX() / 2;
        final int y = pEvent.getMapY() / 2;

        final MetroApplication application = (MetroApplication) getApplication();
        if (mStartStation == null) {
            hideInfoView();
        }
        if (mEndStation == null) {
            StationManager stationManager = application.getStationManager();
            Station s = stationManager.getStationByPosition(x, y);
            if (s != null) {
                centerOn(s);
            }
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu recompute the VIP item's title each time
     * the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        supportInvalidateOptionsMenu();

    }

    /**
     * setIntent keeps getIntent consistent with the intent being handled.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        setIntent(intent);  // update the intent returned by getIntent
        handleIntent(intent);
    }

    /**
     * Dispatches by action. The center-on-station and VIEW actions read a station id from the data
     * URI. SEARCH forwards the query to SearchableActivity, and the nearest shortcut (matched
     * case-insensitively) opens NearestActivity. Both of those return through onActivityResult
     * back into this method. More than one branch can match only if the actions are equal, so at
     * most one runs.
     */
    private void handleIntent(Intent intent) {
        if (MetroIntents.ACTION_CENTER_ON_STATION.equals(intent.getAction())) {
            handleIntentWithExploreid(intent);
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleIntentWithExploreid(intent);
        }

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            // Intent for the SearchableActivity
            final Intent searchIntent = new Intent(getApplicationContext(), SearchableActivity.class);
            searchIntent.setAction(intent.getAction());
            searchIntent.putExtra(SearchManager.QUERY, query);
            startActivityForResult(searchIntent, PICK_STATION_REQUEST);
        }

        if ("com.garvinor.shortcuts.NEAREST".equalsIgnoreCase(intent.getAction())) {
            startActivityForResult(new Intent(this, NearestActivity.class), PICK_STATION_REQUEST);
        }
    }

    /**
     * Converts density-independent pixels using the current display density; at density 2.0, 8 dp
     * gives 16 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Reads the exploreid query parameter from the intent's data URI and looks up the station.
     * Once ready, it centers at once and collapses the expanded search view. A
     * NullPointerException, such as when there is no action bar, is ignored. Before ready, the
     * station waits in mPendingStation. An intent without data, or whose station is not found, does
     * nothing.
     */
    private void handleIntentWithExploreid(final Intent intent) {
        final MetroApplication application = (MetroApplication) getApplication();
        Uri data = intent.getData();
        if (data != null) {
            String exploreid = data.getQueryParameter("exploreid");
            Station s = application.getStationManager().getStationByExploreId(exploreid);
            if (s == null) return;
            if (this.activityReady) {
                centerOn(s);
                try {
                    this.getSupportActionBar().collapseActionView();
                } catch (NullPointerException ex) {
                    //do nothing
                }
            } else {
                this.mPendingStation = s;
            }
        }
    }


    /**
     * Consumes a station deferred from an early intent. It runs after onCreate, so the map, layer
     * and panel exist by then.
     */
    @Override
    public void onStart() {
        super.onStart();
        running = true;
        Log.d("LIFECYLE", "OnStart");
        if (mPendingStation != null) {
            centerOn(mPendingStation);
            mPendingStation = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        running = false;
    }


    /**
     * VIP users get only an analytics event and no banner. Everyone else gets a smart banner added
     * to the footer below the legend. The request registers fixed test device ids, which stay as
     * written.
     */
    private void showAd() {
        final MetroApplication app = (MetroApplication) getApplication();
        if (app.isVIP()) {
            FlurryAgent.logEvent("AdsNoneVIP");
        } else {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.footerView);
            final AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(ADMOB_BANNER_ID);
            mAdView.setAdSize(AdSize.SMART_BANNER);

            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("48972995E7D766BA8B0A370B53B7126A")
                    .addTestDevice("D0F0185D87D2BF1CDF0F481FC227FE82")
                    .addTestDevice("A62935115631CAC67FD361CBD8C44287")
                    .build();
            mAdView.loadAd(request);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.legendView);
            layout.addView(mAdView, lp);
        }
    }

    /**
     * Only the journey endpoints survive recreation, stored by explore id and looked up again in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mStartStation != null) {
            outState.putString("mStartStation", this.mStartStation.getExploreid());
        }
        if (this.mEndStation != null) {
            outState.putString("mEndStation", this.mEndStation.getExploreid());
        }
    }

    /**
     * Always clears markers and hides the fare and time line. The fade-out and slide-out run only
     * when the panel is visible, and each view is set to GONE in its animation's end callback, so
     * it stays laid out until the animation finishes.
     */
    private void hideInfoView() {
        clearAllMarkers();

        View v = findViewById(R.id.tertiary_txt);
        v.setVisibility(View.GONE);

        if (mInfoView.getVisibility() == View.VISIBLE) {

            final Animation hide = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            mInfoView.startAnimation(hide);
            final Animation hideFab = AnimationUtils.loadAnimation(this, R.anim.exit_right);
            mFab.bringToFront();
            mFab.startAnimation(hideFab);

            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mInfoView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            hideFab.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mFab.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * The only place that changes the planner step. The step also sets the button icon, so any
     * other value leaves the icon unchanged.
     */
    private void setJourneyPlanState(final int newState) {
        this.journeyPlanState = newState;
        if (this.journeyPlanState == 0) {
            mFab.setImageResource(R.drawable.ic_navigation_arrow);
        } else if (this.journeyPlanState == 1) {
            mFab.setImageResource(R.drawable.ic_navigation_close);
        } else if (this.journeyPlanState == 2) {
            mFab.setImageResource(R.drawable.ic_navigation_check);
        }
    }

    /**
     * With no journey start, this shows the station's panel, resets the planner to step 0 and
     * reuses the dot animation with a one-station list. That drops a single marker and scrolls the
     * map to the station. With a start already chosen, the station becomes the journey's end
     * instead.
     */
    private void centerOn(final Station station) {
        if (mStartStation == null) {
            setInfoViewStationUIVisible(true);
            setStation(station);
            setJourneyPlanState(0);
            final Animation show = AnimationUtils.loadAnimation(this, R.anim.fadein);
            mInfoView.setVisibility(View.VISIBLE);
            mInfoView.startAnimation(show);
            mFab.setVisibility(View.VISIBLE);
            final Animation showFab = AnimationUtils.loadAnimation(this, R.anim.enter_left);
            mFab.startAnimation(showFab);

            clearAllMarkers();

            this.mStationsOnRoute = new ArrayList<Station>();
            this.mStationsOnRoute.add(station);
            this.startDotAnimation();
        } else {
            onEndRouteAt(station);
        }
    }

    /**
     * Station whose tips or timetable onModeAt last showed; the day spinner reloads entries for
     * it.
     */
    private Station mModeStation;

    /**
     * Shows exactly one of the map with its legend (mode 0), the timetable list with its header
     * (1) or the tips list (2), and fills the chosen list for the station. Tips and timetable
     * build a new adapter on every call.
     */
    private void onModeAt(final Station station, final int mode) {

        mModeStation = station;

        boolean centre = mode == 0;
        boolean showTips = mode == 2;
        boolean showTimetable = mode == 1;

        final ListView lv = (ListView) findViewById(R.id.timetableView);
        final View header = findViewById(R.id.timetableViewHeader);
        lv.setVisibility(showTimetable ? View.VISIBLE : View.GONE);
        header.setVisibility(showTimetable ? View.VISIBLE : View.GONE);

        final RecyclerView rv = (RecyclerView) findViewById(R.id.tipsView);
        rv.setVisibility(showTips ? View.VISIBLE : View.GONE);

        findViewById(R.id.metromapscrollview).setVisibility(centre ? View.VISIBLE : View.GONE);
        LegendView mapLegendView = (LegendView) findViewById(R.id.legendView);
        mapLegendView.setVisibility(centre ? View.VISIBLE : View.GONE);

        final MetroApplication application = (MetroApplication) getApplication();
        if (showTips) {
            List<Tip> tipsForStation = application.getTipsManager().getTipsForStation(station);
            rv.setAdapter(new TipAdapter(tipsForStation, this.getStation(), this));
        } else if (showTimetable) {
            // Subtracting 2 hours maps the clock to a service day. For example, 1 AM Tuesday
            // becomes 11 PM Monday, so Monday's timetable is shown.
            Calendar cal = Calendar.getInstance();
            //if opened at 1AM you still get the night before timetable
            cal.add(Calendar.HOUR, -2);
            // Calendar numbers Sunday 1 through Saturday 7. Adding 5 modulo 7 gives Monday 0,
            // Tuesday 1 and so on up to Sunday 6; for example, Sunday is (1+5)%7 = 6. This is the
            // index used for the spinner and the timetable lookup.
            final int day = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            final StationManager sm = application.getStationManager();
            mTimetable = sm.getTimetableEntriesForStation(station, day);
            final boolean hasTimeTableWhichVariesByDayOfWeek = sm.hasTimeTableWhichVariesByDayOfWeek(station);
            findViewById(R.id.timetableViewHeader).setVisibility(hasTimeTableWhichVariesByDayOfWeek ? View.VISIBLE : View.GONE);
            // Extra top padding (90 dp rather than 24) leaves room for the day picker header when
            // it is shown.
            this.setPaddingTop(findViewById(R.id.timetableView), hasTimeTableWhichVariesByDayOfWeek ? 90 : 24);
            mDaySpinner.setSelection(day);
            mTimetableAdapter = new ArrayAdapter<TimetableEntry>(this, R.layout.result, mTimetable) {
                @Override
                @NonNull
                public View getView(final int position, View convertView, final ViewGroup parent) {
                    // Rows are reused when the list passes in a recycled view and inflated only
                    // when it passes null.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.row_timetable, null);
                    }

                    final TextView textView = (TextView) convertView.findViewById(R.id.tt_station);


                    final TimetableEntry r = getItem(position);

                    String dir = r.getDir();
                    Station tempstn = r.getDestination();
                    String destination = "";
                    if (tempstn != null)
                        destination = tempstn.getName(I18N.getLanguage());
                    // An empty direction shows the destination name. "c" or "a" with a known
                    // destination fills every "[sub]" of the matching template. Without a
                    // destination, the plain direction string is used. Any other code shows
                    // "Error".
                    if (!"".equals(dir)) {
                        if ("c".equals(dir) && tempstn != null) {
                            String str = getString(R.string.CW2);
                            destination = str.replace("[sub]", destination);
                        } else if ("a".equals(dir) && tempstn != null) {
                            String str = getString(R.string.AC2);
                            destination = str.replace("[sub]", destination);
                        } else if ("c".equals(dir))
                            destination = getString(R.string.CW);
                        else if ("a".equals(dir))
                            destination = getString(R.string.AC);
                        else
                            destination = "Error";
                    }

                    textView.setText(destination);

                    final TextView textView1 = (TextView) convertView.findViewById(R.id.tt_time1);
                    textView1.setText(r.getStartTime());

                    final TextView textView2 = (TextView) convertView.findViewById(R.id.tt_time2);
                    textView2.setText(r.getEndTime());
                    final LineView lineView = (LineView) convertView.findViewById(R.id.tt_line);
                    lineView.setLine(sm.getLineByCode(r.getLine()));

                    return convertView;
                }
            };
            lv.setAdapter(mTimetableAdapter);
        }
    }

    /**
     * Replaces only the top padding, converting dp to pixels and keeping the other three sides.
     */
    private void setPaddingTop(final View v, final int dp) {
        final int topPadding = this.dpToPx(dp);
        v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());
    }

    /**
     * Pre-increment, so the first marker gets id 1.
     */
    private int getNextObjectId() {
        return ++nextObjectId;
    }

    /**
     * Places the marker drawable at doubled station coordinates with an 8 dp offset. A null
     * station adds nothing.
     */
    private void addMarkerAtStation(final Station station) {
        if (station == null) {
            return;
        }
        final Drawable d = this.getResources().getDrawable(R.drawable.orangeblob);
        final Point pos = new Point((int) station.getX() * 2, (int) station.getY() * 2);
        final Point offset = new Point(dpToPx(8), dpToPx(8));
        final MapObject marker = new MapObject(getNextObjectId(), d, pos, offset, false, true);
        layer1.addMapObject(marker);
    }

    /**
     * Enters planner step 1. It records the start, drops any earlier end, hides the station
     * buttons and icons, and turns the panel text into prompts for choosing a destination. The
     * fare and time line is cleared but kept visible.
     */
    private void onStartRouteAt(final Station station) {
        this.mStartStation = station;
        this.mEndStation = null;
        this.setInfoViewStationUIVisible(false);
        TextView tv = (TextView) findViewById(R.id.primary_txt);
        final String t = subNext(getString(R.string.JOURNEYSTART1), station.getName(I18N.getLanguage()));
        tv.setText(t);
        tv = (TextView) findViewById(R.id.secondary_txt);
        tv.setText(R.string.JOURNEYSTART2);
        tv = (TextView) findViewById(R.id.tertiary_txt);
        tv.setText("");
        tv.setVisibility(View.VISIBLE);
        this.setJourneyPlanState(1);
    }

    /**
     * Hides or shows the controls that only make sense for a single station: the left buttons,
     * street, audio and line icons.
     */
    private void setInfoViewStationUIVisible(final boolean visible) {
        final int newVisibility = visible ? View.VISIBLE : View.GONE;

        findViewById(R.id.info_view_btns_left).setVisibility(newVisibility);
        findViewById(R.id.btnStreet).setVisibility(newVisibility);
        findViewById(R.id.btnAudio).setVisibility(newVisibility);
        findViewById(R.id.primary_icons).setVisibility(newVisibility);
    }

    /**
     * Shifts the station location by the configured LatDelta and LngDelta offsets and opens a geo:
     * URI at zoom 18. When no installed app can handle it, a toast is shown instead of a crash.
     */
    private void onGoogleStreet(final Station station) {
        final Location location = station.getLocation();
        final MetroApplication application = (MetroApplication) getApplication();
        final double lat = location.getLatitude() + application.floatForKey("LatDelta");
        final double lng = location.getLongitude() + application.floatForKey("LngDelta");
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?z=18"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Unable to start Maps", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Anchors a popup to the street button. The menu item with id menu_street_google opens the geo
     * view, and any other item opens the offline exit map. The second item's title is replaced
     * with the localized EXIT_MAP string.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onStreetPopupMenu(final Station s) {
        final Button btn = (Button) this.findViewById(R.id.btnStreet);
        PopupMenu popupMenu = new PopupMenu(this, btn);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_street_google) {
                    onGoogleStreet(s);
                } else {
                    onOfflineStreet(s);
                }
                return true;
            }
        });
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popupstreet, popupMenu.getMenu());
        MenuItem exitMapItem = popupMenu.getMenu().getItem(1);
        exitMapItem.setTitle(getResources().getString(R.string.EXIT_MAP));
        popupMenu.show();
    }

    /**
     * Passes the station's localized name, explore id and exit list to OfflineMapDialog through
     * arguments, using the framework fragment manager; this needs API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onOfflineStreet(final Station s) {
        final OfflineMapDialog dialog = new OfflineMapDialog();
        final Bundle params = new Bundle();
        params.putString("title", s.getName(I18N.getLanguage()));
        params.putString("exploreid", s.getExploreid());
        ArrayList<String> exits = s.getExits();
        params.putStringArrayList("exits", exits);
        dialog.setArguments(params);
        dialog.show(this.getFragmentManager(), "OfflineMapDialog");
    }

    /**
     * Enters planner step 2. It fills both prompts with the endpoint names and asks the station
     * manager for the shortest path. On success it animates the path and shows time and price, and
     * without a path it shows the error text. The step still becomes 2 either way, so the next
     * button press ends the journey.
     */
    private void onEndRouteAt(final Station station) {
        this.mEndStation = station;

        TextView tv = (TextView) findViewById(R.id.primary_txt);

        String t = subNext(getString(R.string.JOURNEYEND1), mStartStation.getName(I18N.getLanguage()));
        tv.setText(t);
        tv = (TextView) findViewById(R.id.secondary_txt);
        t = subNext(getString(R.string.JOURNEYEND2), mEndStation.getName(I18N.getLanguage()));
        tv.setText(t);
        tv = (TextView) findViewById(R.id.tertiary_txt);

        tv.setVisibility(View.VISIBLE);
        final MetroApplication application = (MetroApplication) getApplication();
        final Journey journey = application.getStationManager().getShortestPath(mStartStation, station);
        if (journey != null) {
            // The journey time is truncated, so 12.7 becomes "12", which replaces "%d" in the
            // template.
            final String time = "" +(int)journey.getTime();
            final String price = journey.getFormattedPrice(application);
            mStationsOnRoute = journey.getStations();
            startDotAnimation();
            t = getString(R.string.TIMEPRICE).replace("%d", time);
            // With a zero price the "[sub]" slot is emptied and every comma in the text is
            // removed, so no separator is left hanging.
            tv.setText(journey.getPrice() > 0 ? subNext(t, price) : subNext(t, "").replace(",", ""));
        } else {
            tv.setText(R.string.JOURNEYERROR);
        }

        this.setJourneyPlanState(2);

    }

    /**
     * Restarts from the first station. Removing pending callbacks first keeps an earlier animation
     * from running alongside the new one.
     */
    private void startDotAnimation() {
        mStationOnRouteIndex = 0;
        mHandler.removeCallbacks(mDotAnimationTask);
        mHandler.postDelayed(mDotAnimationTask, STATION_ANIMATION_DELAY);
    }

    /**
     * Ending a journey hides the panel and clears its markers. It then clears both endpoints, so
     * the next map touch selects a station again.
     */
    private void onJourneyDone() {
        this.hideInfoView();
        this.mEndStation = null;
        this.mStartStation = null;
    }

    /**
     * Replaces only the first literal "[sub]". Quoting both sides keeps regex characters in the
     * template and "$" or "\" in station names from being treated as syntax; subNext("From [sub]",
     * "Central") gives "From Central".
     */
    private static String subNext(final String template, final String replacement) {
        return template.replaceFirst(
                Pattern.quote("[sub]"),
                Matcher.quoteReplacement(replacement));
    }

    /**
     * The search view is tied to this activity's searchable configuration, so submitted queries
     * come back as ACTION_SEARCH intents that handleIntent forwards.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.main, menu);

// Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
// Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The language dialog stores the tapped row and applies it only on OK through
     * setOverrideUserLanguage. The VIP item opens a store page when the app was installed from the
     * store and a web page otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_nearest) {
            startActivityForResult(new Intent(this, NearestActivity.class), PICK_STATION_REQUEST);
        } else if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (item.getItemId() == R.id.menu_language) {
            final AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

            alt_bld.setTitle(getString(R.string.LANGUAGE));
            final String[] items = I18N.getNativeLanguageNames();
            alt_bld.setSingleChoiceItems(items, I18N.getSelectedIndex(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    currentLangItem = item;
                }
            });
            alt_bld.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (currentLangItem > -1) {
                                final String localeName = I18N.getAndroidLocaleNameBySupportedLanguageAtIndex(currentLangItem);
                                setOverrideUserLanguage(localeName);
                            }
                            dialog.dismiss();
                        }
                    }
            );

            final AlertDialog alert = alt_bld.create();
            alert.show();
        } else if (item.getItemId() == R.id.menu_vip) {
            if (isStoreVersion(this)) {
                this.browse("market://details?id=com.garvinor.vip");
            } else {
                this.browse("http://support.transit-app.example/knowledgebase/articles/1087693");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Labels the VIP item with the remove-ads text for non-VIP users and the VIP text otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MetroApplication application = (MetroApplication) getApplication();
        String vipText = !application.isVIP() ? getString(R.string.ANDROID_REMOVEADS) : getString(R.string.ANDROID_VIP);
        MenuItem vipItem = menu.findItem(R.id.menu_vip);
        vipItem.setTitle(vipText);

        return super.onPrepareOptionsMenu(menu);
    }

    private void browse(final String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Only successful results of PICK_STATION_REQUEST are used. The returned intent is dispatched
     * by its action like any incoming intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_STATION_REQUEST && resultCode == RESULT_OK) {
            handleIntent(data);
        }
    }

    /**
     * Acts only when the layer exists and holds markers, so it is harmless before the map is
     * built. The one-pixel scroll follows the clear.
     */
    private void clearAllMarkers() {
        if (layer1 != null && layer1.getMapObjectCount() > 0) {
            layer1.clearAll();
            map.scrollBy(1, 1);
        }
    }

    /**
     * Multiplies the theme colour into the three toggle backgrounds.
     */
    private void tint() {
        final int theme = this.getResources().getColor(R.color.theme);

        ((ToggleButton) findViewById(R.id.btnMetro)).getBackground().setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
        ((ToggleButton) findViewById(R.id.btnTimes)).getBackground().setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
        ((ToggleButton) findViewById(R.id.btnTips)).getBackground().setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
    }


    private void dispatchTipsEvent() {
        this.onModeAt(this.station, 2);
    }

    private void dispatchTimetableEvent() {
        this.onModeAt(this.station, 1);
    }

    /**
     * Called by the floating button. If the timetable or tips pane is open, it first switches back
     * to the map so the route can be seen. It then starts a route from the shown station at step
     * 0, or ends the journey at step 1 or 2.
     */
    private void dispatchRouteEvent() {
        if (this.mode != 0) {
            this.setMode(0);
            this.dispatchMetroEvent();
        }
        if (this.journeyPlanState == 0) {
            this.onStartRouteAt(this.station);
        } else if (this.journeyPlanState == 1 || this.journeyPlanState == 2) {
            this.onJourneyDone();
        }
    }

    /**
     * API level 11 is Honeycomb; older devices go straight to the geo view because the popup menu
     * is not used there.
     */
    private void dispatchStreetEvent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.onStreetPopupMenu(this.station);
        } else {
            this.onGoogleStreet(this.station);
        }
    }

    private void dispatchMetroEvent() {
        this.onModeAt(this.station, 0);
    }

    /**
     * Only updates the mode field and the checked state of the three toggles. Switching panes is
     * done separately by the dispatch methods.
     */
    private void setMode(final int mode) {
        this.mode = mode;
        ToggleButton btnMetro=(ToggleButton)findViewById(R.id.btnMetro);
        ToggleButton btnTimes=(ToggleButton)findViewById(R.id.btnTimes);
        ToggleButton btnTips=(ToggleButton)findViewById(R.id.btnTips);

        btnMetro.setChecked(mode==0);
        btnTimes.setChecked(mode==1);
        btnTips.setChecked(mode==2);
    }

    /**
     * Fills the panel for a station: its name (with its code when ShowCodes is on), one small icon
     * per line, and the name in the complementary language. It then rebinds every button to act on
     * this station and resets the toggles to map mode. Listeners are replaced on each call, so the
     * buttons always act on the latest station.
     */
    private void setStation(final Station station) {
        this.station = station;

        TextView tv = (TextView) findViewById(R.id.primary_txt);
        TextView tv2 = (TextView) findViewById(R.id.secondary_txt);

        if (MetroApplication.getInstance().booleanForKey("ShowCodes")) {
            tv.setText(station.getName(I18N.getLanguage()) + " (" + station.getCode() + ")");
        } else {
            tv.setText(station.getName(I18N.getLanguage()));
        }

        LinearLayout icons = (LinearLayout) findViewById(R.id.primary_icons);

        if (icons.getChildCount() > 0) {
            icons.removeAllViews();
        }

        for (final Line line : station.getLines()) {
            final LineView lineView = new LineView(this);
            lineView.setLine(line);
            lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(16), dpToPx(16));
            lp.setMargins(0, 0, 0, 0);
            icons.addView(lineView, lp);
        }

        tv2.setText(station.getName(I18N.getLanguageComplement()));

        this.findViewById(R.id.btnMetro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dispatchMetroEvent();
                setMode(0);
            }
        });

        this.findViewById(R.id.btnTimes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dispatchTimetableEvent();
                setMode(1);
            }
        });

        this.findViewById(R.id.btnTips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dispatchTipsEvent();
                setMode(2);
            }
        });
        this.setMode(0);

        ((Button) findViewById(R.id.btnStreet)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                dispatchStreetEvent();
            }
        });

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                dispatchRouteEvent();
            }
        });

        // The audio button appears only when an mp3 asset exists for this station.
        this.findViewById(R.id.btnAudio).setVisibility(this.canPlayAudio() ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.btnAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                playAudio();
            }
        });


    }

    private Station getStation() {
        return this.station;
    }

    /**
     * Hides the audio button and swaps the secondary text for the phonetic spelling while the clip
     * plays. tempAltText keeps the previous text so the completion callback can restore it.
     */
    private void playAudio() {
        this.findViewById(R.id.btnAudio).setVisibility(View.GONE);
        this.playAudio(this.station.getExploreid().replace(",", "-") + ".mp3");
        TextView tv = (TextView) findViewById(R.id.secondary_txt);
        this.tempAltText = tv.getText().toString();
        tv.setText(this.station.getPhonetic());
    }

    /**
     * The asset name is the explore id with commas turned into hyphens, so "12,3" looks for
     * "12-3.mp3".
     */
    private boolean canPlayAudio() {
        final String filename = this.station.getExploreid().replace(",", "-") + ".mp3";
        return this.canPlayAudio(filename);
    }

    /**
     * True only when the asset can be opened as a file descriptor; otherwise openFd throws
     * IOException.
     */
    private boolean canPlayAudio(final String mp3) {
        try {
            getAssets().openFd(mp3).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prepares the asset asynchronously and starts playback from the prepared callback. On
     * completion the player is released and the original text and button come back. A setup
     * failure releases the player immediately.
     */
    private void playAudio(final String mp3) {
        final TextView altTextView = (TextView) findViewById(R.id.secondary_txt);
        final ImageButton btnAudio = (ImageButton) findViewById(R.id.btnAudio);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                mp.release();
                altTextView.setText(tempAltText);
                btnAudio.setVisibility(View.VISIBLE);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            AssetFileDescriptor afd = getAssets().openFd(mp3);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    private void showDayOfWeekPicker() {
    }


}
