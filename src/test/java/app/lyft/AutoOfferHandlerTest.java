package app.lyft;

import static com.tech.gm.pegasusdriver.PlatformScreens.click;
import static com.tech.gm.pegasusdriver.PlatformScreens.dialog;
import static com.tech.gm.pegasusdriver.PlatformScreens.enter;
import static com.tech.gm.pegasusdriver.PlatformScreens.open;
import static com.tech.gm.pegasusdriver.PlatformScreens.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.PlatformScreens;
import com.tech.gm.pegasusdriver.lyft.LyftFilters;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import app.database.RequestHistoryDb;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;

/** The Lyft auto accept and auto decline rules, on the settings LyftFilters writes. */
@RunWith(RobolectricTestRunner.class)
public class AutoOfferHandlerTest extends AppHarness {

    final Context app = RuntimeEnvironment.getApplication();
    long nextTrip = 1;
    RequestHistoryDb history;
    String reason;

    /** A good offer: 5 min to pickup 2 mi away, a 20 min trip of 10 mi, $30, surge 2, rating 4.9. */
    static final class Offer {
        String type = "LYFT";
        double rating = 4.9, surge = 2, pay = 30, dropOff = 10, pickUp = 2;
        int ttp = 5, trip = 20;
        boolean split, multi;
    }

    @Before
    public void freshSettings() {
        AutoOfferHandler.offerLog = null;
        AutoOfferHandler.zoneStore = null;
        restart();
        history = new RequestHistoryDb(app);
        AppConfig.uberState = "OFFLINE";
        AppConfig.grubhubState = "OFFLINE";
        AppConfig.appState = "";
        AppConfig.concurrentOfferSeen = false;
        AppConfig.autoAcceptBlocked = false;
        AppConfig.autoDeclinePaused = false;
        AppConfig.pickupLatitude = 0;
        AppConfig.dropoffLatitude = 0;
    }

    /** Stores settings under LyftFilters' keys, then loads them as the app does. */
    void set(Object... keysAndValues) {
        final SharedPreferences.Editor editor = AppConfig.secondaryPreferences.edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            final String key = (String) keysAndValues[i];
            final Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else editor.putString(key, String.valueOf(value));
        }
        editor.commit();
        restart();
    }

    /** The reason the offer's history row carries after the handler has run. */
    String row(long trip) {
        final JSONArray rows = history.getAllRequestsJson();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("key_index").equals(String.valueOf(trip))) {
                return rows.optJSONObject(i).optString("key_reason");
            }
        }
        throw new AssertionError("no row " + trip);
    }

    long seen() {
        final long trip = nextTrip++;
        history.insertRequest("", String.valueOf(trip), "lyft", "LYFT", "5", "4.9", "0", "", "2", "10", "", "", "20", "30", "false", "false");
        return trip;
    }

    boolean accept(Offer o) {
        final long trip = seen();
        final boolean accepted = AutoOfferHandler.autoAccept(trip, o.type, o.rating, o.ttp, o.trip, o.surge, o.pay, 0, o.split, o.multi, o.dropOff, o.pickUp, app);
        reason = row(trip);
        return accepted;
    }

    boolean decline(Offer o) {
        final long trip = seen();
        final boolean declined = AutoOfferHandler.autoDecline(trip, o.type, o.rating, o.ttp, o.trip, o.surge, o.pay, 0, o.split, o.multi, o.dropOff, o.pickUp, app);
        reason = row(trip);
        return declined;
    }

    static Offer offer() {
        return new Offer();
    }

    @Test
    public void offersAreAcceptedOrDeclinedByTheValuesSetOnLyftFilters() {
        final LyftFilters screen = open(LyftFilters.class, null);
        click(screen, ResourceIds.standardRow);
        final Dialog sheet = dialog();
        ((SwitchCompat) sheet.findViewById(ResourceIds.vehicleEnabledSwitch)).setChecked(true);
        ((SwitchCompat) sheet.findViewById(ResourceIds.autoAcceptSwitch)).setChecked(true);
        ((SwitchCompat) sheet.findViewById(ResourceIds.autoDeclineSwitch)).setChecked(true);
        sheet.findViewById(ResourceIds.upfrontEarningsRow).performClick();
        enter(ResourceIds.valueInput, ResourceIds.saveButton, "20");
        sheet.findViewById(ResourceIds.autoDeclineUpfrontRow).performClick();
        enter(ResourceIds.valueInput, ResourceIds.saveButton, "10");
        restart();

        final Offer good = offer();
        good.pay = 25;
        assertTrue(accept(good));
        assertEquals("(Auto) Offer has been auto accepted", reason);
        assertFalse(decline(good));

        final Offer low = offer();
        low.pay = 15;
        assertFalse(accept(low));
        assertEquals("Offer was not accepted because $15.00 is less than your required minimum payout of $20.00", reason);
        assertFalse(decline(low));

        low.pay = 5;
        assertTrue(decline(low));
        assertEquals("(AD) Offer was declined because $5.00 is less than your required minimum payout of $10.00", reason);
    }

    @Test
    public void eachFilterRefusesAndDeclinesOnlyTheOfferPastIt() {
        // Key suffix, its value, the change that takes a good offer past it, words of the reason.
        final Object[][] filters = {
                {"_MIN_PER_HOUR", "60", (Consumer<Offer>) o -> o.pay = 20, "per hour rate"},
                {"_MIN_PER_MILE", "2", (Consumer<Offer>) o -> o.pay = 20, "per mile rate"},
                {"_MAX_TIME_ALLOWED", 30, (Consumer<Offer>) o -> o.trip = 30, "time allowed of 30"},
                {"_PICKUP_TIME", 8, (Consumer<Offer>) o -> o.ttp = 10, "pickup is greater than your set filter of 8"},
                {"_MIN_TRAVEL_TIME", 15, (Consumer<Offer>) o -> o.trip = 10, "required time of 15"},
                {"_MAX_DISTANCE_TO_PICKUP", "3", (Consumer<Offer>) o -> o.pickUp = 5, "to pickup is greater than your set filter of 3.0 miles"},
                {"_MAX_DISTANCE_ALLOWED", "15", (Consumer<Offer>) o -> o.dropOff = 14, "total distance is greater"},
                {"_MAX_DISTANCE_TO_DROP_OFF", "12", (Consumer<Offer>) o -> o.dropOff = 13, "drop-off is greater"},
                {"_MIN_RATING", "4.7", (Consumer<Offer>) o -> o.rating = 4.5, "4.5 is less than your minimum required passenger rating of 4.7"},
                {"_MIN_SURGE_AMOUNT", "1.5", (Consumer<Offer>) o -> o.surge = 1, "surge amount $1.00 is less"}};
        for (String rule : new String[]{"", "_AUTO_DECLINE"}) {
            for (Object[] filter : filters) {
                AppConfig.secondaryPreferences.edit().clear().commit();
                set("LYFT_ENABLED", true, "LYFT_AUTO_ACCEPT_ENABLED", true, "LYFT_AUTO_DECLINE_ENABLED", true, "LYFT" + rule + filter[0], filter[1]);
                final Offer past = offer();
                ((Consumer<Offer>) filter[2]).accept(past);
                final String what = rule + filter[0];
                if (rule.isEmpty()) {
                    assertTrue(what, accept(offer()));
                    assertFalse(what, accept(past));
                    assertTrue(what + ": " + reason, reason.startsWith("Offer was") && reason.contains((String) filter[3]));
                } else {
                    assertFalse(what, decline(offer()));
                    assertTrue(what, decline(past));
                    assertTrue(what + ": " + reason, reason.startsWith("(AD) Offer was declined") && reason.contains((String) filter[3]));
                }
            }
        }
    }

    @Test
    public void longTripsAndMultipleStopsFollowTheirSettings() {
        set("LYFT_PREF_ENABLED", true, "LYFT_PREF_AUTO_ACCEPT_ENABLED", true, "LYFT_PREF_AUTO_DECLINE_ENABLED", true, "LYFT_PREF_LONG_TRIPS", "ONLY");
        final Offer o = offer();
        o.type = "PREFERRED";
        assertFalse(accept(o));
        assertEquals(app.getString(StringIds.splitRequired), reason);
        assertTrue(decline(o));
        o.split = true;
        assertTrue(accept(o));

        set("LYFT_PREF_LONG_TRIPS", "OFF");
        assertFalse(accept(o));
        assertEquals(app.getString(StringIds.splitNotAllowed), reason);
        assertFalse(decline(o));

        o.split = false;
        o.multi = true;
        assertFalse(accept(o));
        assertEquals("Offer was not accepted because it has multiple stops ", reason);
        set("LYFT_ACCEPT_MULTIPLE_STOPS", true);
        assertTrue(accept(o));
        set("LYFT_DECLINE_MULTIPLE_STOPS", true);
        assertFalse(accept(o));
        assertTrue(decline(o));
        assertEquals("(AD) Offer was declined because it has multiple stops", reason);
    }

    @Test
    public void zonesDrawnOnTheMapRefuseAndDeclineOffersInsideThem() {
        // LyftFilters opens the map with the Lux Black prefix; offers of type BLACK use those zones.
        final LatLng inside = PlatformScreens.drawZone(PlatformScreens.openZones("LYFT_LUX_BLACK"));
        set("LYFT_LUX_BLACK_ENABLED", true, "LYFT_LUX_BLACK_AUTO_ACCEPT_ENABLED", true, "LYFT_LUX_BLACK_AUTO_DECLINE_ENABLED", true);
        final Offer o = offer();
        o.type = "BLACK";
        AppConfig.pickupLatitude = inside.latitude;
        AppConfig.pickupLongitude = inside.longitude;
        assertFalse(accept(o));
        assertEquals("Offer was declined because pickup location is inside of a set zone", reason);
        assertTrue(decline(o));
        assertEquals("(AD) Offer was declined due to pickup location is inside of a set zone", reason);

        AppConfig.pickupLongitude = inside.longitude + 1;
        assertTrue(accept(o));
        assertFalse(decline(o));
    }

    @Test
    public void theOverrideKeepsWellPaidOffersFromBeingDeclined() {
        set("LYFT_XL_ENABLED", true, "LYFT_XL_AUTO_DECLINE_ENABLED", true, "LYFT_XL_AUTO_DECLINE_MIN_PER_MILE", "3",
                "LYFT_XL_DECLINE_OVERRIDE_AMOUNT", "25");
        final Offer o = offer();
        o.type = "XL";
        assertFalse(decline(o));
        assertEquals("Offer was not declined because $30.00 is greater than your override amount of $25.00", reason);
        o.pay = 25;
        assertTrue(decline(o));
    }

    @Test
    public void blockersStopAutoAcceptAndAPauseStopsAutoDecline() {
        final Offer o = offer();
        assertFalse(accept(o));
        assertEquals("Offer was not accepted because auto accept is not enabled for this service type", reason);

        set("LYFT_ENABLED", true, "LYFT_AUTO_ACCEPT_ENABLED", true, "LYFT_AUTO_DECLINE_ENABLED", true, "LYFT_AUTO_DECLINE_MIN_RATING", "4.8");
        AppConfig.uberState = "ON_RIDE";
        assertFalse(accept(o));
        assertEquals("This offer was not accepted because Uber is already on a trip", reason);
        AppConfig.uberState = "OFFLINE";
        AppConfig.concurrentOfferSeen = true;
        assertFalse(accept(o));
        assertTrue(reason.contains("has seen trip request at the same time"));
        AppConfig.concurrentOfferSeen = false;
        AppConfig.autoAcceptBlocked = true;
        assertFalse(accept(o));
        assertEquals(app.getString(StringIds.acceptBlocked), reason);
        AppConfig.autoAcceptBlocked = false;
        AppConfig.appState = "PAUSED";
        assertFalse(accept(o));
        assertTrue(reason.endsWith("has been paused"));
        AppConfig.appState = "";
        assertTrue(accept(o));

        o.rating = 4.5;
        AppConfig.autoDeclinePaused = true;
        assertFalse(decline(o));
        assertEquals("", reason);
        AppConfig.autoDeclinePaused = false;
        assertTrue(decline(o));
    }
}
