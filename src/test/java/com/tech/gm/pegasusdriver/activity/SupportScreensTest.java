/*
 * Checks four screens against data each test puts in place first. Request rows are written through
 * RequestHistoryDb before RequestHistory opens, enabled accessibility services are set in
 * Settings.Secure before WarningScreen, news goes to the harness server before Notifications, and
 * a "command" extra is given to FAQ. Results are read from views, started intents and the main
 * shared preferences, after PlatformScreens.restart has run for every test.
 */
package com.tech.gm.pegasusdriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.PlatformScreens;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.support.FAQ;
import com.tech.gm.pegasusdriver.support.Notifications;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.RequestHistoryDb;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** Request history, the accessibility warning, the news list and the FAQ texts. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest extends AppHarness {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void settings() {
        PlatformScreens.restart();
    }

    /**
     * Reads a TextView by id under any root, used both for decor views and for adapter rows.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsOffersWithTheirReasonsAveragesCountedRowsAndClears() {
        final RequestHistoryDb db = new RequestHistoryDb(app);
        // The list shows rows newest first, so index 2 below is this declined request and index 1
        // the auto-accepted one.
        db.insertRequest("", "101", "uber", "UBERX", "5", "4.9", "0.0",
                "(AD) Offer was declined because $12.00 is less than your required minimum payout of $15.00",
                "1.0", "4.0", "", "", "15", "12.00", "false", "false");
        db.insertRequest("", "102", "lyft", "LYFT", "10", "4.8", "0.0", "(Auto) Offer has been auto accepted",
                "2.0", "8.0", "", "", "20", "20.00", "false", "false");
        db.insertRequest("", "103", "lyft", "LYFT", "3", "5.0", "0.0", "", "0", "0", "", "", "7", "50.00", "false", "false");
        final RequestHistory history = Robolectric.buildActivity(RequestHistory.class).setup().get();

        // The expected averages match the first two rows alone. Offers give (12 + 20) / 2 = $16.
        // Per hour, 12 over 5 + 15 minutes is $36 and 20 over 10 + 20 is $40, averaging $38. Per
        // mile, 12 over 1.0 + 4.0 is 2.40 and 20 over 2.0 + 8.0 is 2.00, averaging $2.20. The
        // third row's $50.00 doesn't enter them.
        assertEquals("$16.00", text(history.getWindow().getDecorView(), R.id.avg_offer));
        assertEquals("$38.00", text(history.getWindow().getDecorView(), R.id.avg_hour));
        assertEquals("$2.20", text(history.getWindow().getDecorView(), R.id.avg_mile));
        final ListView list = history.findViewById(R.id.history_list);
        assertEquals(3, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row.
        final View declined = list.getAdapter().getView(2, null, list);
        assertTrue(text(declined, ResourceIds.historyReason).startsWith("(AD) Offer was declined"));
        // A declined offer's price is coloured colorBad and an accepted one's colorGood.
        assertEquals(ContextCompat.getColor(app, R.color.colorBad), ((TextView) declined.findViewById(ResourceIds.historyOffer)).getCurrentTextColor());
        final View accepted = list.getAdapter().getView(1, null, list);
        assertEquals(ContextCompat.getColor(app, R.color.colorGood), ((TextView) accepted.findViewById(ResourceIds.historyOffer)).getCurrentTextColor());

        // Clearing asks for confirmation; only the dialog's confirm button empties the table,
        // detaches the adapter and zeroes the averages.
        history.findViewById(R.id.buttonClear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(0, db.getAllRequestsJson().length());
        assertEquals(null, list.getAdapter());
        assertEquals("$0.00", text(history.getWindow().getDecorView(), R.id.avg_offer));
    }

    @Test
    public void aRowWithoutAnOfferAndARecycledRowShowOnlyTheirOwnItem() {
        final RequestHistoryDb db = new RequestHistoryDb(app);
        // One row with an empty reason and a numeric offer, and one auto-accepted row whose offer
        // is N/A.
        db.insertRequest("", "201", "lyft", "LYFT", "4", "4.7", "0.0", "", "1.0", "5.0", "", "", "12", "24.00", "false", "false");
        db.insertRequest("", "202", "uber", "EATS", "6", "4.9", "0.0", "(Auto) Offer has been auto accepted",
                "1.0", "3.0", "taco stop", "", "14", "N/A", "false", "false");
        final RequestHistory history = Robolectric.buildActivity(RequestHistory.class).setup().get();
        // Only the numeric $24.00 enters the average, so the N/A offer doesn't pull it down.
        assertEquals("$24.00", text(history.getWindow().getDecorView(), R.id.avg_offer));

        final ListView list = history.findViewById(R.id.history_list);
        // Index 1 is the older insert, the empty-reason row, and its historyCard is hidden.
        final View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(ResourceIds.historyCard).getVisibility());
        // Passing the same view back as convertView must reuse it, and binding the other row must
        // show the card again, so state left by the previous item is reset.
        assertEquals(row, list.getAdapter().getView(0, row, list));
        assertEquals(View.VISIBLE, row.findViewById(ResourceIds.historyCard).getVisibility());
        // App and type are joined upper-case with a hyphen, and a row without a numeric offer
        // shows - - - per mile.
        assertEquals("UBER-EATS", text(row, ResourceIds.historyAppName));
        assertEquals("- - -", text(row, ResourceIds.historyPerMile));
    }

    @Test
    public void warningShownWhileAnotherAssistantIsOnElseStraightToDashboard() {
        // With only another package's service enabled, the screen finishes at once and opens
        // Dashboard.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other.app/.Reader");
        WarningScreen warning = Robolectric.buildActivity(WarningScreen.class).setup().get();
        assertTrue(warning.isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(warning).getNextStartedActivity().getComponent().getClassName());

        // With AppConfig.mystroPackage's service enabled beside the other one, the warning stays
        // up with its overlay layout visible.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other.app/.Reader:" + AppConfig.mystroPackage + "/.DriverService");
        warning = Robolectric.buildActivity(WarningScreen.class).setup().get();
        assertFalse(warning.isFinishing());
        assertEquals(View.VISIBLE, warning.findViewById(R.id.overlay_warning_layout).getVisibility());
        // Tapping the first warning opens the system accessibility settings.
        warning.findViewById(R.id.first_warning_layout).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(warning).getNextStartedActivity().getAction());

        // Bypassing goes to Dashboard and saves appBypassed, so the choice outlives this screen.
        warning.findViewById(R.id.bypass_btn).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(warning).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSharedPreferences(AppConfig.settingsPreferencesName, 0).getBoolean("appBypassed", false));
    }

    @Test
    public void newsFromTheServerEachWithItsLink() {
        // One item without a link and one with a link; the later one is expected as the first
        // card.
        server.addNews("Quiet night", "Nothing to report.", null);
        server.addNews("Stadium tonight", "Big crowds downtown after 10 pm.", "https://news.example/stadium");
        final Notifications news = Robolectric.buildActivity(Notifications.class).setup().get();
        final ViewGroup cards = news.findViewById(ResourceIds.notificationsContainer);
        // The news is fetched asynchronously, so the test waits for both cards.
        await(() -> cards.getChildCount() >= 2);

        final ViewGroup first = (ViewGroup) cards.getChildAt(0);
        assertEquals("Stadium tonight", ((TextView) first.getChildAt(0)).getText().toString());
        // The link is whichever child of the card is an ImageView; if the card has none it stays
        // null and the click throws.
        ImageView link = null;
        for (int i = 0; i < first.getChildCount(); i++) {
            if (first.getChildAt(i) instanceof ImageView) link = (ImageView) first.getChildAt(i);
        }
        link.performClick();
        final Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/stadium", opened.getDataString());
        // The saved notificationCount must equal the number of cards shown.
        assertEquals(cards.getChildCount(), app.getSharedPreferences(AppConfig.settingsPreferencesName, 0).getInt("notificationCount", -1));
    }

    @Test
    public void faqShowsTheTopicItWasOpenedFor() {
        // The text depends only on the command extra: billing text starts with Billing, and
        // updating shows the updatingMessage string.
        final FAQ billing = Robolectric.buildActivity(FAQ.class, new Intent().putExtra("command", "billing")).setup().get();
        assertTrue(text(billing.getWindow().getDecorView(), ResourceIds.faqText).startsWith("Billing"));
        final FAQ updating = Robolectric.buildActivity(FAQ.class, new Intent().putExtra("command", "updating")).setup().get();
        assertEquals(app.getString(R.string.updatingMessage), text(updating.getWindow().getDecorView(), ResourceIds.faqText));
    }
}
