/*
 * Drives the sign-up and sign-in activities the way a user would and checks where each one leads.
 * Each test gets a fresh email from the static counter in newEmail, and the helpers chain in flow
 * order: registerForm fills the form, register submits it and returns the Validation intent,
 * mailed reads the code or password last mailed to that address, validate types the code into six
 * boxes, and login fills and submits the login form. Activity starts are not followed: next takes
 * the intent a screen started, and the test builds the next activity from it. Server replies
 * arrive asynchronously, so results are awaited before they are asserted.
 */
package com.tech.gm.pegasusdriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tech.gm.pegasusdriver.AppHarness;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.setup.SetupPageOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.PaymentDatabase;
import app.resources.ResourceIds;
import app.state.AppConfig;

/** The screens a new user meets first, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppHarness {

    /**
     * Static, so the number keeps rising from test to test within the run and each test gets an
     * address no earlier test registered.
     */
    static int accounts;
    String email;

    @Before
    public void newEmail() {
        email = "driver" + (++accounts) + "@example.com";
        // AppConfig is static, so a request count left by an earlier test would otherwise count
        // against the resend limit checked in the validation tests.
        AppConfig.codeRequestCount = 0;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Builds the activity through its start-up lifecycle; activities it starts are queued, not
        // built.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity activity) {
        // Removes and returns the oldest intent the activity started, or null when none is left,
        // so two calls return two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String dialogMessage() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view of the latest dialog; returns null when no dialog has
        // been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    Register registerForm(String password) {
        final Register register = open(Register.class, null);
        // Fills the form's four fields with a name, a phone number, this test's email and the
        // given password; the submit click is left to the caller.
        type(register, ResourceIds.resId2131363382, "Dana Driver");
        type(register, ResourceIds.resId2131363383, "(555) 123-4567");
        type(register, ResourceIds.resId2131363375, email);
        type(register, ResourceIds.resId2131363384, password);
        return register;
    }

    /** Registers through the screen and returns the Validation intent it opens. */
    Intent register(String password) {
        final Register register = registerForm(password);
        register.findViewById(ResourceIds.resId2131362132).performClick();
        // Register starts Validation only after the server answers. The wait peeks at the queue
        // without removing the intent, which next then takes.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        return next(register);
    }

    Validation validate(Intent intent, String code) {
        final Validation validation = open(Validation.class, intent);
        for (int i = 0; i < 6; i++) {
            // Each of the six boxes gets one character of code, so the code must have at least six
            // characters or substring throws.
            type(validation, new int[]{R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6}[i], code.substring(i, i + 1));
        }
        validation.findViewById(R.id.submit_btn).performClick();
        return validation;
    }

    String mailed() {
        // Splits the mail at the first ": " and returns the part after it, so a mail "password:
        // kept" gives "kept". A null mail makes this throw.
        return server.lastMail(email).split(": ", 2)[1];
    }

    Login login(String password) {
        final Login login = open(Login.class, null);
        ((EditText) login.findViewById(ResourceIds.email_input)).setText(email);
        ((EditText) login.findViewById(ResourceIds.password_input)).setText(password);
        ((CheckBox) login.findViewById(ResourceIds.terms_checkbox)).setChecked(true);
        ((CheckBox) login.findViewById(ResourceIds.save_login_box)).setChecked(true);
        login.findViewById(ResourceIds.login_button).performClick();
        return login;
    }

    @Test
    public void mainSelectionOpensLoginRegisterAndTheSocialLinks() {
        MainSelectionScreen main = open(MainSelectionScreen.class, null);
        main.findViewById(ResourceIds.login_layout).performClick();
        // Each click is read at once with next, which removes its intent from the queue before the
        // next click.
        assertEquals(Login.class.getName(), next(main).getComponent().getClassName());

        main = open(MainSelectionScreen.class, null);
        main.findViewById(ResourceIds.register_layout).performClick();
        assertEquals(Register.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(ResourceIds.facebook_icon).performClick();
        // Each of the three social icons starts an intent whose data is the matching link in
        // AppConfig.
        assertEquals(Uri.parse(AppConfig.facebookGroupUrl), next(main).getData());
        main.findViewById(ResourceIds.twitter_icon).performClick();
        assertEquals(Uri.parse(AppConfig.twitterUrl), next(main).getData());
        main.findViewById(ResourceIds.website_icon).performClick();
        assertEquals(Uri.parse(AppConfig.youtubeChannelUrl), next(main).getData());
        // Back on the main selection screen finishes it.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newUserRegistersValidatesAndSignsInToSetupThenWarningScreen() {
        final Intent toValidation = register("secret1");
        assertEquals(Validation.class.getName(), toValidation.getComponent().getClassName());
        assertEquals(email, toValidation.getStringExtra("email"));

        // The code the server mailed for this registration finishes Validation, which leads to
        // Login.
        final Validation validation = validate(toValidation, mailed());
        await(() -> validation.isFinishing());
        assertEquals(Login.class.getName(), next(validation).getComponent().getClassName());

        final Login first = login("secret1");
        await(() -> first.isFinishing());
        // The first sign-in goes to setup. Once isFirstRun is stored as false, the next sign-in
        // goes to WarningScreen instead.
        assertEquals(SetupPageOne.class.getName(), next(first).getComponent().getClassName());
        assertTrue(AppConfig.isLoggedIn);

        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.settingsPreferencesName, 0)
                .edit().putBoolean("isFirstRun", false).commit();
        final Login again = open(Login.class, null);
        // The saved email and password come back from the first sign-in, which had save login
        // ticked; only the terms box needs ticking again.
        assertEquals(email, ((EditText) again.findViewById(ResourceIds.email_input)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(ResourceIds.password_input)).getText().toString());
        ((CheckBox) again.findViewById(ResourceIds.terms_checkbox)).setChecked(true);
        again.findViewById(ResourceIds.login_button).performClick();
        await(() -> again.isFinishing());
        assertEquals(WarningScreen.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void anotherAccountSigningInClearsTheLastUsersData() {
        final Intent toValidation = register("pw");
        final Validation validation = validate(toValidation, mailed());
        await(validation::isFinishing);
        AppConfig.preferences = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.settingsPreferencesName, 0);
        // Marks a different address as the previous user and stores a card for it, giving the
        // sign-in below another account's data to clear.
        AppConfig.preferences.edit().putString("prevUserEmail", "someone.else@example.com").commit();
        new PaymentDatabase(RuntimeEnvironment.getApplication()).saveCard("someone.else@example.com", "Other", "4242", "Visa", "US", "pm_1", "08", "credit", "10001", "2031");

        final Login login = login("pw");
        await(() -> login.isFinishing());
        // After the new account signs in, the card table is empty and the previous-user address is
        // this test's email.
        assertEquals("", new PaymentDatabase(login).getCardData());
        assertEquals(email, AppConfig.preferences.getString("prevUserEmail", ""));
    }

    @Test
    public void aSignInWithoutSaveLoginKeepsNoPassword() {
        registerValidated("Dana Driver", email, "pw");
        final Login login = open(Login.class, null);
        type(login, ResourceIds.email_input, email);
        type(login, ResourceIds.password_input, "pw");
        ((CheckBox) login.findViewById(ResourceIds.terms_checkbox)).setChecked(true);
        login.findViewById(ResourceIds.login_button).performClick();
        await(login::isFinishing);
        // "no_pass" is only the default handed to getString, so getting it back shows that no
        // userPass value is stored.
        assertEquals("no_pass", AppConfig.preferences.getString("userPass", "no_pass"));
    }

    @Test
    public void loginRefusesEmptyFieldsUntickedTermsWrongPasswordAndUnvalidatedAccount() {
        Login login = open(Login.class, null);
        // With nothing typed, a toast asks for the email and password.
        login.findViewById(ResourceIds.login_button).performClick();
        assertEquals("Please enter email and password.", ShadowToast.getTextOfLatestToast());
        // Back on Login clears the signed-in flag set just before and finishes the screen.
        AppConfig.isLoggedIn = true;
        login.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(AppConfig.isLoggedIn);
        assertTrue(login.isFinishing());

        // The account is registered here but not validated.
        register("right");
        login = open(Login.class, null);
        ((EditText) login.findViewById(ResourceIds.email_input)).setText(email);
        ((EditText) login.findViewById(ResourceIds.password_input)).setText("right");
        // With the terms box left unticked, the login is refused with the terms toast.
        login.findViewById(ResourceIds.login_button).performClick();
        assertEquals("You must agree to the terms and conditions", ShadowToast.getTextOfLatestToast());

        // With terms ticked, the account that was never validated is sent on to Validation for the
        // same email.
        final Login unvalidated = login("right");
        await(() -> unvalidated.isFinishing());
        final Intent toValidation = next(unvalidated);
        assertEquals(Validation.class.getName(), toValidation.getComponent().getClassName());
        assertEquals(email, toValidation.getStringExtra("email"));

        final Validation validated = validate(toValidation, mailed());
        await(validated::isFinishing);
        final Login wrong = login("wrong");
        // After validation, a wrong password gives the incorrect-password toast and Login stays
        // open.
        await(() -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void loginNeedsGooglePlayServices() {
        // With the play-services package removed, Login shows the error dialog on open, and the
        // login button then shows no toast at all.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(playservices.PlayServicesChecker.PLAY_SERVICES_PACKAGE);
        final Login login = open(Login.class, null);
        assertEquals("Google Play services error", dialogMessage());
        login.findViewById(ResourceIds.login_button).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordMailsAKnownAccountOnly() {
        final Login login = open(Login.class, null);
        login.findViewById(ResourceIds.forgot_password_link).performClick();
        assertEquals(ForgotPassword.class.getName(), next(login).getComponent().getClassName());

        ForgotPassword forgot = open(ForgotPassword.class, null);
        // An empty email is refused in a dialog.
        forgot.findViewById(ResourceIds.btn_forgotpass_submit).performClick();
        assertEquals("You must enter a valid email address.", dialogMessage());

        type(forgot, ResourceIds.email_forgot, email);
        forgot.findViewById(ResourceIds.btn_forgotpass_submit).performClick();
        // An address with no account changes the dialog message, but no mail is sent to it.
        await(() -> !"You must enter a valid email address.".equals(dialogMessage()));
        assertNull(server.lastMail(email));

        register("kept");
        forgot = open(ForgotPassword.class, null);
        type(forgot, ResourceIds.email_forgot, email);
        forgot.findViewById(ResourceIds.btn_forgotpass_submit).performClick();
        // For a registered address, the mail starts with "password" and carries the password given
        // at registration.
        await(() -> server.lastMail(email).startsWith("password"));
        assertEquals("kept", mailed());

        // A reply that comes in after Cancel shows no dialog on the closed screen.
        final ForgotPassword closed = open(ForgotPassword.class, null);
        type(closed, ResourceIds.email_forgot, "nobody@example.com");
        // Counts the dialogs before the request; Cancel then closes the screen while the request
        // is still out.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        closed.findViewById(ResourceIds.btn_forgotpass_submit).performClick();
        closed.findViewById(ResourceIds.btn_forgotpass_cancel).performClick();
        // The wait ends when the submit button is enabled, which the test takes as the reply
        // having been handled; the dialog count must be unchanged then.
        await(closed.findViewById(ResourceIds.btn_forgotpass_submit)::isEnabled);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void registerChecksEachFieldBeforeSending() {
        // Starts from a full form with an empty password, then empties the first field. Each click
        // must stop at the first bad field in the order name, email, password, and set that
        // field's error.
        final Register register = registerForm("");
        type(register, ResourceIds.resId2131363382, "");
        register.findViewById(ResourceIds.resId2131362132).performClick();
        assertNotNull(((EditText) register.findViewById(ResourceIds.resId2131363382)).getError());
        type(register, ResourceIds.resId2131363382, "Dana");
        type(register, ResourceIds.resId2131363375, "not-an-email");
        register.findViewById(ResourceIds.resId2131362132).performClick();
        assertEquals("Invalid Email", ((EditText) register.findViewById(ResourceIds.resId2131363375)).getError().toString());
        type(register, ResourceIds.resId2131363375, email);
        register.findViewById(ResourceIds.resId2131362132).performClick();
        assertEquals("Enter A Password", ((EditText) register.findViewById(ResourceIds.resId2131363384)).getError().toString());
        // No click got as far as sending, so no mail went to the address.
        assertNull(server.lastMail(email));
    }

    @Test
    public void validationRefusesAWrongCodeAndLimitsNewCodes() {
        final Intent toValidation = register("pw");
        final String code = mailed();
        // The wrong code always differs from the mailed one: "000000", unless that is the real
        // code, in which case "111111".
        final Validation wrong = validate(toValidation, code.equals("000000") ? "111111" : "000000");
        await(() -> ShadowToast.getTextOfLatestToast() != null && !wrong.isFinishing() && ShadowToast.shownToastCount() > 1);
        assertFalse(wrong.isFinishing());

        final Validation validation = open(Validation.class, toValidation);
        final Button resend = validation.findViewById(R.id.resend_code_btn);
        // The resend button starts locked; 31 seconds of looper time let the countdown unlock it.
        assertFalse(resend.isClickable());
        // Four resends in a row each send a new mail. After the fifth countdown the button stays
        // locked and its label shows the unavailable text, so four new codes are allowed after the
        // first.
        for (int sent = 1; sent <= 4; sent++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
            assertTrue(resend.isClickable());
            final String before = server.lastMail(email);
            final int toasts = ShadowToast.shownToastCount();
            resend.performClick();
            // The app's answer (its toast) restarts the countdown, so it must be in before the clock runs on.
            await(() -> ShadowToast.shownToastCount() > toasts);
            assertNotEquals(before, server.lastMail(email));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertFalse(resend.isClickable());
        assertEquals("Request new code (Unavailable", resend.getText().toString());
    }

    @Test
    public void validationUnlocksNewCodesWhenTheUserComesBackAfterTheCountdown() {
        // Built with only an email extra and stopped before the countdown ends. The clock runs on
        // while the screen is stopped, and after it resumes the resend button is unlocked.
        final ActivityController<Validation> screen = Robolectric.buildActivity(Validation.class, new Intent().putExtra("email", email)).setup();
        final Button resend = screen.get().findViewById(R.id.resend_code_btn);
        screen.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        screen.restart().start().resume();
        assertTrue(resend.isClickable());
    }
}
