/*
 * Shows one help text, chosen by the "command" string extra, under a "Troubleshoot" action bar
 * coloured from the app's colour resources. Each of the five known commands loads a string
 * resource. Only "billing" and "not_working" are rendered as HTML; the others are shown as plain
 * text. Back and up both just finish the screen.
 */
package com.tech.gm.pegasusdriver.support;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

public class FAQ extends AppCompatActivity {

    TextView faqText;
    ActionBar actionBar;
    /**
     * Shown when the command is present but unknown, because no branch then replaces it.
     */
    String faqMessage = "Error loading FAQ";
    /**
     * This default is overwritten by getString, which gives null when the extra is absent.
     */
    String command = "no_command";

    /**
     * Turns the HTML markup into styled text, with the tags converted into spans, for display in a
     * TextView.
     */
    private Spanned formatHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.faqLayout);

        faqText = findViewById(ResourceIds.faqText);

        // Clears the translucent flag and colours the status bar colorPrimary; failures are
        // ignored and leave the theme's status bar.
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception ignore) {
        }

        // Title and back arrow are tinted colorOnPrimary. The span covers the whole title, and if
        // there is no action bar this block is skipped.
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Troubleshoot");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(ColorIds.colorPrimary, null)
            ));

            // Set the text color
            SpannableString spannableString = new SpannableString(actionBar.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(
                            getResources().getColor(ColorIds.colorOnPrimary, null)),
                    0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(spannableString);

            // Set the back button icon
            Drawable backIcon = ResourcesCompat.getDrawable(getResources(), DrawableIds.backIcon, null);
            if (backIcon != null) {
                backIcon.setColorFilter(
                        getResources().getColor(ColorIds.colorOnPrimary, null),
                        PorterDuff.Mode.SRC_ATOP
                );
                this.getSupportActionBar().setHomeAsUpIndicator(backIcon);
            }
        }

        // With no extras, or no "command" extra, the text is never set and faqText keeps whatever
        // the layout gives it.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                command = extras.getString("command");
                if (command != null) {
                    // The checks are separate ifs, but the strings are different, so at most one
                    // of them matches any given command.
                    if (command.equals("billing")) {
                        faqMessage = getResources().getString(StringIds.billingMessage);
                    }

                    if (command.equals("not_working")) {
                        faqMessage = getResources().getString(StringIds.notWorkingMessage);
                    }

                    if (command.equals("min_requirements")) {
                        faqMessage = getResources().getString(StringIds.minRequirementsMessage);
                    }

                    if (command.equals("updating")) {
                        faqMessage = getResources().getString(StringIds.updatingMessage);
                    }

                    if (command.equals("animations")) {
                        faqMessage = getResources().getString(StringIds.animationsMessage);
                    }

                    // html formatting options
                    if (command.equals("not_working") || command.equals("billing")) {
                        faqText.setText(formatHtml(faqMessage));
                    } else {
                        faqText.setText(faqMessage);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading extras or resources lands here, and the screen stays
            // open with only a short toast.
            Toast.makeText(this, "An error has occurred, please reload page", Toast.LENGTH_SHORT).show();
        }

        // Back just finishes the screen; nothing else is cleaned up.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it reaches the callback registered in onCreate,
            // which just finishes.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
