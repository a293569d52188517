/*
 * Shows the driver's stored request history as a list with three averages: offer, offer per hour
 * and offer per mile. Every refresh goes through reload, which rereads all rows from
 * RequestHistoryDb into the shared history array. The summary and the list adapter are then both
 * rebuilt from that same array. Refreshes come from onResume, from a local broadcast carrying a
 * refresh_history extra, and after the user confirms clearing. The store must be created in
 * onCreate before the first reload in onResume, and history stays null until that first reload.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.RequestHistoryDb;
import app.list.RequestHistoryAdapter;
import com.tech.gm.pegasusdriver.R;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

import org.json.JSONArray;

public class RequestHistory extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

	//Resources

	ListView historyList;
	Button clearButton;
	RelativeLayout rootLayout;

	//Variables

	JSONArray history;

	//Classes

	Functions functions = new Functions();
	/**
	 * Created in onCreate and used by every reload; the first reload in onResume depends on it
	 * already being set.
	 */
	RequestHistoryDb historyStore;

	/**
	 * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so it
	 * hears only in-app broadcasts on its filter action, and it stays registered while the screen
	 * is stopped.
	 */
	private final BroadcastReceiver historyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;

			android.os.Bundle extras = intent.getExtras();
			// Only the presence of the refresh_history key matters; its value is never read, and
			// intents without extras are ignored.
			if (extras == null || !extras.containsKey("refresh_history")) return;

			reload();
		}
	};

	/**
	 * Entry point for every refresh: the array is reset, then loadHistory replaces it with a fresh
	 * read, so no rows from an earlier load are kept.
	 */
	public void reload() {
		history = new JSONArray();
		loadHistory();
	}

	private void loadHistory() {
		// Replaces the array with every stored row; the summary and the list below both read this
		// same array.
		history = historyStore.getAllRequestsJson();

		// A row missing any of the four keys besides the offer throws here. The summary stops at
		// that row and earlier text stays in place, but the list below still updates.
		try {
			updateSummary();
		} catch (org.json.JSONException ignored) {}

		updateList();
	}

	private void onConfirmClear(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View view) {
		// The sheet is dismissed before the store is emptied; the reload that follows then shows
		// 0.00 for all three averages and swaps in the empty-list view.
		sheet.dismiss();
		historyStore.clearRequests();
		android.widget.Toast.makeText(RequestHistory.this, "History has been cleared", android.widget.Toast.LENGTH_SHORT).show();
		reload();
	}

	private void updateList() {
		// With rows, a new adapter is built over the current array each time; with none, the
		// adapter is cleared and the no_history view takes the list's place.
		if (history.length() > 0) {
			RequestHistoryAdapter adapter = new RequestHistoryAdapter(this, history);
			historyList.setAdapter(adapter);
		} else {
			historyList.setAdapter(null);
			historyList.setEmptyView(findViewById(R.id.no_history));
		}
	}

	private void updateSummary() throws org.json.JSONException {
		TextView avgOffer = findViewById(R.id.avg_offer);
		TextView avgHour = findViewById(R.id.avg_hour);
		TextView avgMile = findViewById(R.id.avg_mile);

		double totalOffer = 0;
		double totalPricePerHour = 0;
		double totalPricePerMile = 0;
		int counted = 0;

		// Example row: offer 12, pickup time 5 plus trip time 25 give time 30, and pickup distance
		// 1 plus trip distance 3 give distance 4.
		for (int index = 0; index < history.length(); index++) {
			org.json.JSONObject item = history.getJSONObject(index);
			// An offer that is no number, such as "N/A", counts as no offer.
			double offer = item.optDouble("key_offer", 0);
			double pickupTime = item.getDouble("key_pickup_time");
			double tripTime = item.getDouble("key_trip_time");
			double pickupDistance = item.getDouble("key_pickup_distance");
			double tripDistance = item.getDouble("key_trip_distance");
			double time = pickupTime + tripTime;
			double distance = pickupDistance + tripDistance;

			// Rows with no offer or no distance add nothing to the totals and are left out of the
			// divisor below.
			if (offer > 0 && distance > 0) {
				counted++;
				totalOffer += offer;
				totalPricePerMile += functions.safeRatioRounded(offer, distance);
				// Continuing the example, 12 / 30 is 0.4, and times 60 gives 24 added to the
				// hourly total; a counted row whose times sum to zero adds nothing here.
				if (time > 0) totalPricePerHour += ((offer / time) * 60);
			}
		}

		// Every average divides by the rows counted above: three rows totalling 30 give 10, and a
		// skipped fourth row does not lower it.
		counted = Math.max(1, counted);
		// When no row was counted, the divisor is forced to 1, so all three totals, still 0,
		// display as 0.00 instead of dividing by zero.
		double offersAvg = (totalOffer / counted);
		double hourAvg = (totalPricePerHour / counted);
		double mileAvg = (totalPricePerMile / counted);

		// Each average is rounded to two decimals in the device locale and wrapped by the
		// currency_format string resource.
		avgOffer.setText(getString(R.string.currency_format, String.format(java.util.Locale.getDefault(), "%.2f", offersAvg)));
		avgHour.setText( getString(R.string.currency_format, String.format(java.util.Locale.getDefault(), "%.2f", hourAvg)));
		avgMile.setText( getString(R.string.currency_format, String.format(java.util.Locale.getDefault(), "%.2f", mileAvg)));
	}

	private void showClearDialog() {
		// A fresh sheet is built each time it opens; only its confirm button is wired, passing
		// this sheet to onConfirmClear so it can be dismissed there.
		com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
		View dialogView = android.view.LayoutInflater.from(this).inflate(R.layout.sheet_dialog, findViewById(R.id.sheet_dialog_parent));
		TextView title = dialogView.findViewById(R.id.sheet_title);
		TextView message = dialogView.findViewById(R.id.sheet_details);
		title.setText("Delete history?");
		message.setText("This will delete all your history, this can not be undone, are you sure?");
		Button confirmButton = dialogView.findViewById(R.id.confirmButton);
		confirmButton.setText("Confirm");
		confirmButton.setOnClickListener(confirmView -> onConfirmClear(sheet, confirmView));
		sheet.setContentView(dialogView);
		sheet.show();
	}

	/**
	 * The dialog opens only when history holds rows; this read relies on the reload in onResume
	 * having already filled history.
	 */
	@Override
	public void onClick(View view) {if (view.getId() == R.id.buttonClear && history.length() > 0) showClearDialog();}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_history);
		historyStore = new RequestHistoryDb(this);

		LocalBroadcastManager.getInstance(this).registerReceiver(historyReceiver,
				new IntentFilter("Maxymo"));

		rootLayout = findViewById(R.id.main_layout);
		historyList = findViewById(R.id.history_list);
		clearButton = findViewById(R.id.buttonClear);
		clearButton.setOnClickListener(this);

		// Status bar tinting is best effort; any failure is swallowed and the default bar color
		// stays.
		try {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.bar_background));
		} catch (Exception ignored) {}

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle("Request History");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bar_background, null)));
			// The title is rewrapped in a span so it takes the bar_text color; the back arrow
			// below is tinted with the same color.
			SpannableString title = new SpannableString(actionBar.getTitle());
			title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bar_text, null)), 0, title.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			actionBar.setTitle(title);
			Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.back_arrow, null);
			if (drawable != null) {
				drawable.setColorFilter(getResources().getColor(R.color.bar_text, null), PorterDuff.Mode.SRC_ATOP);
				getSupportActionBar().setHomeAsUpIndicator(drawable);
			}
		}

		// System back and the toolbar up button both just finish the activity.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				RequestHistory.this.finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped so a failed unregister cannot interrupt teardown.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(historyReceiver);
		} catch (Exception ignored) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.inForeground = true;
		// Rereads the store on every return to the screen, so rows added while it was hidden
		// appear.
		reload();
	}
}
