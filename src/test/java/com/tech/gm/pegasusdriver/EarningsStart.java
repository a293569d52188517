/*
 * Seeds the route database with three shifts, then walks the earnings screens in the order a user
 * would and captures each one. store writes rows dated relative to today through day, so the
 * screens always have data near the current date. start opens each screen with open, waits where a
 * screen loads asynchronously, and hands its root view to shot. shot idles the main looper, prints
 * the visible texts through StartApp.printTexts and writes a PNG named after the step. AppConfig
 * fields are static, so the user name, preferences, country and location are set before the
 * screens that read them are built.
 */
package com.tech.gm.pegasusdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.calendar.ShiftList;
import com.tech.gm.pegasusdriver.calendar.ShiftSummary;
import com.tech.gm.pegasusdriver.calendar.TripMap;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.database.ServerRouteDatabase;
import app.resources.ResourceIds;
import app.state.AppConfig;

/**
 * Start runner for the earnings screens (not part of the test run): stores shifts on several days
 * as GPS tracking stores them, then opens Dashboard's Earnings entry, its calendar, a day's summary
 * and add-shift sheet, the day's shift list and edit sheet and the trip map, printing each one's
 * texts and saving target/screenshots/Earnings-*.png. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EarningsStart extends AppHarness {

    /**
     * Shifts today's calendar date by offset days (negative goes back) and formats it as
     * month/day/year in the US locale. The same text serves as the stored shift date and as the
     * date extra of ShiftSummary.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
    }

    /**
     * Inserts one shift row starting at 09:15 local time on day(offset) and lasting the given
     * minutes. The duration text is whole hours, a colon and the leftover minutes, so 245 gives
     * "4:5" and 130 gives "2:10". The three values of rides, distances and earnings each go into
     * three fixed slots of the row, with zeros in the others.
     */
    static void store(String id, int offset, String miles, int minutes, String[] rides, String[] distances, String[] earnings) throws Exception {
        String date = day(offset);
        long start = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).parse(date + " 09:15").getTime();
        // The end time is start plus minutes times 60000 milliseconds; the L suffix makes that
        // product a long before it is added.
        new ServerRouteDatabase(RuntimeEnvironment.getApplication()).insertRoute(id, "", miles, (minutes / 60) + ":" + (minutes % 60),
                String.valueOf(start), String.valueOf(start + minutes * 60000L), "350 5th Ave, New York", "200 Park Ave, New York",
                date, date, "0", "24", "51", rides[0], rides[1], "0", rides[2], "0", "0", distances[0], distances[1], "0",
                distances[2], "0", "0", earnings[0], earnings[1], earnings[2], "0", "0", "0");
    }

    static void shot(String name, View root) throws Exception {
        // Runs any work posted to the main looper first, so the printed texts and the picture show
        // the screen after its pending updates.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        StartApp.printTexts(root);
        // The bitmap is as large as the laid-out root; the qualifiers in @Config fix a 360 by 720
        // dp window, so the size is not zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/Earnings-" + name + ".png");
        // Creates target/screenshots on the first shot, since the directory may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the activity through its full start-up lifecycle and makes it visible, so its
        // window has a laid-out decor view to draw.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    @Test
    public void start() throws Exception {
        signInWithTrial();
        AppConfig.userName = "Dana Driver";
        // Settings come from the same preferences file the app uses, and the country is written
        // both there and to the static field.
        AppConfig.preferences = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.settingsPreferencesName, 0);
        AppConfig.preferences.edit().putString("country", "US").commit();
        AppConfig.country = "US";
        // Stores three shifts: today, two days ago and twelve days ago, each with a different mix
        // across the three slot groups.
        store("1001", 0, "48.2", 245, new String[]{"6", "3", "0"}, new String[]{"31.5", "14.0", "0"}, new String[]{"96.40", "41.75", "0"});
        store("1002", -2, "22.9", 130, new String[]{"0", "0", "4"}, new String[]{"0", "0", "20.1"}, new String[]{"0", "0", "38.20"});
        store("1003", -12, "61.0", 300, new String[]{"9", "0", "0"}, new String[]{"55.0", "0", "0"}, new String[]{"140.00", "0", "0"});

        Dashboard dashboard = open(Dashboard.class, null);
        // Robolectric only queues the intent this click starts, so the Summary activity is then
        // built from that queued intent.
        dashboard.findViewById(ResourceIds.dashboard_earnings).performClick();
        Activity summary = open(com.tech.gm.pegasusdriver.calendar.Summary.class, shadowOf(dashboard).getNextStartedActivity());
        // The summary fills its totals asynchronously; the wait ends once the total time text has
        // any characters.
        await(() -> summary.findViewById(ResourceIds.totalTimeText) != null
                && ((android.widget.TextView) summary.findViewById(ResourceIds.totalTimeText)).length() > 0);
        shot("Summary", summary.getWindow().getDecorView());
        summary.findViewById(ResourceIds.calendarButton).performClick();
        // The calendar opens as a dialog, so the dialog's decor view is captured instead of the
        // activity's. The wait ends when its progress view is gone.
        View calendar = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        await(() -> calendar.findViewById(ResourceIds.calendarProgress).getVisibility() == View.GONE);
        shot("Calendar", calendar);

        // ShiftSummary is opened directly with today's date in the format store used, matching the
        // date of shift 1001.
        Activity shiftSummary = open(ShiftSummary.class, new Intent().putExtra("date", day(0)));
        shot("ShiftSummary", shiftSummary.getWindow().getDecorView());
        shiftSummary.findViewById(ResourceIds.iv_shift_edit).performClick();
        shot("AddShift", ShadowDialog.getLatestDialog().getWindow().getDecorView());

        shiftSummary.findViewById(ResourceIds.iv_shift_list).performClick();
        Activity list = open(ShiftList.class, shadowOf(shiftSummary).getNextStartedActivity());
        shot("ShiftList", list.getWindow().getDecorView());
        ListView rows = list.findViewById(ResourceIds.shiftListView);
        // Clicks the first row of the list, which opens the edit sheet captured next.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shot("EditShift", ShadowDialog.getLatestDialog().getWindow().getDecorView());

        Location here = new Location("start");
        here.setLatitude(40.7484);
        here.setLongitude(-73.9857);
        // TripMap gets the same point through AppConfig.location and through its start extras, all
        // passed as strings.
        AppConfig.location = here;
        Activity map = open(TripMap.class, new Intent().putExtra("startLat", "40.7484").putExtra("startLng", "-73.9857")
                .putExtra("endLat", "40.7536").putExtra("endLng", "-73.9766"));
        // Advances the main looper's clock by two seconds, so delayed work posted by the map
        // screen has run before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shot("TripMap", map.getWindow().getDecorView());
    }
}
