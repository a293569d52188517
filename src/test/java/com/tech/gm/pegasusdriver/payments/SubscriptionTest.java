/*
 * Robolectric tests for the subscription path: first-run setup, the plans screen and free trial,
 * checkout, saving a card, and the account screen. Each runs against the server that AppHarness
 * provides. newAccount points the API base URL at that server and registers a new validated
 * account with a unique email before every test, so accounts never share server state. Helpers
 * open a screen through its full setup, read the next activity a screen started, sign in, fill and
 * save a card, and submit checkout with the terms ticked. Submitting waits until the checkout view
 * resId2131363207 is gone or a dialog has appeared.
 */
package com.tech.gm.pegasusdriver.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.activity.Account;
import com.tech.gm.pegasusdriver.activity.Dashboard;
import com.tech.gm.pegasusdriver.activity.WarningScreen;
import com.tech.gm.pegasusdriver.setup.SetupPageOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.PaymentDatabase;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** Plans, trial, checkout, card and account screens against the server stand-in, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends AppHarness {

    /**
     * 86,400,000 ms; kept long because 30 × DAY is 2,592,000,000, past the int range.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Static because JUnit makes a new instance per test, so the counter keeps rising across tests
     * and the emails run subscriber1, subscriber2 and so on.
     */
    static int accounts;
    String email;

    @Before
    public void newAccount() throws Exception {
        AppConfig.preferences = null;
        AppConfig.secondaryPreferences = null;
        // Set again before every test because one test repoints it at a closed port.
        AppConfig.apiBaseUrl = server.baseUrl();
        email = "subscriber" + (++accounts) + "@example.com";
        registerValidated("Sam Subscriber", email, "pw");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity a) {
        // Each call removes the intent it returns, so a second call gives the next one or null.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Intent signIn() {
        return signIn(email, "pw");
    }

    StripePayment checkout(String plan, double price) {
        return open(StripePayment.class, new Intent().putExtra("subscriptionType", plan).putExtra("price", price));
    }

    void addCard() {
        // The number is formatted with spaces and the expiry is month 08 of 2031; saving must
        // finish the card screen.
        final PaymentMethods cards = open(PaymentMethods.class, null);
        ((EditText) cards.findViewById(ResourceIds.cardHolderInput)).setText("Sam Subscriber");
        ((EditText) cards.findViewById(ResourceIds.cardNumberInput)).setText("4242 4242 4242 4242");
        ((EditText) cards.findViewById(ResourceIds.cardMonthInput)).setText("08");
        ((EditText) cards.findViewById(ResourceIds.cardYearInput)).setText("2031");
        cards.findViewById(ResourceIds.cardSaveButton).performClick();
        assertTrue(cards.isFinishing());
    }

    StripePayment submit(StripePayment pay) {
        ((CheckBox) pay.findViewById(ResourceIds.resId2131362020)).setChecked(true);
        pay.findViewById(ResourceIds.resId2131363479).performClick();
        // The server reply comes back off the main thread, so this waits for either outcome
        // instead of asserting at once.
        await(() -> pay.findViewById(ResourceIds.resId2131363207).getVisibility() == View.GONE || ShadowDialog.getLatestDialog() != null);
        return pay;
    }

    @Test
    public void firstRunStartsTheTrialFromThePlansAndFinishesToDashboard() {
        // A signed-in account that has not finished first-run setup is sent to SetupPageOne.
        assertEquals(SetupPageOne.class.getName(), signIn().getComponent().getClassName());
        final SetupPageOne setup = open(SetupPageOne.class, null);
        setup.findViewById(ResourceIds.setup_continue).performClick();
        assertEquals(SubscriptionSelection.class.getName(), next(setup).getComponent().getClassName());

        final SubscriptionSelection plans = open(SubscriptionSelection.class, null);
        assertEquals("$9.99", text(plans, ResourceIds.monthlyAmount));
        assertEquals("$99.99", text(plans, ResourceIds.yearlyAmount));
        assertEquals(View.VISIBLE, plans.findViewById(ResourceIds.actionButton).getVisibility());
        plans.findViewById(ResourceIds.actionButton).performClick();
        // Starting the trial involves the server, so the test waits for the plans screen to close
        // before reading what it launched.
        await(plans::isFinishing);
        assertEquals(Dashboard.class.getName(), next(plans).getComponent().getClassName());
        assertFalse(AppConfig.preferences.getBoolean("isFirstRun", true));
        assertEquals("Your 7 day free trial has started.", ShadowToast.getTextOfLatestToast());

        // Once the trial has started, the plans screen must hide its trial button.
        final SubscriptionSelection again = open(SubscriptionSelection.class, null);
        assertEquals("trial", AppConfig.accountStatus);
        assertEquals(View.GONE, again.findViewById(ResourceIds.actionButton).getVisibility());
    }

    @Test
    public void choosingAPlanOpensCheckoutWithItsPriceAndType() {
        signIn();
        final SubscriptionSelection plans = open(SubscriptionSelection.class, null);
        plans.findViewById(ResourceIds.yearlyLayout).performClick();
        // Picking a plan opens a dialog, and its payment-sheet button is what leads to checkout
        // with the plan's price and type.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.paymentSheetButton).performClick();
        final Intent checkout = next(plans);
        assertEquals(StripePayment.class.getName(), checkout.getComponent().getClassName());
        assertEquals(99.99, checkout.getDoubleExtra("price", 0), 0.001);
        assertEquals("yearly", checkout.getStringExtra("subscriptionType"));
        assertTrue(plans.isFinishing());
    }

    @Test
    public void addingACardShowsItAtCheckout() {
        signIn();
        final ActivityController<StripePayment> screen = Robolectric.buildActivity(StripePayment.class,
                new Intent().putExtra("subscriptionType", "monthly").putExtra("price", 9.99)).setup();
        final StripePayment pay = screen.get();
        assertEquals(View.GONE, pay.findViewById(ResourceIds.resId2131362975).getVisibility());
        // Before any card is saved the view resId2131362975 is hidden; resId2131363120 opens the
        // card screen.
        pay.findViewById(ResourceIds.resId2131363120).performClick();
        assertEquals(PaymentMethods.class.getName(), next(pay).getComponent().getClassName());

        final PaymentMethods cards = open(PaymentMethods.class, null);
        ((EditText) cards.findViewById(ResourceIds.cardHolderInput)).setText("Sam Subscriber");
        ((EditText) cards.findViewById(ResourceIds.cardNumberInput)).setText("4242");
        cards.findViewById(ResourceIds.cardSaveButton).performClick();
        assertNotNull(((EditText) cards.findViewById(ResourceIds.cardNumberInput)).getError());
        assertEquals("", new PaymentDatabase(cards).getCardData());
        addCard();

        // Pausing and resuming the checkout screen makes it pick up the card saved on the other
        // screen.
        screen.pause().resume();
        assertEquals("Sam Subscriber", text(pay, ResourceIds.resId2131362168));
        assertEquals("•••• 4242 Visa", text(pay, ResourceIds.resId2131361973));
        // The month saved as 08 is shown without its leading zero.
        assertEquals("Expires 8/2031", text(pay, ResourceIds.resId2131363121));
        assertEquals(View.VISIBLE, pay.findViewById(ResourceIds.resId2131362975).getVisibility());
    }

    @Test
    public void checkoutNeedsTheTermsThenTheServerRefusesTheCard() {
        signIn();
        addCard();
        final StripePayment pay = checkout("monthly", 9.99);
        // Clicking pay without ticking the terms must show the terms message and reach no server.
        pay.findViewById(ResourceIds.resId2131363479).performClick();
        assertEquals("You must agree to the payment terms and conditions before you can continue.", text(pay, ResourceIds.resId2131362497));

        submit(pay);
        assertEquals("Error creating subscription, your card has been rejected by your banking institution.", text(pay, ResourceIds.resId2131362497));
        assertEquals(View.VISIBLE, pay.findViewById(ResourceIds.resId2131363479).getVisibility());
        // A refused payment leaves the saved status at "none".
        assertEquals("none", AppConfig.preferences.getString("current_status", ""));
    }

    @Test
    public void checkoutOfAnAccountPaidOnTheServerShowsItsPeriod() {
        signIn();
        final long end = System.currentTimeMillis() + 30 * DAY;
        // Paid on the server before checkout, so submitting finds a running monthly period.
        server.setPaid(email, "monthly", end);
        addCard();
        submit(checkout("monthly", 9.99));
        final Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("monthly", ((TextView) done.findViewById(ResourceIds.resId2131363483)).getText().toString());
        // The period end is saved as the decimal string of the server's millisecond time.
        assertEquals(String.valueOf(end), AppConfig.preferences.getString("current_period_end", ""));
    }

    @Test
    public void checkoutHidesTheSpinnerWhenTheServerCannotBeReached() throws Exception {
        signIn();
        addCard();
        // Binding port 0 gets a free port; closing it right away makes every connection to it
        // refused.
        final java.net.ServerSocket closed = new java.net.ServerSocket(0);
        AppConfig.apiBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/v1/driver/";
        closed.close();
        final StripePayment pay = submit(checkout("monthly", 9.99));
        assertEquals(View.VISIBLE, pay.findViewById(ResourceIds.resId2131362496).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(ResourceIds.resId2131363479).getVisibility());
    }

    @Test
    public void anUnexpiredSubscriptionBlocksANewPurchaseAndAnExpiredOneAllowsIt() {
        // A yearly plan running 30 more days must let first-run setup skip the plans.
        server.setPaid(email, "yearly", System.currentTimeMillis() + 30 * DAY);
        signIn();
        // A running plan has nothing to choose on the first run: on to Dashboard
        SetupPageOne setup = open(SetupPageOne.class, null);
        setup.findViewById(ResourceIds.setup_continue).performClick();
        assertEquals(Dashboard.class.getName(), next(setup).getComponent().getClassName());
        assertFalse(AppConfig.preferences.getBoolean("isFirstRun", true));
        SubscriptionSelection plans = open(SubscriptionSelection.class, null);
        assertEquals("yearly", AppConfig.accountStatus);
        plans.findViewById(ResourceIds.monthlyLayout).performClick();
        assertEquals("Your subscription hasn't expired yet. We will notify you when your subscription has ended", ShadowToast.getTextOfLatestToast());
        // Blocked at the toast, so no plan dialog was opened.
        assertNull(ShadowDialog.getLatestDialog());

        // The same plan ended a day ago, so after signing in again setup leads to the plans and a
        // plan can be picked.
        server.setPaid(email, "yearly", System.currentTimeMillis() - DAY);
        signIn();
        setup = open(SetupPageOne.class, null);
        setup.findViewById(ResourceIds.setup_continue).performClick();
        assertEquals(SubscriptionSelection.class.getName(), next(setup).getComponent().getClassName());
        plans = open(SubscriptionSelection.class, null);
        plans.findViewById(ResourceIds.monthlyLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedTrialGreysThePlans() throws Exception {
        signIn();
        // Starting the trial straight on the server uses it up before the screen asks for it.
        post("command", "start_trial", "email", email);
        final SubscriptionSelection plans = open(SubscriptionSelection.class, null);
        plans.findViewById(ResourceIds.actionButton).performClick();
        await(() -> "Your free trial has already been used.".equals(ShadowToast.getTextOfLatestToast()));
        for (int id : new int[]{ResourceIds.monthlyLayout, ResourceIds.yearlyLayout}) {
            assertFalse(plans.findViewById(id).isClickable());
            // Disabled plans are greyed by a colour filter on their background.
            assertNotNull(plans.findViewById(id).getBackground().getColorFilter());
        }
        assertFalse(plans.isFinishing());
    }

    @Test
    public void theAccountScreenFromDashboardShowsTheAccountAndLeadsToThePlans() {
        // The trial is started before signing in, so the sign-in already sees the account on
        // trial.
        post("command", "start_trial", "email", email);
        signIn();
        final Dashboard dashboard = open(Dashboard.class, null);
        dashboard.findViewById(ResourceIds.dashboard_account).performClick();
        assertEquals(Account.class.getName(), next(dashboard).getComponent().getClassName());

        final Account account = open(Account.class, null);
        assertEquals("Sam Subscriber", text(account, ResourceIds.accountName));
        assertEquals(email, text(account, ResourceIds.accountEmail));
        assertEquals("Plan: trial", text(account, ResourceIds.accountPlan));
        assertTrue(text(account, ResourceIds.accountPeriod).startsWith("Active until "));
        account.findViewById(ResourceIds.accountSubscriptionButton).performClick();
        assertEquals(SubscriptionSelection.class.getName(), next(account).getComponent().getClassName());
    }

    @Test
    public void anAccountWhoseTrialHasEndedSignsInToThePlansNotDashboard() {
        post("command", "start_trial", "email", email);
        signIn();
        // The account goes past the setup screen once while the trial is still running.
        open(SetupPageOne.class, null).findViewById(ResourceIds.setup_continue).performClick();
        // Ending the period on the server is what the next sign-in must see.
        server.endPeriod(email);

        assertEquals(WarningScreen.class.getName(), signIn().getComponent().getClassName());
        final Dashboard dashboard = open(Dashboard.class, null);
        // Opened directly, Dashboard must close at once and send the account to the plans.
        assertTrue(dashboard.isFinishing());
        assertEquals(SubscriptionSelection.class.getName(), next(dashboard).getComponent().getClassName());
    }
}
