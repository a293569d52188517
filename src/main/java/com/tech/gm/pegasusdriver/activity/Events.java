/*
 * Shows a seven-day strip starting today and lists the cached events for the weekday picked in it,
 * reading rows from EventDatabase by full weekday name. onCreate builds the strip from the cache,
 * then asks for the last known location and starts AccountSync.fetchEvents when the cache is
 * empty, no location is held, or the last fetch is more than 24 hours old. The fetch reports back
 * through a local broadcast whose Command extra the receiver reads, and hiding the overlay then
 * rebuilds the strip and list. currentDay (a Calendar weekday) and currentFrame (a strip slot) are
 * sent to the details screen and read back from the intent extras.
 */
package com.tech.gm.pegasusdriver.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;

import app.list.EventAdapter;
import app.database.EventDatabase;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.Menus;
import app.resources.ResourceIds;
import app.state.AppConfig;
import app.tracking.AccountSync;

import com.tech.gm.pegasusdriver.subActivities.Fragment_event_details;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.ArrayList;
import java.util.Calendar;

public class Events extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener{

    /**
     * Registered in onCreate and removed in onDestroy, so results still arrive while the screen is
     * paused. Each of the three result commands ends the loading state through hideOverlay, and
     * the error and empty cases add a toast only while the screen is in the foreground. A missing
     * or unknown command changes nothing, and any exception is dropped.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                try {
                    Bundle extras = intent.getExtras();

                    if (extras != null && extras.containsKey("Command")) {

                        String cmd = extras.getString("Command");

                        if (cmd == null) return;

                        if (cmd.equals("getEventDataComplete")) {
                            hideOverlay();
                        }

                        if (cmd.equals("getEventDataError")) {
                            hideOverlay();
                            if(isForeground) functions.showToast("An error has occurred, please try again.", Events.this);
                        }

                        if (cmd.equals("getEventDataEmpty")) {
                            hideOverlay();
                            if(isForeground) functions.showToast("No Events have been found, please try again later.", Events.this);
                        }
                    }

                }
                catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Seven tappable slots, left to right; the seventh uses the day0 ids. highlightDay(n) colours
     * slot n.
     */
    LinearLayout dayLayout1;
    LinearLayout dayLayout2;
    LinearLayout dayLayout3;
    LinearLayout dayLayout4;
    LinearLayout dayLayout5;
    LinearLayout dayLayout6;
    LinearLayout dayLayout7;

    /**
     * Short weekday names for the same slots, filled by refreshDayLabels from the weekday fields
     * below.
     */
    TextView dayNameLabel1;
    TextView dayNameLabel2;
    TextView dayNameLabel3;
    TextView dayNameLabel4;
    TextView dayNameLabel5;
    TextView dayNameLabel6;
    TextView dayNameLabel7;

    /**
     * Day-of-month numbers for the same slots, so across a month end they read for example 30, 1,
     * 2.
     */
    TextView dateLabel1;
    TextView dateLabel2;
    TextView dateLabel3;
    TextView dateLabel4;
    TextView dateLabel5;
    TextView dateLabel6;
    TextView dateLabel7;

    /**
     * Rows for the weekday now shown. openEventDetails casts the item at the tapped position to
     * String, so this must be the same list the current adapter was built from.
     */
    ArrayList eventData;
    /**
     * Calendar DAY_OF_WEEK values (1 = Sunday up to 7 = Saturday) for today and the six days after
     * it, set by computeWeekOffsets.
     */
    int todayOfWeek;
    int dayOneOffset;
    int dayTwoOffset;
    int dayThreeOffset;
    int dayFourOffset;
    int dayFiveOffset;
    int daySixOffset;
    /**
     * Weekday value of the selected slot; refreshDayLabels reads it only when currentFrame is not
     * 1.
     */
    int currentDay = 1;

    /**
     * Selected slot, 1 to 7. Slot 1 always means today, whatever currentDay holds.
     */
    int currentFrame = 1;

    EventDatabase eventDatabase;
    EventAdapter eventAdapter;
    ListView eventList;
    TextView emptyView;
    FrameLayout overlayLayout;

    final AccountSync accountSync = new AccountSync();
    final Functions functions = new Functions();

    /**
     * Guards the toasts so none appear while the screen is paused.
     */
    boolean isForeground = false;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_events);

        setupStatusBar();
        setupActionBar();

        // Opened here and closed in onDestroy.
        eventDatabase = new EventDatabase(this);
        eventData = new ArrayList();

        //set up broadcast receiver
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver,
                new IntentFilter("Maxymo"));

        dayLayout1 = findViewById(ResourceIds.day1_layout);
        dayLayout2 = findViewById(ResourceIds.day2_layout);
        dayLayout3 = findViewById(ResourceIds.day3_layout);
        dayLayout4 = findViewById(ResourceIds.day4_layout);
        dayLayout5 = findViewById(ResourceIds.day5_layout);
        dayLayout6 = findViewById(ResourceIds.day6_layout);
        dayLayout7 = findViewById(ResourceIds.day0_layout);

        dateLabel1 = findViewById(ResourceIds.day1_date);
        dateLabel2 = findViewById(ResourceIds.day2_date);
        dateLabel3 = findViewById(ResourceIds.day3_date);
        dateLabel4 = findViewById(ResourceIds.day4_date);
        dateLabel5 = findViewById(ResourceIds.day5_date);
        dateLabel6 = findViewById(ResourceIds.day6_date);
        dateLabel7 = findViewById(ResourceIds.day0_date);

        dayNameLabel1 = findViewById(ResourceIds.day1_dayName);
        dayNameLabel2 = findViewById(ResourceIds.day2_dayName);
        dayNameLabel3 = findViewById(ResourceIds.day3_dayName);
        dayNameLabel4 = findViewById(ResourceIds.day4_dayName);
        dayNameLabel5 = findViewById(ResourceIds.day5_dayName);
        dayNameLabel6 = findViewById(ResourceIds.day6_dayName);
        dayNameLabel7 = findViewById(ResourceIds.day0_dayName);

        // All seven slots share onClick, which tells them apart by view id.
        dayLayout1.setOnClickListener(this);
        dayLayout2.setOnClickListener(this);
        dayLayout3.setOnClickListener(this);
        dayLayout4.setOnClickListener(this);
        dayLayout5.setOnClickListener(this);
        dayLayout6.setOnClickListener(this);
        dayLayout7.setOnClickListener(this);

        overlayLayout = findViewById(ResourceIds.overlayLayout);
        emptyView = findViewById(ResourceIds.empty_view);

        // onResume sets the flag again after onPause has cleared it.
        isForeground = true;

        eventList = findViewById(ResourceIds.eventList);

        try{

            Bundle bundle = getIntent().getExtras();

            // The details screen sends the selection back here, so returning restores the same
            // slot and weekday; with no extras both stay at 1, which shows today.
            if(bundle != null) {
                currentDay = bundle.getInt("currentDay");
                currentFrame = bundle.getInt("currentFrame");
            }

        }
        catch (Exception e) {
        }

        // hours since the events were last fetched
        long now = System.currentTimeMillis();
        // Elapsed seconds. The int cast applies before the divisions, so 90000 s gives 25 hours
        // and triggers a fetch, while 86399 s gives 23.
        long diff = (now - AppConfig.lastFetchTime) / 1000;
        int hours = (int) diff / 60 / 60;

        // The strip is built straight from the cache, so it shows even when no fetch follows (no
        // permission or no last location). A fetch builds it again when a result broadcast hides
        // the overlay.
        refreshDayLabels();
        // The age test is strict: exactly 86400 s gives 24 hours and does not refetch on its own.
        if (eventDatabase.count() == 0 || AppConfig.location == null || hours > 24) {
            requestLocation();
        }

        // Back only finishes; unlike the home button it leaves AppConfig.finishRequested
        // untouched.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.menu_events, menu);
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sets AppConfig.finishRequested before closing, which the back callback does not.
        if (id == android.R.id.home) {
            AppConfig.finishRequested = true;
            finish();
            return true;
        }

        // Clears the cache before asking for a location. If no permission or no last location is
        // available, nothing is fetched and the strip is not rebuilt, so the rows already listed
        // stay until another day is tapped.
        if(id == ResourceIds.action_refresh) {
            eventDatabase.clear();
            requestLocation();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs fine or coarse location; with neither it returns without asking for permission, so no
     * fetch and no overlay follow. The success listener is tied to this activity and is dropped
     * when it stops.
     */
    private void requestLocation() {

        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(this, this::onLocationReceived);
    }

    /**
     * A null last location, which the fused client returns when none is cached, ends the flow
     * here. Otherwise the location is stored for the adapter and the details screen, the overlay
     * is shown, and the result later arrives as a broadcast.
     */
    private void onLocationReceived(Location location) {
        if (location != null) {
            AppConfig.location = location;
            showOverlay();
            accountSync.fetchEvents(AppConfig.location, Events.this);
        }
    }

    /**
     * Called after each new adapter is set, so taps open the row of the list now shown.
     */
    public void setEventClickListener() {
        eventList.setOnItemClickListener((parent, view, position, id) -> openEventDetails(parent, view, position, id));
    }

    /**
     * position indexes eventData directly. Any exception while building the intent, including one
     * from a null AppConfig.location, ends in a toast instead of opening the screen.
     */
    private void openEventDetails(AdapterView<?> l, View v, int position, long id) {
        try {
            Intent i = new Intent(this, Fragment_event_details.class);
            i.putExtra("eventData", (String) eventData.get(position));
            i.putExtra("lat", String.valueOf(AppConfig.location.getLatitude()));
            i.putExtra("lng", String.valueOf(AppConfig.location.getLongitude()));
            i.putExtra("currentDay", currentDay);
            i.putExtra("currentFrame", currentFrame);
            startActivity(i);
        } catch (Exception e) {
            if(isForeground) Toast.makeText(this , "An error occurred, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fades in over 200 ms; its visibility is the marker hideOverlay checks to know a fetch is
     * pending.
     */
    private void showOverlay() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        overlayLayout.setAnimation(anim);
        overlayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the overlay is shown, so only a fetch started by onLocationReceived leads to
     * a rebuild. onPause also calls it, so pausing during a fetch rebuilds from the current cache,
     * and a later result then finds the overlay gone and does not rebuild.
     */
    private void hideOverlay() {
        if (overlayLayout.isShown()) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            overlayLayout.setAnimation(anim);
            overlayLayout.setVisibility(View.GONE);
            refreshDayLabels();
        }
    }

    /**
     * Reads the clock on each call, so a rebuild after midnight shifts the whole strip by one day.
     */
    private void refreshDayLabels() {

        computeWeekOffsets();

        // Calendar.add carries into the next month, so starting on 30 June the labels read 30, 1,
        // 2, 3, 4, 5, 6.
        Calendar calendar = Calendar.getInstance();
        int date0 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int date1 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int date2 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int date3 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int date4 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int date5 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int date6 = calendar.get(Calendar.DAY_OF_MONTH);

        dateLabel1.setText(String.valueOf(date0));
        dateLabel2.setText(String.valueOf(date1));
        dateLabel3.setText(String.valueOf(date2));
        dateLabel4.setText(String.valueOf(date3));
        dateLabel5.setText(String.valueOf(date4));
        dateLabel6.setText(String.valueOf(date5));
        dateLabel7.setText(String.valueOf(date6));

        dayNameLabel1.setText(shortDayName(todayOfWeek));
        dayNameLabel2.setText(shortDayName(dayOneOffset));
        dayNameLabel3.setText(shortDayName(dayTwoOffset));
        dayNameLabel4.setText(shortDayName(dayThreeOffset));
        dayNameLabel5.setText(shortDayName(dayFourOffset));
        dayNameLabel6.setText(shortDayName(dayFiveOffset));
        dayNameLabel7.setText(shortDayName(daySixOffset));

        // Slot 1 loads today from todayOfWeek; any other slot reloads the saved weekday in
        // currentDay and highlights slot currentFrame.
        if(currentFrame == 1) {
            highlightDay(1);
            loadEvents(dayName(todayOfWeek));
        }
        else {
            highlightDay(currentFrame);
            loadEvents(dayName(currentDay));
        }
    }

    @Override
    public void onClick(View v) {

        // Each branch loads the slot's weekday, highlights it (which sets currentFrame) and stores
        // the weekday in currentDay, so the pair sent to the details screen always matches.
        int id = v.getId();

        if (id == ResourceIds.day1_layout) {
            loadEvents(dayName(todayOfWeek));
            highlightDay(1);
            currentDay = todayOfWeek;
        } else if (id == ResourceIds.day2_layout) {
            loadEvents(dayName(dayOneOffset));
            highlightDay(2);
            currentDay = dayOneOffset;
        } else if (id == ResourceIds.day3_layout) {
            loadEvents(dayName(dayTwoOffset));
            highlightDay(3);
            currentDay = dayTwoOffset;
        } else if (id == ResourceIds.day4_layout) {
            loadEvents(dayName(dayThreeOffset));
            highlightDay(4);
            currentDay = dayThreeOffset;
        } else if (id == ResourceIds.day5_layout) {
            loadEvents(dayName(dayFourOffset));
            highlightDay(5);
            currentDay = dayFourOffset;
        } else if (id == ResourceIds.day6_layout) {
            loadEvents(dayName(dayFiveOffset));
            highlightDay(6);
            currentDay = dayFiveOffset;
        } else if (id == ResourceIds.day0_layout) {
            loadEvents(dayName(daySixOffset));
            highlightDay(7);
            currentDay = daySixOffset;
        }
    }

    /**
     * Clears all seven backgrounds first so only one slot stays coloured. An index outside 1 to 7
     * leaves none coloured but is still stored in currentFrame.
     */
    private void highlightDay(int index) {

        currentFrame = index;

        dayLayout1.setBackgroundColor(Color.TRANSPARENT);
        dayLayout2.setBackgroundColor(Color.TRANSPARENT);
        dayLayout3.setBackgroundColor(Color.TRANSPARENT);
        dayLayout4.setBackgroundColor(Color.TRANSPARENT);
        dayLayout5.setBackgroundColor(Color.TRANSPARENT);
        dayLayout6.setBackgroundColor(Color.TRANSPARENT);
        dayLayout7.setBackgroundColor(Color.TRANSPARENT);

        switch (index) {
            case 1:
                dayLayout1.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.highlight));
                break;
            case 2:
                dayLayout2.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.highlight));
                break;
            case 3:
                dayLayout3.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.highlight));
                break;
            case 4:
                dayLayout4.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.highlight));
                break;
            case 5:
                dayLayout5.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.highlight));
                break;
            case 6:
                dayLayout6.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.highlight));
                break;
            case 7:
                dayLayout7.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.highlight));
                break;
            default:
                break;
        }
    }

    /**
     * day is the full English weekday name from dayName, the key EventDatabase is queried with. A
     * new adapter is built on each call; with no rows the adapter is removed and the empty view
     * shown.
     */
    private void loadEvents(String day) {

        eventData = eventDatabase.getEvents(day, this);

        if (eventData.size() > 0) {
            emptyView.setVisibility(View.GONE);
            eventAdapter = new EventAdapter(this, eventData, AppConfig.location);
            eventList.setAdapter(eventAdapter);
            setEventClickListener();
        } else {
            eventList.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title is set as plain text, then replaced by a copy spanned in the dark text colour; the
     * back arrow drawable is tinted the same colour.
     */
    private void setupActionBar() {

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("Events");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));

            SpannableString title = new SpannableString(actionBar.getTitle());
            title.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.text_dark_primary, null)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(title);

            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), DrawableIds.ic_arrow_back_white_24dp, null);

            if (upArrow != null) {
                upArrow.setColorFilter(getResources().getColor(ColorIds.text_dark_primary, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * Colours the status bar with the primary colour; any failure is ignored and the default bar
     * is kept.
     */
    private void setupStatusBar() {
        try {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.primary));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before hideOverlay runs, so no toast appears from a pause.
        isForeground = false;

        hideOverlay();
    }

    @Override
    public void onDestroy() {

        // Drops the receiver and closes the database opened in onCreate; an exception from
        // unregistering is ignored.
        super.onDestroy();
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        } catch (Exception e) {
        }

        if(eventDatabase !=null){
            eventDatabase.close();
        }
    }

    /**
     * Adding to DAY_OF_WEEK moves the date one day and get wraps within 1 to 7, so a Friday (6)
     * gives 6, 7, 1, 2, 3, 4, 5.
     */
    private void computeWeekOffsets() {

        Calendar calendar = Calendar.getInstance();
        todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        dayOneOffset = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        dayTwoOffset = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        dayThreeOffset = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        dayFourOffset = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        dayFiveOffset = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        daySixOffset = calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Values outside 1 to 7 give NONE, which loadEvents then uses as the query key.
     */
    private String dayName(int day) {

        String dayName = "NONE";

        switch (day) {
            case 1:
                dayName = "Sunday";
                break;
            case 2:
                dayName = "Monday";
                break;
            case 3:
                dayName = "Tuesday";
                break;
            case 4:
                dayName = "Wednesday";
                break;
            case 5:
                dayName = "Thursday";
                break;
            case 6:
                dayName = "Friday";
                break;
            case 7:
                dayName = "Saturday";
                break;
        }
        return dayName;
    }

    /**
     * Same mapping in short form for the strip labels; Thursday takes four letters.
     */
    private String shortDayName(int day) {

        String dayName = "NONE";

        switch (day) {
            case 1:
                dayName = "SUN";
                break;
            case 2:
                dayName = "MON";
                break;
            case 3:
                dayName = "TUE";
                break;
            case 4:
                dayName = "WED";
                break;
            case 5:
                dayName = "THUR";
                break;
            case 6:
                dayName = "FRI";
                break;
            case 7:
                dayName = "SAT";
                break;
        }
        return dayName;
    }
}
