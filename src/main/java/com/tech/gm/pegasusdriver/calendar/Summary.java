/*
 * Shows a driver's tracked time and distance for today, the current week, the current month and
 * the current year, and offers a calendar sheet for opening any tracked day. Every onResume, and
 * every "database_sync_complete" command from a local broadcast, goes through refreshSummary,
 * which reads all totals from the route database on a background thread, adds the live online
 * session, then posts the text updates back to the UI thread. The loaders, the live-time step and
 * the text writer all share the numeric fields, so they must run in exactly that order. The
 * calendar sheet loads the tracked start dates of whichever month page is shown, also off the UI
 * thread, and a tapped day opens ShiftSummary for that date.
 */
package com.tech.gm.pegasusdriver.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applandeo.materialcalendarview.CalendarDay;
import com.applandeo.materialcalendarview.CalendarView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.Menus;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.resources.StringIds;

import app.database.ServerRouteDatabase;
import app.state.AppConfig;
import app.tracking.AccountSync;
import app.ui.OnlineTimer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Summary extends AppCompatActivity {

    final String logTag = "ROUTEBOOK_TRIP_LOG";
    final Functions utils = new Functions();
    final AccountSync exporter = new AccountSync();
    TextView dayMilesText, weekMilesText, monthMilesText, totalMilesText;
    TextView dayDurationText, weekDurationText, monthTimeText, totalTimeText;
    TextView dayLabelText, weekLabelText, totalLabelText, monthLabelText;
    TextView welcomeText, subtitleText;
    TextView headerRightText, headerLeftText;
    RelativeLayout weekCardLayout, dayCardLayout, monthCardLayout, totalCardLayout, headerLayout, progressOverlay;
    ServerRouteDatabase tripRepository;
    OnlineTimer onlineTimer;
    /**
     * Replaced, never appended to, by each month fetch on a background thread, then read by the
     * apply methods on the UI thread; it holds whatever getStartDatesForMonth returns for the page
     * just requested.
     */
    List calendarDays = new ArrayList<>();
    ActionBar actionBar;
    /**
     * Distances stay in miles here and are converted only when displayed, so a unit change never
     * alters the stored values.
     */
    double dayMiles, weekMiles, monthMiles, totalMiles;
    /**
     * dayMinutes and weekMinutes are single minute totals passed to formatDuration, while the
     * month and total values keep separate day, hour and minute parts, as the repository returns
     * them.
     */
    int dayMinutes, weekMinutes, monthHours, monthMinutes, totalHours, totalMinutes, totalDays = 0, monthDays = 0, liveHours;

    //Reloads the summary once a database sync completes
    static void reloadAfterSync(Summary activity) {
        activity.refreshSummary();
    }

    /**
     * Hides the overlay that the sync menu item shows; refreshSummary calls this, so the overlay
     * closes once the sync-complete broadcast triggers a reload, and onPause also closes it.
     */
    private void hideOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }

    //Opens calendar for different day view
    private void onCalendarButtonClicked(View view) {
        showCalendarDialog();
    }

    /**
     * Touches TextViews, so it must run on the UI thread; loadAllStats posts it with runOnUiThread
     * after all fields are filled.
     */
    private void updateSummaryTexts() {
        dayDurationText.setText(utils.formatDuration(dayMinutes));
        weekDurationText.setText(utils.formatDuration(weekMinutes));
        // The days part appears only when non-zero: totalDays 0, totalHours 5 and totalMinutes 30
        // use the hours-and-minutes string with "5" and "30".
        if (totalDays > 0) {
            totalTimeText.setText(getString(StringIds.daysHoursMinutes, String.valueOf(totalDays), String.valueOf(totalHours), String.valueOf(totalMinutes)));
        } else {
            totalTimeText.setText(getString(StringIds.hoursMinutes, String.valueOf(totalHours), String.valueOf(totalMinutes)));
        }
        if (monthDays > 0) {
            monthTimeText.setText(getString(StringIds.daysHoursMinutes, String.valueOf(monthDays), String.valueOf(monthHours), String.valueOf(monthMinutes)));
        } else {
            monthTimeText.setText(getString(StringIds.hoursMinutes, String.valueOf(monthHours), String.valueOf(monthMinutes)));
        }
        updateDistanceUnits();
    }

    /**
     * Runs on the AsyncTask executor started by refreshSummary; each loader zeroes its own fields
     * before reading, so repeated refreshes do not stack earlier totals.
     */
    private void loadAllStats() {
        loadTodayStats();
        loadWeekStats();
        loadCurrentTotals();
        loadMonthTotals();
        // After the loaders, which reset the fields that the live time is added to.
        addLiveTripStats();
        // Views may only be changed on the UI thread, hence the post instead of a direct call from
        // this background thread.
        runOnUiThread(this::updateSummaryTexts);
    }

    /**
     * Runs on the UI thread after the fetch; an empty list leaves the calendar's current day
     * markers as they were, but the spinner is hidden either way.
     */
    private void applyCurrentMonthDays(CalendarView mCalendarView, ProgressBar calendarProgressBar) {
        if (calendarDays.size() > 0) {
            mCalendarView.setCalendarDays(calendarDays);
        }
        calendarProgressBar.setVisibility(View.GONE);
    }

    //Loads current month for each tracked day and add them to calendar
    private void fetchCurrentMonthDays(int month, int year, CalendarView mCalendarView, ProgressBar calendarProgressBar) {
        // Called on a background thread; month is 1 to 12 here because callers add one to
        // Calendar.MONTH.
        calendarDays = tripRepository.getStartDatesForMonth(month, year);
        runOnUiThread(() -> applyCurrentMonthDays(mCalendarView, calendarProgressBar));
    }

    private void applyPreviousMonthDays(CalendarView mCalendarView, ProgressBar calendarProgressBar) {
        if (calendarDays.size() > 0) {
            mCalendarView.setCalendarDays(calendarDays);
        }
        calendarProgressBar.setVisibility(View.GONE);
    }

    private void fetchPreviousMonthDays(int month, int year, CalendarView mCalendarView, ProgressBar calendarProgressBar) {
        calendarDays = tripRepository.getStartDatesForMonth(month, year);
        runOnUiThread(() -> applyPreviousMonthDays(mCalendarView, calendarProgressBar));
    }

    /**
     * Runs when the user pages back: it reads the newly shown page, converts Calendar's zero-based
     * month to 1 to 12 (March, MONTH 2, becomes 3), shows the spinner, and fetches that month off
     * the UI thread.
     */
    private void onPreviousMonthShown(ProgressBar calendarProgressBar, CalendarView mCalendarView) {
        calendarProgressBar.setVisibility(View.VISIBLE);
        GregorianCalendar gCal = (GregorianCalendar) mCalendarView.getCurrentPageDate();
        int month = gCal.get(Calendar.MONTH) + 1;
        int year = gCal.get(Calendar.YEAR);
        AsyncTask.execute(() -> fetchPreviousMonthDays(month, year, mCalendarView, calendarProgressBar));
    }

    private void applyNextMonthDays(CalendarView mCalendarView, ProgressBar calendarProgressBar) {
        if (calendarDays.size() > 0) {
            mCalendarView.setCalendarDays(calendarDays);
        }
        calendarProgressBar.setVisibility(View.GONE);
    }

    private void fetchNextMonthDays(int month, int year, CalendarView mCalendarView, ProgressBar calendarProgressBar) {
        calendarDays = tripRepository.getStartDatesForMonth(month, year);
        runOnUiThread(() -> applyNextMonthDays(mCalendarView, calendarProgressBar));
    }

    /**
     * Mirrors onPreviousMonthShown for a forward page change, with the same month conversion and
     * background fetch.
     */
    private void onNextMonthShown(ProgressBar calendarProgressBar, CalendarView mCalendarView) {
        calendarProgressBar.setVisibility(View.VISIBLE);
        GregorianCalendar gCal = (GregorianCalendar) mCalendarView.getCurrentPageDate();
        int month = gCal.get(Calendar.MONTH) + 1;
        int year = gCal.get(Calendar.YEAR);
        AsyncTask.execute(() -> fetchNextMonthDays(month, year, mCalendarView, calendarProgressBar));
    }

    /**
     * Builds an unpadded M/d/yyyy string from the tapped day, then parses and reformats it
     * zero-padded: the 7th of March becomes "3/7/" plus the year and then "03/07/" plus the year
     * for the "date" extra. "parsed_date" stays unpadded as year-month-day. On a parse failure
     * nothing opens.
     */
    private void openDayDetails(CalendarDay calendarDay) {
        DateFormat originalFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
        DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar rawDate = calendarDay.getCalendar();
        int year = rawDate.get(Calendar.YEAR);
        int month = rawDate.get(Calendar.MONTH) + 1;
        int day = rawDate.get(Calendar.DAY_OF_MONTH);
        String selectedDate = month + "/" + day + "/" + year;
        String parsedDate = year + "-" + month + "-" + day;
        try {
            Date date = originalFormat.parse(selectedDate);
            if (date != null) {
                String formattedDate = targetFormat.format(date);
                Intent dailySummary = new Intent(this, ShiftSummary.class);
                dailySummary.putExtra("date", formattedDate);
                dailySummary.putExtra("parsed_date", parsedDate);
                startActivity(dailySummary);
            }
        } catch (ParseException ignored) {
        }
    }

    private void updateDistanceUnits() {
        // Miles are shown only when the country is "US" and kilometres are not chosen; otherwise
        // each value is multiplied by 1.609, so 10.0 miles shows as "16.1". The default locale may
        // print a comma as the decimal separator.
        if (AppConfig.country.equals("US") && !AppConfig.showKm) {
            dayMilesText.setText(String.format(Locale.getDefault(), "%.1f", dayMiles));
            weekMilesText.setText(String.format(Locale.getDefault(), "%.1f", weekMiles));
            totalMilesText.setText(String.format(Locale.getDefault(), "%.1f", totalMiles));
            monthMilesText.setText(String.format(Locale.getDefault(), "%.1f", monthMiles));
        } else {
            // miles to kilometres, leaving the fields in miles for the next reload's texts
            dayMilesText.setText(String.format(Locale.getDefault(), "%.1f", dayMiles * 1.609));
            weekMilesText.setText(String.format(Locale.getDefault(), "%.1f", weekMiles * 1.609));
            totalMilesText.setText(String.format(Locale.getDefault(), "%.1f", totalMiles * 1.609));
            monthMilesText.setText(String.format(Locale.getDefault(), "%.1f", monthMiles * 1.609));
        }
    }

    /**
     * Shared entry point for onResume and the sync broadcast; the overlay is hidden immediately,
     * while the numbers change only when the background load posts its texts.
     */
    private void refreshSummary() {
        hideOverlay();
        AsyncTask.execute(this::loadAllStats);
    }

    /**
     * Reads the totals for the current year under the keys days, hours, minutes and distance. A
     * null object or a missing key throws and stops the reads, so values read before the failure
     * are kept: if "minutes" is missing, days and hours are set while minutes and miles stay zero.
     */
    private void loadCurrentTotals() {
        JSONObject allTimeStats = tripRepository.getYearTotals(utils.getCurrentYear());
        totalDays = 0;
        totalHours = 0;
        totalMinutes = 0;
        totalMiles = 0.0;
        try {
            totalDays += allTimeStats.getInt("days");
            totalHours += allTimeStats.getInt("hours");
            totalMinutes += allTimeStats.getInt("minutes");
            totalMiles += allTimeStats.getDouble("distance");
        } catch (Exception error) {
        }
    }

    /**
     * Counts the running online session only when the status is "ONLINE" and was last set today or
     * yesterday, so a session begun before midnight still counts. The day gets hours times 60 plus
     * minutes (2 h 15 m adds 135), while month and total get hours and minutes added to their
     * separate parts.
     */
    private void addLiveTripStats() {
        if (AppConfig.driverStatus.equals("ONLINE") && (AppConfig.lastStatusDate.equals(utils.getCurrentDay()) || AppConfig.lastStatusDate.equals(utils.getYesterdayDate()))) {
            liveHours += onlineTimer.getHours();
            dayMinutes += onlineTimer.getHours() * 60 + onlineTimer.getMinutes();
            totalHours += onlineTimer.getHours();
            totalMinutes += onlineTimer.getMinutes();
            monthHours += onlineTimer.getHours();
            monthMinutes += onlineTimer.getMinutes();
        }
    }

    /**
     * Keys are "miles" and "minutes"; if "miles" is missing the exception also skips "minutes",
     * leaving both at zero.
     */
    private void loadTodayStats() {
        JSONObject dailyTotals = tripRepository.getDaySummary(utils.getCurrentDay());
        dayMiles = 0.0;
        dayMinutes = 0;
        try {
            dayMiles += dailyTotals.getDouble("miles");
            dayMinutes += dailyTotals.getInt("minutes");
        } catch (Exception error) {
        }
    }

    /**
     * Month totals are requested with the current month and year. As with the other loaders,
     * failed reads leave zeros.
     */
    private void loadMonthTotals() {
        JSONObject monthTotals = tripRepository.getMonthTotals(utils.getCurrentMonth(), utils.getCurrentYear());
        monthDays = 0;
        monthHours = 0;
        monthMinutes = 0;
        monthMiles = 0.0;
        try {
            monthDays += monthTotals.getInt("days");
            monthHours += monthTotals.getInt("hours");
            monthMinutes += monthTotals.getInt("minutes");
            monthMiles += monthTotals.getDouble("distance");
        } catch (Exception error) {
        }
    }

    private void loadWeekStats() {
        weekMiles = 0.0;
        weekMinutes = 0;
        // The week is its first day, getWeekKey(), and the six days after it, summed day by day.
        SimpleDateFormat keyFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        try {
            // An unparsable week key leaves the week at zero and skips the per-day reads.
            day.setTime(keyFormat.parse(utils.getWeekKey()));
        } catch (ParseException error) {
            return;
        }
        // The loop update reads first and advances afterwards, so the seven reads cover the start
        // day and the six days after it; Calendar carries month ends over, so a start on the 29th
        // of a 30-day month continues with the 30th, then the 1st, 2nd, and so on.
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            // A day with no summary or a missing key throws inside the try, adds nothing, and the
            // loop moves on to the next day.
            JSONObject weeklyTotals = tripRepository.getDaySummary(keyFormat.format(day.getTime()));
            try {
                weekMiles += weeklyTotals.getDouble("miles");
                weekMinutes += weeklyTotals.getInt("minutes");
            } catch (Exception error) {
            }
        }
    }

    /**
     * Colours the bar and recolours the title by spanning the whole text with the foreground
     * colour; the up arrow is tinted the same colour with SRC_ATOP.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Progress");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.barBackground, null)));
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.barForeground, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(s);
            Drawable indicator = ResourcesCompat.getDrawable(getResources(), DrawableIds.homeIndicator, null);
            if (indicator != null) {
                indicator.setColorFilter(getResources().getColor(ColorIds.barForeground, null), android.graphics.PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(indicator);
            }
        }
    }

    /**
     * Clearing translucency and letting the window draw the bar background are required for
     * setStatusBarColor to take effect; any failure leaves the default bar.
     */
    private void setupStatusBar() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.barBackground));
        } catch (Exception error) {
        }
    }

    /**
     * Creates a new sheet on each tap; the progress bar, calendar and listeners belong only to
     * that instance.
     */
    private void showCalendarDialog() {
        BottomSheetDialog calendarSheet = new BottomSheetDialog(this, SheetStyles.bottomSheetTheme);
        View calendarView = LayoutInflater.from(getApplicationContext())
                .inflate(LayoutIds.calendarSheet, findViewById(ResourceIds.calendarSheetRoot));
        ProgressBar calendarProgressBar = calendarView.findViewById(ResourceIds.calendarProgress);
        CalendarView mCalendarView = calendarView.findViewById(ResourceIds.calendarView);
        try {
            Calendar nCalendar = Calendar.getInstance();
            // Sets the calendar to today, keeping the current time of day, so the first page shown
            // is the current month; a failure keeps the widget's default page.
            nCalendar.set(nCalendar.get(Calendar.YEAR), nCalendar.get(Calendar.MONTH), nCalendar.get(Calendar.DAY_OF_MONTH));
            mCalendarView.setDate(nCalendar);
        } catch (Exception error) {
        }
        Calendar gCal = Calendar.getInstance();
        int currentMonth = gCal.get(Calendar.MONTH) + 1;
        int currentYear = gCal.get(Calendar.YEAR);
        // The first page's dates load off the UI thread with a 1-to-12 month; the page and click
        // listeners are attached before the sheet is shown.
        AsyncTask.execute(() -> fetchCurrentMonthDays(currentMonth, currentYear, mCalendarView, calendarProgressBar));
        mCalendarView.setOnPreviousPageChangeListener(() -> onPreviousMonthShown(calendarProgressBar, mCalendarView));
        mCalendarView.setOnForwardPageChangeListener(() -> onNextMonthShown(calendarProgressBar, mCalendarView));
        mCalendarView.setOnCalendarDayClickListener(this::openDayDetails);
        calendarSheet.setContentView(calendarView);
        calendarSheet.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById; the timer and repository are
        // created here because refreshSummary in onResume runs after onCreate and needs both.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySummary);
        setupStatusBar();
        setupActionBar();
        onlineTimer = new OnlineTimer(this);
        tripRepository = new ServerRouteDatabase(this);
        headerLeftText = findViewById(ResourceIds.headerLeftText);
        dayDurationText = findViewById(ResourceIds.dayDurationText);
        dayMilesText = findViewById(ResourceIds.dayMilesText);
        dayLabelText = findViewById(ResourceIds.dayLabelText);
        headerRightText = findViewById(ResourceIds.headerRightText);
        weekDurationText = findViewById(ResourceIds.weekDurationText);
        weekMilesText = findViewById(ResourceIds.weekMilesText);
        weekLabelText = findViewById(ResourceIds.weekLabelText);
        welcomeText = findViewById(ResourceIds.welcomeText);
        totalTimeText = findViewById(ResourceIds.totalTimeText);
        totalMilesText = findViewById(ResourceIds.totalMilesText);
        totalLabelText = findViewById(ResourceIds.totalLabelText);
        subtitleText = findViewById(ResourceIds.subtitleText);
        monthTimeText = findViewById(ResourceIds.monthTimeText);
        monthMilesText = findViewById(ResourceIds.monthMilesText);
        monthLabelText = findViewById(ResourceIds.monthLabelText);
        headerLayout = findViewById(ResourceIds.headerLayout);
        dayCardLayout = findViewById(ResourceIds.dayCardLayout);
        weekCardLayout = findViewById(ResourceIds.weekCardLayout);
        totalCardLayout = findViewById(ResourceIds.totalCardLayout);
        monthCardLayout = findViewById(ResourceIds.monthCardLayout);
        progressOverlay = findViewById(ResourceIds.progressOverlay);
        Button calendarButton = findViewById(ResourceIds.calendarButton);
        calendarButton.setOnClickListener(this::onCalendarButtonClicked);
        String currentDay = utils.getCurrentDay();
        String yesterday = utils.getYesterdayDate();
        String firstName = utils.getFirstName();
        String currentYear = utils.getCurrentYear();
        welcomeText.setText(getString(StringIds.welcomeFormat, firstName));
        subtitleText.setText(getString(StringIds.subtitleFormat, currentYear));
        headerLeftText.setText(currentDay);
        headerRightText.setText(yesterday);
        // Called before any stats are read; the first load happens in onResume, not here.
        tripRepository.ensureTable();
        // Listens for local broadcasts with this action only; syncReceiver filters further by its
        // "Command" extra, and onDestroy removes the registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("Maxymo"));
        OnBackPressedCallback onB = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, onB);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.summaryMenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Failures while unregistering are ignored, so teardown goes on regardless.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Acts only on the command "database_sync_complete"; a null intent, missing extras, a missing
     * or null "Command" or any other command does nothing, and exceptions are swallowed.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("Command")) {
                    String command = bundle.getString("Command");
                    if (command == null) {
                        return;
                    }
                    if (command.equals("database_sync_complete")) {
                        reloadAfterSync(Summary.this);
                    }
                }
            } catch (Exception error) {
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == ResourceIds.syncItem) {
            // The overlay stays until refreshSummary runs, either after the sync-complete
            // broadcast or when the screen pauses.
            progressOverlay.setVisibility(View.VISIBLE);
            exporter.syncTripHistory(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideOverlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads all totals, which also picks up a live session that
        // has grown since the last load.
        refreshSummary();
    }
}
