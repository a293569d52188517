/*
 * Tests the shift calendar screens by writing routes straight into ServerRouteDatabase with store,
 * then opening ShiftSummary for a date and reading its texts, visibilities and started intents.
 * Manual entry goes through the summary's edit dialog and the ShiftList sheet. signIn registers a
 * fresh account on the harness server so that uploads can be awaited through server.trips. The map
 * tests shadow Geocoder with KnownPlaces so the stored addresses resolve to fixed points, then
 * open TripMap and check that its markers lie inside the visible map.
 */
package com.tech.gm.pegasusdriver.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.PicassoProvider;
import com.tech.gm.pegasusdriver.AppHarness;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.ServerRouteDatabase;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** A day's summary, adding a shift by hand, the day's shift list and the trip map. */
@RunWith(RobolectricTestRunner.class)
public class ShiftScreensTest extends AppHarness {

    /**
     * Counts the accounts signIn creates so that every registration uses a new email; being
     * static, it keeps rising across tests in one run.
     */
    static int accounts;

    @Before
    public void reset() {
        // Rebinds AppConfig.preferences to the main settings file before any test writes to it.
        AppConfig.preferences = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.settingsPreferencesName, 0);
        // As Login stores it; the shift screens show miles in the US.
        AppConfig.preferences.edit().putString("country", "US").commit();
        // Mirrors the stored country in AppConfig and turns km off, so distances are expected in
        // mi; an OFFLINE status is also set before each test.
        AppConfig.country = "US";
        AppConfig.showKm = false;
        AppConfig.driverStatus = "OFFLINE";
    }

    /** A date offsetDays from today, MM/dd/yyyy. */
    static String day(int offsetDays) {
        // Uses the default time zone, and adding days rolls month and year over, e.g. -1 from
        // 03/01/2023 gives 02/28/2023.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
    }

    /** Stores a shift from 10:00 for the given minutes, with Lyft's trips, miles and earnings. */
    static void store(String id, String date, String miles, int minutes, String trips, String lyftMiles, String lyftEarnings) throws Exception {
        // Parsed in the default time zone, so the shift starts at 10:00 local on that date.
        long start = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).parse(date + " 10:00").getTime();
        // The duration is hours:minutes without padding, e.g. 60 gives 1:0 and 150 gives 2:30. The
        // end uses 60000L so minutes * 60000 is computed as a long and cannot overflow int. trips,
        // lyftMiles and lyftEarnings fill the columns that the lyft_layout row totals.
        new ServerRouteDatabase(RuntimeEnvironment.getApplication()).insertRoute(id, "", miles, (minutes / 60) + ":" + (minutes % 60),
                String.valueOf(start), String.valueOf(start + minutes * 60000L), "1 Main St", "9 Oak Ave", date, date,
                "0", "30", "50", "0", trips, "0", "0", "0", "0", "0", lyftMiles, "0", "0", "0", "0",
                "0", lyftEarnings, "0", "0", "0", "0");
    }

    /** A new account on the server stand-in, signed in on the device. */
    static String signIn() throws Exception {
        // Pre-increments, so the counter in an email is never 0 and never repeats within a run.
        String email = "earner" + (++accounts) + "@example.com";
        // Registration must succeed here, before any later wait on server.trips depends on the
        // account.
        assertTrue(new JSONObject(post("command", "register", "name", "Dana Driver", "password", "pw", "email", email)).getBoolean("success"));
        // Both the live field and the stored value carry the email, so code reading either one
        // sees this account.
        AppConfig.userEmail = email;
        AppConfig.preferences.edit().putString("userEmail", email).commit();
        return email;
    }

    static ShiftSummary openDay(String date) {
        // The date extra selects the day, and setup takes the activity through create, start and
        // resume.
        return Robolectric.buildActivity(ShiftSummary.class, new Intent().putExtra("date", date)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every TextView under view, depth first in child order, so a whole
     * service row can be compared at once.
     */
    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /**
     * Goes through TextView so it also works for the EditText fields in the dialogs.
     */
    static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    @Test
    public void daySummaryTotalsTheDaysShiftsUnderTheirService() throws Exception {
        store("1", "03/14/2023", "20", 60, "2", "12.5", "30.25");
        store("2", "03/14/2023", "30", 60, "1", "7.5", "10");
        ShiftSummary summary = openDay("03/14/2023");

        // 03/14/2023 was a Tuesday, and the header spells out weekday, month, day and year.
        assertEquals("Tuesday Mar 14 2023", text(summary, ResourceIds.iv_shift_header_date));
        // Both shifts are summed: lyftEarnings 30.25 + 10 = $40.25, miles 20 + 30 = 50.0, two
        // 60-minute shifts give 2 h 00 min, and the first shift's start address is shown.
        assertEquals("$40.25", text(summary, ResourceIds.iv_shift_earning_txt));
        assertEquals("50.0 mi", text(summary, ResourceIds.iv_shift_distance));
        assertEquals("2 h 00 min", text(summary, ResourceIds.iv_shift_duration));
        assertEquals("1 Main St", text(summary, ResourceIds.iv_start_text));
        // The Lyft row shows Lyft's numbers; services with nothing that day are hidden.
        List<String> lyftRow = texts(summary.findViewById(ResourceIds.lyft_layout), new ArrayList<>());
        // Trips 2 + 1 = 3 and lyftMiles 12.5 + 7.5 = 20.0.
        assertEquals(List.of("Lyft", "3 trips", "20.0 mi", "$40.25"), lyftRow);
        assertEquals(View.GONE, summary.findViewById(ResourceIds.uber_layout).getVisibility());
        assertEquals(View.GONE, summary.findViewById(ResourceIds.ola_layout).getVisibility());

        // The shift list is opened for the same date, passed on as the date extra.
        summary.findViewById(ResourceIds.iv_shift_list).performClick();
        Intent list = shadowOf(summary).getNextStartedActivity();
        assertEquals(ShiftList.class.getName(), list.getComponent().getClassName());
        assertEquals("03/14/2023", list.getStringExtra("date"));
    }

    @Test
    public void deductionRateFollowsTheYearAndAnEmptyDayShowsNothing() throws Exception {
        // Each shift covers 100 miles, so the expected deduction is 100 times the per-mile rate
        // for its date: 0.585 on 06/30/2022 but 0.625 from 07/01/2022, while the 2025 date gives
        // $0.00.
        String[][] rates = {{"05/01/2021", "$56.00"}, {"06/30/2022", "$58.50"}, {"07/01/2022", "$62.50"},
                {"02/02/2023", "$65.50"}, {"02/02/2024", "$67.00"}, {"02/02/2025", "$0.00"}};
        for (String[] rate : rates) {
            // The date doubles as the route id, so each stored row is distinct.
            store(rate[0], rate[0], "100", 60, "1", "100", "80");
            // The date is the assertion message, so a failure names the row.
            assertEquals(rate[0], "\u2022 Est. deduction " + rate[1], text(openDay(rate[0]), ResourceIds.review_deductions));
        }

        // A day with no routes: zero earnings, no service rows, no deductions and an invisible map
        // area.
        ShiftSummary empty = openDay("01/01/2020");
        assertEquals("$0.00", text(empty, ResourceIds.iv_shift_earning_txt));
        assertEquals(View.GONE, empty.findViewById(ResourceIds.lyft_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(ResourceIds.iv_deductions_holder).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(ResourceIds.map_sscrollview).getVisibility());
    }

    @Test
    public void shiftAddedByHandIsListedEditedAndDeleted() throws Exception {
        // A fresh account, so server.trips(email) sees only this test's uploads.
        String email = signIn();
        // A comma locale: the amounts are still stored so that the summary can read them back.
        Locale locale = Locale.getDefault();
        // Restored in finally so the comma locale cannot leak into other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Today with nothing stored, so the uber_layout row starts hidden.
            ShiftSummary summary = openDay(day(0));
            assertEquals(View.GONE, summary.findViewById(ResourceIds.uber_layout).getVisibility());
            summary.findViewById(ResourceIds.iv_shift_edit).performClick();
            View sheet = ShadowDialog.getLatestDialog().findViewById(ResourceIds.shift_edit_container);
            type(sheet, ResourceIds.iv_shift_start_time, "09:00 AM");
            type(sheet, ResourceIds.iv_shift_end_time, "11:30 AM");
            type(sheet, ResourceIds.iv_shift_start_address, "1 Main St");
            type(sheet, ResourceIds.iv_shift_end_address, "9 Oak Ave");
            type(sheet, ResourceIds.iv_shift_duration_hours, "2");
            type(sheet, ResourceIds.iv_shift_duration_minutes, "30");
            // The earnings shown after saving follow the 55.5 typed into iv_card_tips, not this
            // 42.5.
            type(sheet, ResourceIds.iv_edit_earnings_total, "42.5");
            type(sheet, ResourceIds.iv_uber_trip, "3");
            type(sheet, ResourceIds.iv_total_tip, "3.46");
            type(sheet, ResourceIds.iv_card_tips, "55.5");
            sheet.findViewById(ResourceIds.iv_save_shift_edit).performClick();

            // Saving refreshes the open summary in place, with no new activity started.
            assertEquals("$55.50", text(summary, ResourceIds.iv_shift_earning_txt));
            // The day had no trips; its refresh now shows the rows that have some.
            assertEquals(View.VISIBLE, summary.findViewById(ResourceIds.uber_layout).getVisibility());
            assertEquals(View.VISIBLE, summary.findViewById(ResourceIds.iv_deductions_holder).getVisibility());
            // The row's mileage is the 3.46 typed into iv_total_tip rounded to one decimal with
            // the locale's comma, while the uploaded uber_miles keeps a dot.
            assertEquals(List.of("Uber", "3 trips", "3,5 mi", "$55.50"), texts(summary.findViewById(ResourceIds.uber_layout), new ArrayList<>()));
            assertEquals("2 h 30 min", text(summary, ResourceIds.iv_shift_duration));
            // The upload is asynchronous, so the wait ends once exactly one trip is on the server.
            await(() -> server.trips(email).size() == 1);
            assertEquals("3.5", server.trips(email).get(0).get("uber_miles"));

            summary.findViewById(ResourceIds.iv_shift_list).performClick();
            // ShiftList is built from the intent the summary started, so it gets the same date.
            ShiftList list = Robolectric.buildActivity(ShiftList.class, shadowOf(summary).getNextStartedActivity()).setup().get();
            ListView rows = list.findViewById(ResourceIds.shiftListView);
            assertEquals(1, rows.getAdapter().getCount());
            View row = rows.getAdapter().getView(0, null, rows);
            assertEquals("1 Main St", ((TextView) row.findViewById(ResourceIds.tripRowTitle)).getText().toString());

            rows.performItemClick(row, 0, 0);
            View edit = ShadowDialog.getLatestDialog().findViewById(ResourceIds.sheetContainer);
            // The edit sheet loads the stored 2:30 duration with a zero-padded hour.
            assertEquals("02", ((EditText) edit.findViewById(ResourceIds.amHourInput)).getText().toString());
            // Typing 60 here is expected to turn the server's uber_earnings into 60.0, so the wait
            // is for that value and not just for the count.
            type(edit, ResourceIds.dMilesInput, "60");
            edit.findViewById(ResourceIds.saveButton).performClick();
            await(() -> server.trips(email).size() == 1 && "60.0".equals(server.trips(email).get(0).get("uber_earnings")));
            Map<String, String> stored = server.trips(email).get(0);
            // Fields the edit left alone keep their values: online time 02:30 and miles 3.5.
            assertEquals("02:30", stored.get("online_time"));
            assertEquals("3.5", stored.get("uber_miles"));

            // The same row view is reused; the click reopens the sheet for the one stored shift.
            rows.performItemClick(row, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(ResourceIds.deleteButton).performClick();
            // The adapter drops the row at once, and the server deletion is awaited separately.
            assertEquals(0, rows.getAdapter().getCount());
            await(() -> server.trips(email).isEmpty());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aLoneDotInAnAmountOrMileageIsRefusedWithAMessage() throws Exception {
        ShiftSummary summary = openDay("03/14/2023");
        summary.findViewById(ResourceIds.iv_shift_edit).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(ResourceIds.shift_edit_container);
        type(sheet, ResourceIds.iv_shift_start_time, "09:00 AM");
        type(sheet, ResourceIds.iv_shift_end_time, "11:30 AM");
        // A lone dot is no number: the save is refused with a toast, the dialog stays open and
        // nothing is stored for the day.
        type(sheet, ResourceIds.iv_edit_earnings_total, ".");
        sheet.findViewById(ResourceIds.iv_save_shift_edit).performClick();
        assertEquals("Please enter numbers only", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ServerRouteDatabase db = new ServerRouteDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.getRoutesForDate("03/14/2023").isEmpty());

        store("1", "03/14/2023", "20", 60, "2", "12.5", "30.25");
        // A snapshot of the stored route from before the refused edit, compared afterwards to show
        // nothing changed.
        Object before = db.getRoutesForDate("03/14/2023").get(0);
        ShiftList list = Robolectric.buildActivity(ShiftList.class, new Intent().putExtra("date", "03/14/2023")).setup().get();
        ListView rows = list.findViewById(ResourceIds.shiftListView);
        // A fresh row view for position 0 is enough to open the edit sheet.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        View edit = ShadowDialog.getLatestDialog().findViewById(ResourceIds.sheetContainer);
        type(edit, ResourceIds.dMilesInput, ".");
        edit.findViewById(ResourceIds.saveButton).performClick();
        assertEquals("Please enter numbers only", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(before), db.getRoutesForDate("03/14/2023"));
    }

    /** A geocoder that knows the two addresses the stored shifts use. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        /**
         * Robolectric runs this in place of Geocoder.getFromLocationName in tests that list
         * KnownPlaces. Any name starting with 1 Main maps to 40.71, -74.01 and every other name to
         * 40.76, -73.98, always as a single result whatever max is.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address found = new Address(Locale.US);
            found.setLatitude(name.startsWith("1 Main") ? 40.71 : 40.76);
            found.setLongitude(name.startsWith("1 Main") ? -74.01 : -73.98);
            return List.of(found);
        }
    }

    @Test
    @Config(shadows = KnownPlaces.class)
    public void shiftsMapOpensTheTripMapWithItsStartAndEnd() throws Exception {
        // Registers Picasso's content provider, which Picasso uses to obtain its context, before
        // any screen loads images through it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Location here = new Location("test");
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        // Gives the camera a device location to use, unlike the last test, which runs without one.
        AppConfig.location = here;
        store("1", "03/14/2023", "20", 60, "2", "12.5", "30.25");
        ShiftSummary summary = openDay("03/14/2023");
        // The end map's click listener is not there right after setup, so the test waits for it
        // before clicking.
        await(() -> summary.findViewById(ResourceIds.endMap).hasOnClickListeners());
        summary.findViewById(ResourceIds.endMap).performClick();

        // visible() attaches the window so the map fragment's view gets a real size, which the
        // projection check at the end needs.
        TripMap map = Robolectric.buildActivity(TripMap.class, shadowOf(summary).getNextStartedActivity()).setup().visible().get();
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(ResourceIds.mapFragment)).getMapAsync(m -> shown[0] = m);
        // Waits until the camera has reached zoom 12.
        await(() -> shown[0] != null && shown[0].getCameraPosition().zoom == 12f);
        // The markers come a second after the camera reaches the device's location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, shown[0].getMarkers().size());
        // The first marker is the start, at the latitude geocoded for 1 Main St, and the second
        // has the longitude KnownPlaces gives every other address.
        assertEquals("Start", shown[0].getMarkers().get(0).getTitle());
        assertEquals(40.71, shown[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-73.98, shown[0].getMarkers().get(1).getPosition().longitude, 1e-9);
        assertOnScreen(shown[0], map.getSupportFragmentManager().findFragmentById(ResourceIds.mapFragment).getView());
    }

    /** Both route markers lie inside the map's view. */
    static void assertOnScreen(GoogleMap map, View view) {
        // Screen point (0,0) is the top-left corner, so it maps to the north-west, and (width,
        // height) maps to the south-east. The comparisons are strict, so a marker exactly on an
        // edge fails, and they assume the view doesn't cross the antimeridian.
        LatLng northWest = map.getProjection().fromScreenLocation(new Point(0, 0));
        LatLng southEast = map.getProjection().fromScreenLocation(new Point(view.getWidth(), view.getHeight()));
        for (Marker marker : map.getMarkers()) {
            LatLng at = marker.getPosition();
            assertTrue(at.latitude < northWest.latitude && at.latitude > southEast.latitude);
            assertTrue(at.longitude > northWest.longitude && at.longitude < southEast.longitude);
        }
    }

    @Test
    public void tripMapShowsBothEndsOfALongTripWithoutADeviceLocation() {
        // With no device location, the map has only the trip's own two ends to fit.
        AppConfig.location = null;
        // The coordinates are passed as strings, and the two ends lie 0.25 degrees apart in both
        // latitude and longitude.
        TripMap map = Robolectric.buildActivity(TripMap.class, new Intent().putExtra("startLat", "40.60").putExtra("startLng", "-74.10")
                .putExtra("endLat", "40.85").putExtra("endLng", "-73.85")).setup().visible().get();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(ResourceIds.mapFragment);
        GoogleMap[] shown = new GoogleMap[1];
        fragment.getMapAsync(m -> shown[0] = m);
        await(() -> shown[0] != null);
        // Two seconds of main-looper time let the delayed markers appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, shown[0].getMarkers().size());
        assertOnScreen(shown[0], fragment.getView());
    }
}
