/*
 * Robolectric tests of the progress screen, opened through the Dashboard's earnings entry after
 * shifts are stored with ShiftScreensTest's store helper and read back through its text helper.
 * Before each test a trial account is signed in and ShiftScreensTest's own setup runs.
 * openFromDashboard replays the intent the Dashboard records, then waits for the totals. The tests
 * cover the day, week, month and year buckets, live online minutes added to today, a calendar day
 * opening ShiftSummary, and the sync menu pulling uploaded trips back from the server.
 */
package com.tech.gm.pegasusdriver.calendar;

import static com.tech.gm.pegasusdriver.calendar.ShiftScreensTest.store;
import static com.tech.gm.pegasusdriver.calendar.ShiftScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.applandeo.materialcalendarview.CalendarView;
import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.activity.Dashboard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.ServerRouteDatabase;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** The progress screen: day, week, month and year totals, live online time, the calendar and sync. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest extends AppHarness {

    /**
     * Format of the date string stored with each shift and sent as the "date" extra; Locale.US
     * keeps the digits and order fixed whatever the device locale is.
     */
    final SimpleDateFormat key = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    String email;

    @Before
    public void reset() {
        // Kept so the sync test can ask the test server for the trips of this account.
        email = signInWithTrial();
        // Runs after sign-in, so the shift screens' setup applies to the signed-in account.
        new ShiftScreensTest().reset();
    }

    /** Opens the progress screen through the Dashboard's entry and waits for its totals. */
    static Summary openFromDashboard() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The click only records the started intent; Robolectric does not launch the next activity
        // itself.
        dashboard.findViewById(ResourceIds.dashboard_earnings).performClick();
        // Summary is built from that recorded intent, so it gets exactly the extras the Dashboard
        // put in.
        Summary summary = Robolectric.buildActivity(Summary.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The total time text is empty until the totals are filled, so polling on it means every
        // total is ready to read.
        await(() -> !text(summary, ResourceIds.totalTimeText).isEmpty());
        return summary;
    }

    @Test
    public void totalsCountEachStoredShiftInItsDayWeekMonthAndYear() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar weekStart = (Calendar) today.clone();
        while (weekStart.get(Calendar.DAY_OF_WEEK) != weekStart.getFirstDayOfWeek()) weekStart.add(Calendar.DAY_OF_MONTH, -1);
        Calendar[] days = new Calendar[7];
        // Every slot starts as a clone of today; the next lines move some of them to the edge
        // dates of each period.
        for (int i = 0; i < days.length; i++) days[i] = (Calendar) today.clone();
        days[1] = (Calendar) weekStart.clone();
        days[2] = (Calendar) weekStart.clone();
        days[2].add(Calendar.DAY_OF_MONTH, -1);
        days[3].set(Calendar.DAY_OF_MONTH, 1);
        // Day 0 of a month rolls back to the last day of the month before, and day 0 of the year
        // to the last day of the year before, so the shifts sit just outside the current month and
        // year.
        days[4].set(Calendar.DAY_OF_MONTH, 0);
        days[5].set(Calendar.DAY_OF_YEAR, 1);
        days[6].set(Calendar.DAY_OF_YEAR, 0);
        // The expected sums mirror the screen's buckets. For example, on Wednesday the 15th of a
        // month other than January, with a Sunday week start on the 12th, the day total is 1, the
        // week 1+2=3, the month 1+2+4+8=15 and the year 63 over 6 shifts.
        double dayMiles = 0, weekMiles = 0, monthMiles = 0, yearMiles = 0;
        int dayShifts = 0, yearShifts = 0;
        for (int i = 0; i < days.length; i++) {
            Calendar d = days[i];
            // Powers of two give each shift a different bit, so any sum shows exactly which shifts
            // were counted, even when several slots fall on the same date.
            int miles = 1 << i;
            // Each shift lasts 60 minutes, so a count of shifts is also its total in hours.
            store("s" + i, key.format(d.getTime()), String.valueOf(miles), 60, "1", "0", "0");
            boolean thisYear = d.get(Calendar.YEAR) == today.get(Calendar.YEAR);
            // Dates are compared by their formatted key rather than as Calendar objects, so slots
            // that land on today, such as a week start on today, count as today.
            if (key.format(d.getTime()).equals(key.format(today.getTime()))) {
                dayMiles += miles;
                dayShifts++;
            }
            // No slot is later than today, so "not before the week start" is the whole current
            // week.
            if (!d.before(weekStart)) weekMiles += miles;
            // The month has to match in the same year; last year's December never counts toward
            // this December.
            if (thisYear && d.get(Calendar.MONTH) == today.get(Calendar.MONTH)) monthMiles += miles;
            if (thisYear) {
                yearMiles += miles;
                yearShifts++;
            }
        }
        Summary summary = openFromDashboard();
        assertEquals(String.format(Locale.getDefault(), "%.1f", dayMiles), text(summary, ResourceIds.dayMilesText));
        // Today's minutes are padded to two digits, while the year total below shows them
        // unpadded.
        assertEquals(dayShifts + " h 00 min", text(summary, ResourceIds.dayDurationText));
        assertEquals(String.format(Locale.getDefault(), "%.1f", weekMiles), text(summary, ResourceIds.weekMilesText));
        assertEquals(String.format(Locale.getDefault(), "%.1f", monthMiles), text(summary, ResourceIds.monthMilesText));
        assertEquals(String.format(Locale.getDefault(), "%.1f", yearMiles), text(summary, ResourceIds.totalMilesText));
        assertEquals(yearShifts + " h 0 min", text(summary, ResourceIds.totalTimeText));
    }

    @Test
    public void liveOnlineTimeIsAddedToTodaysTime() throws Exception {
        store("1", key.format(new Date()), "5", 60, "1", "0", "0");
        // Dashboard's online switch, then 125 minutes online
        new com.tech.gm.pegasusdriver.utility.Functions().setOnlineStatus(Robolectric.buildActivity(Dashboard.class).setup().get(), true);
        // Moves the session start back 125 minutes; commit writes it at once, before Summary reads
        // it. Today then shows 60 stored plus 125 live minutes, or 185 minutes, which is 3 h 05
        // min.
        AppConfig.preferences.edit().putLong("StartTime", System.currentTimeMillis() - 125 * 60000L).commit();
        Summary summary = openFromDashboard();
        assertEquals("3 h 05 min", text(summary, ResourceIds.dayDurationText));
        // The month total adds the same live minutes but prints them without padding.
        assertEquals("3 h 5 min", text(summary, ResourceIds.monthTimeText));
    }

    @Test
    public void calendarDayOpensThatDaysSummary() throws Exception {
        store("1", key.format(new Date()), "5", 60, "1", "0", "0");
        Summary summary = openFromDashboard();
        summary.findViewById(ResourceIds.calendarButton).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(ResourceIds.calendarSheetRoot);
        // The progress view is hidden once the sheet has loaded its days, so clicking before that
        // could miss them.
        await(() -> sheet.findViewById(ResourceIds.calendarProgress).getVisibility() == View.GONE);
        CalendarView calendar = sheet.findViewById(ResourceIds.calendarView);
        // The calendar holds a grid for each month page; only the page on screen passes the
        // isShown check.
        GridView month = findGrid(calendar);
        for (int i = 0; i < month.getCount(); i++) {
            // Each grid item is a Date; the loop clicks the cell whose key matches today's.
            if (key.format((Date) month.getItemAtPosition(i)).equals(key.format(new Date()))) {
                month.performItemClick(month.getChildAt(i), i, i);
            }
        }
        Intent day = shadowOf(summary).getNextStartedActivity();
        assertEquals(ShiftSummary.class.getName(), day.getComponent().getClassName());
        // The day screen gets its date in the same MM/dd/yyyy key.
        assertEquals(key.format(new Date()), day.getStringExtra("date"));
    }

    /**
     * Depth-first search that returns the first GridView which is shown along with all its
     * ancestors, or null if there is none.
     */
    static GridView findGrid(View view) {
        if (view instanceof GridView && view.isShown()) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void syncBringsTheAccountsTripsFromTheServer() throws Exception {
        store("77", key.format(new Date()), "12.5", 60, "1", "0", "0");
        // lastUploadDate is set to today's key just before the upload runs.
        AppConfig.lastUploadDate = key.format(new Date());
        new app.tracking.AccountSync().uploadTrips(RuntimeEnvironment.getApplication());
        // Polls the test server until this account holds the one uploaded trip.
        await(() -> server.trips(email).size() == 1);
        // Clearing the local routes makes the screen start at 0.0, so a later 12.5 can only have
        // come from the sync.
        new ServerRouteDatabase(RuntimeEnvironment.getApplication()).clearRoutes();

        Summary summary = openFromDashboard();
        assertEquals("0.0", text(summary, ResourceIds.dayMilesText));
        shadowOf(summary).clickMenuItem(ResourceIds.syncItem);
        await(() -> "12.5".equals(text(summary, ResourceIds.dayMilesText)));
        // The overlay shown while syncing has to be gone once the new totals are on screen.
        assertEquals(View.GONE, summary.findViewById(ResourceIds.progressOverlay).getVisibility());
    }
}
