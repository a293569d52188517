/*
 * Edits sound and voice settings with five switches. Two of them choose between RS and Maxymo
 * sounds and are kept mutually exclusive, both in AppConfig.rsSounds and AppConfig.maxymoSounds
 * and in preferences. The other three, speak incoming, accepted and declined, are written only to
 * preferences. onCreate restores each switch before attaching its listener, so restoring writes
 * nothing. The exclusive pair depends on nested listener calls: checking one switch unchecks the
 * other, and the other's handler runs and saves before the first handler's own save.
 */
package com.tech.gm.pegasusdriver.subActivities;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

public class Fragment_sound_voice extends AppCompatActivity {

    final Functions functions = new Functions();

    /**
     * Static, so the Maxymo switch is passed in. Checking RS clears Maxymo and unchecks its
     * switch.
     */
    private static void onRsSoundsChanged(SwitchCompat maxymoSwitch, CompoundButton buttonCompound, boolean checked) {
        AppConfig.rsSounds = checked;

        //unselect other option
        if (checked) {
            AppConfig.maxymoSounds = false;
            // Unchecking maxymoSwitch fires onMaxymoSoundsChanged, which writes RSSounds false. The
            // save below must stay after this call so that its RSSounds value is the last write.
            maxymoSwitch.setChecked(false);
        }

        //save values
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        // Example: with Maxymo on, checking RS first runs the Maxymo handler with false, which
        // writes RSSounds false and MaxymoSounds false. These lines then write RSSounds true and
        // MaxymoSounds false, which is the final state. Unchecking RS writes both keys false and
        // leaves AppConfig.maxymoSounds unchanged.
        editor.putBoolean("RSSounds", checked);
        editor.putBoolean("MaxymoSounds", false);
        editor.apply();
    }

    /**
     * Mirror of onRsSoundsChanged with the roles swapped. The same rule applies: save after
     * unchecking rsSwitch.
     */
    private static void onMaxymoSoundsChanged(SwitchCompat rsSwitch, CompoundButton buttonCompound, boolean checked) {
        AppConfig.maxymoSounds = checked;

        //unselect other option
        if (checked) {
            AppConfig.rsSounds = false;
            rsSwitch.setChecked(false);
        }

        //save values
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        // Example: with RS on, checking Maxymo runs the nested RS handler, which writes both keys
        // false. These lines then leave MaxymoSounds true and RSSounds false.
        editor.putBoolean("MaxymoSounds", checked);
        editor.putBoolean("RSSounds", false);
        editor.apply();
    }

    /**
     * Writes only the SPEAK_INCOMING preference; no AppConfig field changes. The accepted and
     * declined handlers below follow the same pattern with their own keys.
     */
    private static void onSpeakIncomingChanged(CompoundButton buttonCompound, boolean checked) {
        //save values
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("SPEAK_INCOMING", checked);
        editor.apply();
    }

    private static void onSpeakAcceptedChanged(CompoundButton buttonCompound, boolean checked) {
        //save values
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("SPEAK_ACCEPTED", checked);
        editor.apply();
    }

    private static void onSpeakDeclinedChanged(CompoundButton buttonCompound, boolean checked) {
        //save values
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("SPEAK_DECLINED", checked);
        editor.apply();
    }

    /**
     * Titles the bar "Sound & Voice" and colours the bar, the title and the up arrow. The arrow's
     * tap arrives in onOptionsItemSelected.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!= null) {
            actionBar.setTitle("Sound & Voice");
            actionBar.setDisplayHomeAsUpEnabled(true);

            //set ActionBar background color
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(ColorIds.colorPrimary, null)
            ));

            //change text color in ActionBar
            SpannableString s = new SpannableString(actionBar.getTitle());
            s.setSpan(
                    new ForegroundColorSpan(
                            getResources().getColor(ColorIds.colorOnPrimary, null)
                    ),
                    0,
                    s.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            actionBar.setTitle(s);

            //change color of the back arrow
            Drawable upArrow = ResourcesCompat.getDrawable(
                    getResources(),
                    DrawableIds.backArrow,
                    null
            );
            if (upArrow != null) {
                upArrow.setColorFilter(
                        getResources().getColor(ColorIds.colorOnPrimary, null),
                        PorterDuff.Mode.SRC_ATOP
                );
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * Lets the window paint the status bar in the primary colour; any exception leaves the system
     * default.
     */
    private void setupStatusBar() {
        try {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception e) {
            // status bar styling is optional
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySoundVoice);
        setupStatusBar();
        setupActionBar();

        //init functions
        functions.init(this);

        //get views
        SwitchCompat rsSounds, maxymoSounds, speakIncoming, speakAccepted, speakDeclined;

        //configure views
        rsSounds = findViewById(ResourceIds.soundRs);
        maxymoSounds = findViewById(ResourceIds.soundMaxymo);

        //RS sounds
        if (AppConfig.rsSounds) {
            // Restored before either listener exists, so checking it here saves nothing.
            rsSounds.setChecked(true);
        }
        // The other switch is passed in so the static handler can uncheck it. The two locals are
        // assigned only once, which lets the lambdas capture them.
        rsSounds.setOnCheckedChangeListener((buttonCompound, checked) -> {
            onRsSoundsChanged(maxymoSounds, buttonCompound, checked);
        });

        //Maxymo sounds
        if (AppConfig.maxymoSounds) {
            // The Maxymo listener is attached only after this restore, so this check fires no
            // handler.
            maxymoSounds.setChecked(true);
        }
        maxymoSounds.setOnCheckedChangeListener((buttonCompound, checked) -> {
            onMaxymoSoundsChanged(rsSounds, buttonCompound, checked);
        });

        //Speak incoming call
        speakIncoming = findViewById(ResourceIds.speakIncoming);
        // The three speak switches take their starting state from functions, not from AppConfig,
        // and are likewise restored before their listeners are attached.
        if (functions.isSpeakIncomingEnabled()) {
            speakIncoming.setChecked(true);
        }
        speakIncoming.setOnCheckedChangeListener(Fragment_sound_voice::onSpeakIncomingChanged);

        //Speak accepted call
        speakAccepted = findViewById(ResourceIds.speakAccepted);
        if (functions.isSpeakAcceptedEnabled()) {
            speakAccepted.setChecked(true);
        }
        speakAccepted.setOnCheckedChangeListener(Fragment_sound_voice::onSpeakAcceptedChanged);

        //Speak declined call
        speakDeclined = findViewById(ResourceIds.speakDeclined);
        if (functions.isSpeakDeclinedEnabled()) {
            speakDeclined.setChecked(true);
        }
        speakDeclined.setOnCheckedChangeListener(Fragment_sound_voice::onSpeakDeclinedChanged);

        //Handle back navigation gesture or back button pressed
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back only closes the screen; each switch change was saved when it happened.
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen the same way back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
