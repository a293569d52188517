/*
 * Shows the map options screen and stores each choice in the shared preferences as soon as it
 * changes. The five display switches share onCheckedChanged, which copies the new state into a
 * static AppConfig flag and then rewrites all five flags through saveDisplaySettings. The four
 * marker icons share onClick, which tints the chosen icon through setMarkerType and stores its
 * type. The picture-in-picture and OCR switches have their own lambdas and keys. Leaving by back
 * or the up arrow saves again and returns RESULT_OK with loadPage 0.
 */
package com.tech.gm.pegasusdriver.subActivities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.state.AppConfig;

public class Fragment_advanced_options extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	ActionBar actionBar;
	RelativeLayout optionsLayout;
	/**
	 * Shared helper, used in onCreate for activity setup and to read whether OCR is on.
	 */
	final Functions functions = new Functions();
	/**
	 * Kept as a field, not a local, because onRequestPermissionsResult turns it on after onCreate
	 * has returned.
	 */
	private SwitchCompat gpsSwitch;
	/**
	 * The four marker icons; setMarkerType gives one of them the selected tint and the other three
	 * the unselected tint.
	 */
	ImageView arrowIcon;
	ImageView defaultIcon;
	ImageView carIcon;
	ImageView carPinkIcon;

	/**
	 * Requires the four icon fields, so it can only run after onCreate has looked them up.
	 * MULTIPLY multiplies each icon pixel by the tint colour, so the icon keeps its shape and
	 * shading. A type that matches no case changes no tint but is still stored below. A null type
	 * throws NullPointerException at the switch, as a Java switch on a String does.
	 */
	private void setMarkerType(String markerType) {
		switch (markerType) {
			case "arrow":
				arrowIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.selected), PorterDuff.Mode.MULTIPLY);
				carIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				carPinkIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				defaultIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				break;
			case "car":
				carIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.selected), PorterDuff.Mode.MULTIPLY);
				arrowIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				carPinkIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				defaultIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				break;
			case "carPink":
				carIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				carPinkIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.selected), PorterDuff.Mode.MULTIPLY);
				arrowIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				defaultIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				break;
			case "default":
				defaultIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.selected), PorterDuff.Mode.MULTIPLY);
				carIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				carPinkIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				arrowIcon.setColorFilter(ContextCompat.getColor(this, ColorIds.unselected), PorterDuff.Mode.MULTIPLY);
				break;
		}

		// Set on every call, including the one from onCreate that only restores the saved type, so
		// the flag turns true even when the user picked nothing.
		AppConfig.markerChanged = true;
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString("markerType", markerType);
        editor.apply();
	}

	/**
	 * Stores only the OCR_ENABLED preference and sets no AppConfig field; onCreate reads the state
	 * back through functions.isOcrEnabled.
	 */
	private static void saveOcrEnabled(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putBoolean("OCR_ENABLED", isChecked);
		editor.apply();
	}

	/**
	 * The in-memory flag is updated before the preference, so code that reads AppConfig sees the
	 * change before apply finishes its background write.
	 */
	private static void savePictureInPicture(CompoundButton buttonView, boolean isChecked) {
		AppConfig.pictureInPicture = isChecked;
		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putBoolean("PICTURE_IN_PICTURE", AppConfig.pictureInPicture);
		editor.apply();
	}

	private void setupPictureInPicture() {
		RelativeLayout pipLayout = findViewById(ResourceIds.pip);
		View pipRow = findViewById(ResourceIds.pipRow);

		// For one fixed account email, both the row and the layout are hidden; the switch below is
		// still looked up and wired.
		if (AppConfig.userEmail.equals("googletestaccount@google.com")) {
            pipRow.setVisibility(View.GONE);
            pipLayout.setVisibility(View.GONE);
		}

		// The saved state is restored before the listener is attached, so restoring does not write
		// the preference again.
		SwitchCompat pictureInPictureSwitch = findViewById(ResourceIds.pipSwitch);
		if (AppConfig.pictureInPicture) {
			pictureInPictureSwitch.setChecked(true);
		}

		pictureInPictureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> savePictureInPicture(buttonView, isChecked));
	}

	/**
	 * Writes all five display flags together, whichever one changed. apply updates the in-memory
	 * preferences at once and writes to disk in the background.
	 */
	public void saveDisplaySettings() {
		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putBoolean("showPauseBtn", AppConfig.showPauseButton);
		editor.putBoolean("canTrackGPS", AppConfig.canTrackGps);
		editor.putBoolean("showMapIcons", AppConfig.showMapIcons);
		editor.putBoolean("showKM", AppConfig.showKm);
		editor.putBoolean("screenshotMap", AppConfig.screenshotMap);
		editor.apply();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch id picks the flag to update. An id that matches none leaves the flags alone,
		// but all five are still saved.
		if (buttonView.getId() == ResourceIds.gpsSwitch) {
			AppConfig.canTrackGps = isChecked;
		} else if (buttonView.getId() == ResourceIds.iconSwitch) {
			AppConfig.showMapIcons = isChecked;
		} else if (buttonView.getId() == ResourceIds.kmSwitch) {
			AppConfig.showKm = isChecked;
		} else if (buttonView.getId() == ResourceIds.showPauseBtnSwitch) {
			AppConfig.showPauseButton = isChecked;
		} else if (buttonView.getId() == ResourceIds.screenshotMapSwitch) {
			AppConfig.screenshotMap = isChecked;
		}

		saveDisplaySettings();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each icon is also the click target, since onCreate looks it up with the layout id. After
		// a marker change, the five display flags are saved as well; setMarkerType has already
		// stored the marker itself.
		if (id == ResourceIds.arrowIconLayout) {
			setMarkerType("arrow");
		} else if (id == ResourceIds.carIconLayout) {
			setMarkerType("car");
		} else if (id == ResourceIds.carIconPinkLayout) {
			setMarkerType("carPink");
		} else if (id == ResourceIds.defaultIconLayout) {
			setMarkerType("default");
		}

		saveDisplaySettings();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.advancedOptions);

		functions.setupActivity(this);

        setupPictureInPicture();

		gpsSwitch = findViewById(ResourceIds.gpsSwitch);
        SwitchCompat iconSwitch = findViewById(ResourceIds.iconSwitch);
		SwitchCompat kmSwitch = findViewById(ResourceIds.kmSwitch);

		SwitchCompat showPauseButtonSwitch = findViewById(ResourceIds.showPauseBtnSwitch);
		SwitchCompat screenShotMapSwitch = findViewById(ResourceIds.screenshotMapSwitch);

		arrowIcon = findViewById(ResourceIds.arrowIconLayout);
		carIcon = findViewById(ResourceIds.carIconLayout);
		carPinkIcon = findViewById(ResourceIds.carIconPinkLayout);
		defaultIcon = findViewById(ResourceIds.defaultIconLayout);

		arrowIcon.setOnClickListener(this);
		carIcon.setOnClickListener(this);
		carPinkIcon.setOnClickListener(this);
		defaultIcon.setOnClickListener(this);

		// Listeners are attached before the restore block below, so each setChecked(true) there
		// calls onCheckedChanged and saves the same values again. A false flag is never applied,
		// so that switch keeps the state the layout gives it.
		gpsSwitch.setOnCheckedChangeListener(this);
		iconSwitch.setOnCheckedChangeListener(this);
		kmSwitch.setOnCheckedChangeListener(this);
		showPauseButtonSwitch.setOnCheckedChangeListener(this);
		screenShotMapSwitch.setOnCheckedChangeListener(this);

		optionsLayout = findViewById(ResourceIds.advancedOptionsLayout);

		// Any exception while setting the status bar colour is ignored, and the window keeps its
		// default bar.
		try {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
		} catch (Exception ignore) {
		}

		//Show Action Bar back button.
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Map Options");
			actionBar.setDisplayHomeAsUpEnabled(true);

			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));
			// Rebuilds the title as a span coloured onPrimary along its whole length, for example
			// characters 0 to 11 of "Map Options".
			SpannableString s = new SpannableString(actionBar.getTitle());
			s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.onPrimary, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			actionBar.setTitle(s);

			// SRC_ATOP keeps the arrow's shape and replaces its colour with onPrimary.
			final Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.backArrow, null);
			if (drawable != null) {
				drawable.setColorFilter(getResources().getColor(ColorIds.onPrimary, null), PorterDuff.Mode.SRC_ATOP);
				getSupportActionBar().setHomeAsUpIndicator(drawable);
			}
		}

		if (AppConfig.canTrackGps) {
			gpsSwitch.setChecked(true);
		}

		if (AppConfig.showMapIcons) {
			iconSwitch.setChecked(true);
		}

		if (AppConfig.showKm) {
			kmSwitch.setChecked(true);
		}

		if (AppConfig.showPauseButton) {
			showPauseButtonSwitch.setChecked(true);
		}

		if (AppConfig.screenshotMap) {
			screenShotMapSwitch.setChecked(true);
		}

		// Restores the saved marker tint. As a side effect this sets markerChanged and writes
		// markerType again.
		setMarkerType(AppConfig.markerType);

		SwitchCompat enableOcrSwitch = findViewById(ResourceIds.ocrSwitch);
		if (functions.isOcrEnabled()) {
			enableOcrSwitch.setChecked(true);
		}

		// Attached after the restore, so restoring the OCR state causes no write.
		enableOcrSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveOcrEnabled(buttonView, isChecked));

		 // Back saves and returns the same result as the up arrow in onOptionsItemSelected, so
		 // both exits leave the caller in the same state.
		 OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			 @Override
			 public void handleOnBackPressed() {
				 saveDisplaySettings();

				 Intent returnIntent = new Intent();
				 returnIntent.putExtra("loadPage", 0);
				 setResult(RESULT_OK, returnIntent);
				 finish();
			 }
		 };

		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			saveDisplaySettings();

			Intent returnIntent = new Intent();
			returnIntent.putExtra("loadPage", 0);
			setResult(RESULT_OK, returnIntent);
			finish();

			return true;
		}

		// Any other menu item goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 1050 is handled, and only when the permission is granted. GPS
		// tracking is then switched on and saved; setChecked also fires onCheckedChanged, which
		// saves a second time.
		if (requestCode == 1050 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// Only the flag is set before setChecked, because the switch listener sets it as well.
			AppConfig.canTrackGps = true;
			gpsSwitch.setChecked(true);
			saveDisplaySettings();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume. Nothing in this screen clears it.
		AppConfig.activityResumed = true;
	}
}
