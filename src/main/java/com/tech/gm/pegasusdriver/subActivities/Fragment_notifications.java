/*
 * Lets the user turn four notification types on or off. Each switch is bound to its own static
 * saver, which copies the new state into an AppConfig flag and then stores it under its own
 * preference key. onCreate attaches the listeners before restoring the saved states, so restoring
 * a true flag writes it again. Back and the up arrow only finish the screen and set no result.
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

import com.tech.gm.pegasusdriver.utility.Functions;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.state.AppConfig;

/*
Fragment_notifications. Lets the user choose which notifications are enabled
and stores the choices in the shared preferences.
 */
public class Fragment_notifications extends AppCompatActivity {

	/**
	 * Used only for the setupActivity call in onCreate.
	 */
	final Functions functions = new Functions();

	/**
	 * Each saver sets the in-memory flag before persisting it. Changing a key string leaves the
	 * value saved under the old key behind.
	 */
	private static void saveAppNotify(CompoundButton buttonView, boolean isChecked) {
		AppConfig.appNotify = isChecked;

		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putBoolean("appNotify", AppConfig.appNotify);
		editor.apply();
	}

	private static void saveTripNotify(CompoundButton buttonView, boolean isChecked) {
		AppConfig.tripNotify = isChecked;

		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putBoolean("TRIP_NOTIFY", AppConfig.tripNotify);
		editor.apply();
	}

	private static void saveFiltersPassedNotify(CompoundButton buttonView, boolean isChecked) {
		AppConfig.filtersPassedNotify = isChecked;

		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putBoolean("FILTERS_PASSED_NOTIFY", AppConfig.filtersPassedNotify);
		editor.apply();
	}

	private static void saveFiltersFailedNotify(CompoundButton buttonView, boolean isChecked) {
		AppConfig.filtersFailedNotify = isChecked;

		SharedPreferences.Editor editor = AppConfig.preferences.edit();
		editor.putBoolean("FILTERS_FAILED_NOTIFY", AppConfig.filtersFailedNotify);
		editor.apply();
	}

	/**
	 * Titles the bar, shows the up arrow and colours the background, title and arrow to match the
	 * primary and onPrimary colours.
	 */
	void setupActionBar() {
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle("Notifications");
			ab.setDisplayHomeAsUpEnabled(true);

			ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));
			SpannableString s = new SpannableString(ab.getTitle());
			s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.onPrimary, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ab.setTitle(s);

			final Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.backArrow, null);
			if (drawable != null) {
				drawable.setColorFilter(getResources().getColor(ColorIds.onPrimary, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(drawable);
			}
		}
	}

	/**
	 * Any exception is ignored, and the window keeps its default status bar.
	 */
	void setupStatusBar() {
		try {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
		} catch (Exception ignore) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.notifications);

		setupStatusBar();
		setupActionBar();

		functions.setupActivity(this);

		SwitchCompat notificationsSwitch = findViewById(ResourceIds.appNotifySwitch);
		// Listeners are attached before the restore checks below, so each setChecked(true) calls
		// its saver and rewrites the same value. A false flag leaves the switch in the state the
		// layout gives it.
		notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveAppNotify(buttonView, isChecked));

		SwitchCompat tripSwitch = findViewById(ResourceIds.tripSwitch);
		tripSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveTripNotify(buttonView, isChecked));

		SwitchCompat filtersPassedSwitch = findViewById(ResourceIds.filtersPassedSwitch);
		filtersPassedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveFiltersPassedNotify(buttonView, isChecked));

		SwitchCompat filtersFailedSwitch = findViewById(ResourceIds.filtersFailedSwitch);
		filtersFailedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> saveFiltersFailedNotify(buttonView, isChecked));

		if (AppConfig.appNotify) {
			notificationsSwitch.setChecked(true);
		}

		if (AppConfig.tripNotify) {
			tripSwitch.setChecked(true);
		}

		if (AppConfig.filtersPassedNotify) {
			filtersPassedSwitch.setChecked(true);
		}

		if (AppConfig.filtersFailedNotify) {
			filtersFailedSwitch.setChecked(true);
		}

		// No result intent is set before finish, so the caller receives RESULT_CANCELED.
		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
			}
		};

		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume. Nothing in this screen clears it.
		AppConfig.activityResumed = true;
	}
}
