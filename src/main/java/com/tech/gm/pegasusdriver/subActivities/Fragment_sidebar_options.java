/*
 * Edits the sidebar settings: a docking switch, thirteen switches for the shortcuts the sidebar
 * shows, and a row that flips the sidebar between vertical and horizontal. All state sits in
 * static AppConfig fields, and saveSidebarPrefs writes it to preferences after each change and
 * again on leaving. onCreate restores the switches from AppConfig before attaching listeners.
 * Turning docking on needs the draw-over-other-apps permission. Without it, toggleDocking opens
 * the system settings page through permissionLauncher, and on return onOverlayPermissionResult
 * sets the flag from whatever was granted. Turning docking off stops the SidebarOverlay service.
 */
package com.tech.gm.pegasusdriver.subActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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

import com.tech.gm.pegasusdriver.overlay.SidebarOverlay;
import com.tech.gm.pegasusdriver.utility.Functions;

public class Fragment_sidebar_options
        extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * dockingSwitch drives the overlay; each of the other thirteen mirrors one AppConfig show flag
     * through onCheckedChanged.
     */
    private SwitchCompat googleSwitch, wazeSwitch, uberSwitch, olaSwitch, didiSwitch,
            maxymoSwitch, zoomySwitch, lyftSwitch, grubSwitch, doorDashSwitch, cameraSwitch,
            dockingSwitch, icSwitch, duhSwitch;
    /**
     * Label that shows the current sidebar style as Vertical or Horizontal.
     */
    private TextView styleText;

    final Functions functions = new Functions();

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the activity starts. requestOverlayPermission can then launch it at any later time.
     */
    private final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onOverlayPermissionResult
            );

    /**
     * Called only from onCheckedChanged, when the docking switch is checked while
     * AppConfig.dockingOnline is false; it ends by saving the flag. Without overlay permission,
     * docking is forced off and the permission page opens half a second later, posted on a Handler
     * for the calling thread's looper. Unchecking the switch here re-enters onCheckedChanged on
     * its off branch, which stops the service and saves all settings.
     */
    private void toggleDocking() {
        if (!Settings.canDrawOverlays(this)) {
            AppConfig.dockingOnline = false;
            dockingSwitch.setChecked(false);
            new Handler().postDelayed(this::requestOverlayPermission, 500);
        }
        else {
            // With permission held, the flag flips. If it was on, docking is turned off, the
            // switch is unchecked and SidebarOverlay is stopped if functions reports it running.
            // If it was off, it is turned on.
            if (AppConfig.dockingOnline) {
                AppConfig.dockingOnline = false;
                dockingSwitch.setChecked(false);
                if (functions.isServiceRunning(this, SidebarOverlay.class)) {
                    stopService(new Intent(this, SidebarOverlay.class));
                }
            }
            else {
                AppConfig.dockingOnline = true;
            }
        }
        saveDockingOnline(AppConfig.dockingOnline);
    }

    private void requestOverlayPermission() {
        // The package: URI opens the settings page at this app's entry, so the hard-coded name
        // must match the app's package name.
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:com.tech.gm.pegasusdriver")
        );
        permissionLauncher.launch(intent);
    }

    private void onOverlayPermissionResult(ActivityResult result) {
        // The settings page returns no result code, so the grant is read from the permission
        // itself. Without it, docking stays off.
        if (Settings.canDrawOverlays(this)) {
            //permission granted
            AppConfig.dockingOnline = true;
            // The flag is set true before the switch is checked. The onCheckedChanged call this
            // triggers then sees docking already on, skips toggleDocking and only saves.
            dockingSwitch.setChecked(true);
            saveDockingOnline(true);
        }
        else {
            //permission denied
            AppConfig.dockingOnline = false;
            // If the switch is still checked, unchecking it runs the listener's off branch, which
            // also stops the overlay service and saves all settings.
            dockingSwitch.setChecked(false);
            saveDockingOnline(false);
        }
    }

    /**
     * Click handler for the style row. Any value other than "vertical" becomes "vertical", so an
     * unexpected stored style is replaced on the first tap. sidebarStyle must be non-null because
     * equals is called on it. The change is saved at once.
     */
    private void toggleSidebarStyle(View view) {
        if (AppConfig.sidebarStyle.equals("vertical")) {
            AppConfig.sidebarStyle = "horizontal";
            styleText.setText("Horizontal");
        }
        else {
            AppConfig.sidebarStyle = "vertical";
            styleText.setText("Vertical");
        }
        saveSidebarPrefs();
    }

    /**
     * Writes only the dockingOnline key, while saveSidebarPrefs writes every sidebar setting.
     */
    private void saveDockingOnline(boolean online) {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putBoolean("dockingOnline", online);
        editor.apply();
    }

    /**
     * Only true flags are applied, so a false flag leaves its switch at the layout default. This
     * runs in onCreate before any listener is attached, so these setChecked calls save nothing and
     * never start the permission flow.
     */
    private void restoreSwitchStates() {
        if (AppConfig.dockingOnline) {
            dockingSwitch.setChecked(true);
        }

        if (AppConfig.showGoogle) {
            googleSwitch.setChecked(true);
        }

        if (AppConfig.showWaze) {
            wazeSwitch.setChecked(true);
        }

        if (AppConfig.showUber) {
            uberSwitch.setChecked(true);
        }

        if (AppConfig.showLyft) {
            lyftSwitch.setChecked(true);
        }

        if (AppConfig.showMaxymo) {
            maxymoSwitch.setChecked(true);
        }

        if (AppConfig.showZoomy) {
            zoomySwitch.setChecked(true);
        }

        if (AppConfig.showDidi) {
            didiSwitch.setChecked(true);
        }

        if (AppConfig.showGrub) {
            grubSwitch.setChecked(true);
        }

        if (AppConfig.showOla) {
            olaSwitch.setChecked(true);
        }

        if (AppConfig.showDoordash) {
            doorDashSwitch.setChecked(true);
        }

        if (AppConfig.showCamera) {
            cameraSwitch.setChecked(true);
        }

        if (AppConfig.showIc) {
            icSwitch.setChecked(true);
        }

        if (AppConfig.showDuh) {
            duhSwitch.setChecked(true);
        }

        //set sidebar style
        if (AppConfig.sidebarStyle.equals("vertical")) {
            // Any style other than "vertical" is labelled Horizontal.
            styleText.setText("Vertical");
        }
        else {
            styleText.setText("Horizontal");
        }
    }

    /**
     * Writes the docking flag, the style and all thirteen show flags in one apply call. The keys
     * are case-sensitive, for example ShowIC and ShowDUH, and must match wherever these
     * preferences are read.
     */
    public void saveSidebarPrefs() {
        SharedPreferences.Editor editor = AppConfig.preferences.edit();

        editor.putBoolean("dockingOnline", AppConfig.dockingOnline);
        editor.putString("sidebarStyle", AppConfig.sidebarStyle);
        editor.putBoolean("ShowCamera", AppConfig.showCamera);
        editor.putBoolean("ShowGoogle", AppConfig.showGoogle);
        editor.putBoolean("ShowWaze", AppConfig.showWaze);
        editor.putBoolean("ShowUber", AppConfig.showUber);
        editor.putBoolean("ShowLyft", AppConfig.showLyft);
        editor.putBoolean("ShowZoomy", AppConfig.showZoomy);
        editor.putBoolean("ShowMaxymo", AppConfig.showMaxymo);
        editor.putBoolean("ShowDidi", AppConfig.showDidi);
        editor.putBoolean("ShowGrub", AppConfig.showGrub);
        editor.putBoolean("ShowOla", AppConfig.showOla);
        editor.putBoolean("ShowDoordash", AppConfig.showDoordash);
        editor.putBoolean("ShowIC", AppConfig.showIc);
        editor.putBoolean("ShowDUH", AppConfig.showDuh);

        editor.apply();
    }

    /**
     * Shared by all fourteen switches, and saveSidebarPrefs runs last for each of them. Example
     * without permission: checking docking calls toggleDocking, which unchecks the switch. That
     * nested call clears the flag, stops the service and saves. toggleDocking then saves
     * dockingOnline false, and this outer call saves everything once more.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int id = compoundButton.getId();

        if (id == ResourceIds.sidebarDocking) {
            if (checked) {
                // Checking only starts toggleDocking while the flag is off. This keeps the
                // setChecked(true) in onOverlayPermissionResult from starting the permission flow
                // again.
                if (!AppConfig.dockingOnline) {
                    toggleDocking();
                }
            }
            else {
                // Unchecking clears the flag, which saveSidebarPrefs below persists, and stops the
                // sidebar.
                AppConfig.dockingOnline = false;
                stopService(new Intent(this, SidebarOverlay.class));
            }
        }
        else if (id == ResourceIds.sidebarGoogle) AppConfig.showGoogle = checked;
        else if (id == ResourceIds.sidebarWaze) AppConfig.showWaze = checked;
        else if (id == ResourceIds.sidebarUber) AppConfig.showUber = checked;
        else if (id == ResourceIds.sidebarLyft) AppConfig.showLyft = checked;
        else if (id == ResourceIds.sidebarMaxymo) AppConfig.showMaxymo = checked;
        else if (id == ResourceIds.sidebarZoomy) AppConfig.showZoomy = checked;
        else if (id == ResourceIds.sidebarDidi) AppConfig.showDidi = checked;
        else if (id == ResourceIds.sidebarGrub) AppConfig.showGrub = checked;
        else if (id == ResourceIds.sidebarOla) AppConfig.showOla = checked;
        else if (id == ResourceIds.sidebarDoordash) AppConfig.showDoordash = checked;
        else if (id == ResourceIds.sidebarCamera) AppConfig.showCamera = checked;
        else if (id == ResourceIds.sidebarIc) AppConfig.showIc = checked;
        else if (id == ResourceIds.sidebarDuh) AppConfig.showDuh = checked;

        saveSidebarPrefs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the action bar styling and the view lookups below.
        setContentView(LayoutIds.activitySidebarOptions);

        // The translucent flag must be cleared and the bar-background flag set for the status bar
        // colour to apply; failures are ignored.
        try {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        } catch (Exception e) {
            // status bar styling is optional
        }

        // Titles the bar Sidebar, shows the up arrow, and colours the background, title text and
        // arrow like the other option screens.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Sidebar");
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

        //initialize functions class
        functions.init(this);

        //get text resources
        styleText = findViewById(ResourceIds.sidebarStyleText);

        //get switch resources
        dockingSwitch = findViewById(ResourceIds.sidebarDocking);
        googleSwitch = findViewById(ResourceIds.sidebarGoogle);
        wazeSwitch = findViewById(ResourceIds.sidebarWaze);
        uberSwitch = findViewById(ResourceIds.sidebarUber);
        lyftSwitch = findViewById(ResourceIds.sidebarLyft);
        maxymoSwitch = findViewById(ResourceIds.sidebarMaxymo);
        zoomySwitch = findViewById(ResourceIds.sidebarZoomy);
        olaSwitch = findViewById(ResourceIds.sidebarOla);
        grubSwitch = findViewById(ResourceIds.sidebarGrub);
        didiSwitch = findViewById(ResourceIds.sidebarDidi);
        doorDashSwitch = findViewById(ResourceIds.sidebarDoordash);
        cameraSwitch = findViewById(ResourceIds.sidebarCamera);
        icSwitch = findViewById(ResourceIds.sidebarIc);
        duhSwitch = findViewById(ResourceIds.sidebarDuh);

        //config views
        RelativeLayout sidebarStyleRow = findViewById(ResourceIds.sidebarStyleLayout);

        //set sidebar style
        if (AppConfig.sidebarStyle.equals("horizontal")) {
            // restoreSwitchStates below sets this label again for both styles.
            styleText.setText("Horizontal");
        }

        //onClick listeners
        sidebarStyleRow.setOnClickListener(this::toggleSidebarStyle);

        //restore switch last known states
        restoreSwitchStates();

        //apply onCheckedChange
        dockingSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        // From here on, every switch change goes through onCheckedChanged and is saved
        // immediately.
        googleSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        wazeSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        uberSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        lyftSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        maxymoSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        zoomySwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        didiSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        grubSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        olaSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        doorDashSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        cameraSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        icSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);
        duhSwitch.setOnCheckedChangeListener(Fragment_sidebar_options.this);

        //Handle back navigation gesture or back button pressed
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Saves all settings again before closing, even though each change was already
                // saved when made.
                saveSidebarPrefs();
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow saves and closes, the same as back.
        if (id == android.R.id.home) {
            saveSidebarPrefs();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
