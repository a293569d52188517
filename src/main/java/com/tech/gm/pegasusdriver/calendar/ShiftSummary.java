/*
 * Shows the driving summary for one day, given as a "date" extra in MM/dd/yyyy form, and lets the
 * driver add a shift record for that day. onCreate reads the extra and wires the buttons. onResume
 * calls refreshShiftDetails, which reads the day's totals from tripRepository, fills the views,
 * and geocodes the start and end addresses on a background thread; loadRouteMaps then shows both
 * points as static map images. The edit image opens showEditSheet, whose pickers write the
 * startDate and endDate fields and the time labels that saveShiftEdits reads. saveShiftEdits
 * inserts a new route row, stores a last-upload date, starts an upload and redraws the summary,
 * and it relies on showEditSheet having reset startDate and endDate first.
 */
package com.tech.gm.pegasusdriver.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.resources.StringIds;

import app.state.AppConfig;

import app.database.ServerRouteDatabase;

import app.tracking.AccountSync;

public class ShiftSummary extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Helper used here for loading settings, geocoding addresses, miles-to-km text, duration text
     * and yesterday's date string.
     */
    final Functions utils = new Functions();
    /**
     * Starts the trip upload once saveShiftEdits has inserted a new row.
     */
    final AccountSync syncHelper = new AccountSync();
    String tripDetailsKey = "MAXYMO_TRIP_DETAILS";
    /**
     * Parses the incoming date extra, so the extra must look like 03/05/2024. The US locale makes
     * parsing independent of the device language.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Header format: 03/05/2024 is shown as Tuesday Mar 05 2024, with English day and month names
     * because of the US locale.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEEE MMM dd yyyy", Locale.US);
    /**
     * date stays empty until onCreate reads the extra, and onResume skips the refresh while it is
     * empty. startDate and endDate hold the sheet's picked dates in MM/dd/yyyy and are joined to
     * the picked times on save. parsedDate is only passed on to ShiftList. The two map strings are
     * the prefix and suffix wrapped around each static map query in loadRouteMaps.
     */
    String date = "", startDate = "", endDate = "", parsedDate = "", staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?", mapsApiKeySuffix = "&key=YOUR_MAPS_API_KEY";
    /**
     * Created in onCreate, which runs before onResume, so it exists when refreshShiftDetails first
     * reads from it; every shift read and write here goes through it.
     */
    ServerRouteDatabase tripRepository;

    /**
     * Turns a picked date and time such as 03/05/2024 01:05 PM into epoch milliseconds as decimal
     * text, read in the device's time zone. The pattern matches a startDate or endDate value, one
     * space, and a label written by the time pickers. Unparseable text and a null parse result
     * both give "0", so a bad time is stored as zero rather than stopping the save.
     */
    private String toEpochMillis(final String date) {
        final DateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

        try {
            Date myDate = format.parse(date);
            return String.valueOf(myDate != null ? myDate.getTime() : 0);
        } catch (ParseException e) {
            return "0";
        }

    }

    /**
     * Target of the on-screen back control; the View parameter only fits the OnClickListener shape
     * used by the method reference in onCreate.
     */
    private void closeScreen(View v) {
        this.finish();
    }

    private void onEditClicked(View v) {
        showEditSheet();
    }

    /**
     * Hands the current day to ShiftList under the same "date" and "parsed_date" keys that this
     * screen reads in onCreate.
     */
    private void openShiftList(View v) {
        Intent shiftList = new Intent(this, ShiftList.class);
        shiftList.putExtra("date", date);
        shiftList.putExtra("parsed_date", parsedDate);
        startActivity(shiftList);
    }

    /**
     * Builds one static map URL per end of the route and loads both. Nothing loads unless both
     * points were geocoded. The address is URL-encoded, so a "#" or "&" in it stays in the centre.
     */
    private void loadRouteMaps(LatLng startLatLng, String start_address, String end_address, LatLng endLatLng) {

        if (startLatLng != null && endLatLng != null) {
            // The centre comes from the address text, while the green S marker uses the geocoded
            // coordinates; zoom 18 and a 600x300 image are fixed. %7C is the URL-encoded "|" that
            // separates the marker's style parts.
            String startUrl = this.staticMapUrl +
                    "center=" + Uri.encode(start_address) +
                    "&zoom=18&size=600x300&maptype=roadmap" +
                    "&markers=color:green%7Clabel:S%7C" + startLatLng.latitude + "," + startLatLng.longitude +
                    this.mapsApiKeySuffix;

            // Same request for the end of the route, with a red E marker.
            String endUrl = this.staticMapUrl +
                    "center=" + Uri.encode(end_address) +
                    "&zoom=18&size=600x300&maptype=roadmap" +
                    "&markers=color:red%7Clabel:E%7C" + endLatLng.latitude + "," + endLatLng.longitude +
                    this.mapsApiKeySuffix;

            // Only exceptions thrown while starting the loads or setting the listeners reach the
            // catch; download failures go to the empty Picasso callbacks in loadStartMap and
            // loadEndMap and show no message.
            try {
                loadStartMap(startUrl, findViewById(ResourceIds.startMap));
                loadEndMap(endUrl, findViewById(ResourceIds.endMap));
                // Either map opens the trip's start and end on the map screen.
                View.OnClickListener openTripMap = view -> startActivity(new Intent(this, TripMap.class)
                        .putExtra("startLat", String.valueOf(startLatLng.latitude))
                        .putExtra("startLng", String.valueOf(startLatLng.longitude))
                        .putExtra("endLat", String.valueOf(endLatLng.latitude))
                        .putExtra("endLng", String.valueOf(endLatLng.longitude)));
                // Listeners are set only inside this branch, so the map images get no click
                // listener from this code until both coordinates exist.
                findViewById(ResourceIds.startMap).setOnClickListener(openTripMap);
                findViewById(ResourceIds.endMap).setOnClickListener(openTripMap);
            } catch (Exception ex) {
                Toast.makeText(this, "Error loading maps, please try again", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Called from an AsyncTask worker thread started in refreshShiftDetails, so the two lookups
     * stay off the UI thread. If either address is empty there is no lookup, and neither map is
     * loaded.
     */
    private void geocodeAddresses(String start_address, String end_address) {

        if (start_address.isEmpty() || end_address.isEmpty()) {
            return;
        }

        // loadRouteMaps tests both results for null before building URLs, so a null result for
        // either one leaves both maps unloaded.
        LatLng startLatLng = this.utils.geocodeAddress(this, start_address);
        LatLng endLatLng = this.utils.geocodeAddress(this, end_address);

        // loadRouteMaps starts Picasso loads and sets click listeners on views, so it is posted to
        // the UI thread with both lookup results captured.
        runOnUiThread(
                // Running in the UI thread
                () -> loadRouteMaps(startLatLng, start_address, end_address, endLatLng));

    }

    /**
     * Converts the picker's 24-hour values into the 12-hour label that toEpochMillis parses. Hour
     * 0 gives 12 AM, hour 12 gives 12 PM, and hour 13 with minute 5 gives "01:05 PM". The US
     * locale keeps ASCII digits in the form the parser expects.
     */
    private static void setTimeLabel(TextView timeText, TimePicker view, int hourOfDay, int minute) {
        int displayHour = (hourOfDay % 12 == 0) ? 12 : (hourOfDay % 12);
        String amPm = (hourOfDay >= 12) ? "PM" : "AM";

        String time = String.format(Locale.US, "%02d:%02d %s", displayHour, minute, amPm);
        timeText.setText(time);
    }

    /**
     * Opens a 12-hour time picker preset to the current time. The chosen time lands only in the
     * end-time label, which saveShiftEdits reads back as text.
     */
    private void pickEndTime(TextView timeText, View view1) {
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23, the same range the picker reports back to setTimeLabel.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Time Picker
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                (view, hourOfDay, minute1) -> setTimeLabel(timeText, view, hourOfDay, minute1),
                hour, minute, false
        );

        timePickerDialog.show();
    }

    /**
     * Reads every field of the edit sheet, turns empty fields into zeros, and adds the shift
     * through insertRoute as a new row with a fresh id taken from the clock. Integer fields, the
     * duration and the trip counts, are checked inside the try below. Decimal fields throw
     * NumberFormatException to the caller. Nothing is stored if either time label is empty, and in
     * that case the sheet stays open without any message.
     */
    private void saveShiftEdits(TextView shiftStartTime, TextView shiftEndTime, EditText startAddress, EditText endAddress, EditText duration_hour, EditText duration_minutes, EditText uberTrips, EditText lyftTrips, EditText grubhubTrips, EditText didiTrips, EditText olaTrips, EditText zoomyTrips, EditText earnings, EditText tips, EditText bonuses, EditText surge, EditText tollsFees, EditText waitTime, EditText cash, EditText cardTips, EditText distance, EditText weeklyDeductions, EditText extraFoodMoney, EditText itemTransported, EditText totalEarnings, com.google.android.material.bottomsheet.BottomSheetDialog editSheet, View view) {

        // showEditSheet sets no text on the time labels, so they hold whatever the layout gives
        // them until a picker writes to them.
        String start_time = shiftStartTime.getText().toString().trim();
        String end_time = shiftEndTime.getText().toString().trim();
        String start_address = startAddress.getText().toString().trim();
        String end_address = endAddress.getText().toString().trim();
        // The duration is typed separately from the two times, and nothing here checks that they
        // agree.
        String hour_set = duration_hour.getText().toString().trim();
        String minute_set = duration_minutes.getText().toString().trim();

        // Counts default to 0 so that empty fields still produce a value.
        int tripCount_uber = 0, tripCount_lyft = 0, tripCount_grubhub = 0, tripCount_didi = 0, tripCount_ola = 0, tripCount_zoomy = 0;

        // Durations are zero-padded to two digits: hours "7" and minutes "5" give "07:05". A parse
        // failure saves nothing; a message asks for numbers and the sheet stays open.
        try {

            if (hour_set.isEmpty()) {
                hour_set = "00";
            } else {
                int dur = Integer.parseInt(hour_set);
                hour_set = String.format(Locale.US, "%02d", dur);
            }

            if (minute_set.isEmpty()) {
                minute_set = "00";
            } else {
                int dur = Integer.parseInt(minute_set);
                minute_set = String.format(Locale.US, "%02d", dur);
            }

            // Trip counts must be whole numbers. "3" works, but "3.0" or a value beyond int range
            // throws and lands in the catch below.
            tripCount_uber = !TextUtils.isEmpty(uberTrips.getText()) ? Integer.parseInt(uberTrips.getText().toString()) : 0;
            tripCount_lyft = !TextUtils.isEmpty(lyftTrips.getText()) ? Integer.parseInt(lyftTrips.getText().toString()) : 0;
            tripCount_grubhub = !TextUtils.isEmpty(grubhubTrips.getText()) ? Integer.parseInt(grubhubTrips.getText().toString()) : 0;
            tripCount_didi = !TextUtils.isEmpty(didiTrips.getText()) ? Integer.parseInt(didiTrips.getText().toString()) : 0;
            tripCount_ola = !TextUtils.isEmpty(olaTrips.getText()) ? Integer.parseInt(olaTrips.getText().toString()) : 0;
            tripCount_zoomy = !TextUtils.isEmpty(zoomyTrips.getText()) ? Integer.parseInt(zoomyTrips.getText().toString()) : 0;

        } catch (Exception e) {
            // Covers only the duration and trip-count parsing; returning here leaves the sheet
            // open and the database unchanged.
            Toast.makeText(this, "Please enter numbers only", Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, hours "7" with the minutes field empty gives "07:00".
        String duration = hour_set + ":" + minute_set;
        // Empty money fields count as 0. A NumberFormatException from non-numeric text goes to
        // the save button's handler, which shows the same message and saves nothing.
        double fare = !TextUtils.isEmpty(earnings.getText()) ? Double.parseDouble(earnings.getText().toString()) : 0;
        double tip = !TextUtils.isEmpty(tips.getText()) ? Double.parseDouble(tips.getText().toString()) : 0;
        double bonus = !TextUtils.isEmpty(bonuses.getText()) ? Double.parseDouble(bonuses.getText().toString()) : 0;
        double surgeCharge = !TextUtils.isEmpty(surge.getText()) ? Double.parseDouble(surge.getText().toString()) : 0;
        double toll = !TextUtils.isEmpty(tollsFees.getText()) ? Double.parseDouble(tollsFees.getText().toString()) : 0;
        double waitingTime = !TextUtils.isEmpty(waitTime.getText()) ? Double.parseDouble(waitTime.getText().toString()) : 0;
        double cashTip = !TextUtils.isEmpty(cash.getText()) ? Double.parseDouble(cash.getText().toString()) : 0;
        double cardTip = !TextUtils.isEmpty(cardTips.getText()) ? Double.parseDouble(cardTips.getText().toString()) : 0;
        double totalDistance = !TextUtils.isEmpty(distance.getText()) ? Double.parseDouble(distance.getText().toString()) : 0;
        double deductions = !TextUtils.isEmpty(weeklyDeductions.getText()) ? Double.parseDouble(weeklyDeductions.getText().toString()) : 0;
        double extraFood = !TextUtils.isEmpty(extraFoodMoney.getText()) ? Double.parseDouble(extraFoodMoney.getText().toString()) : 0;
        double item = !TextUtils.isEmpty(itemTransported.getText()) ? Double.parseDouble(itemTransported.getText().toString()) : 0;
        double total = !TextUtils.isEmpty(totalEarnings.getText()) ? Double.parseDouble(totalEarnings.getText().toString()) : 0;

        // Only the time labels are checked here, because showEditSheet seeded both dates from the
        // summary date.
        if (!start_time.isEmpty() && !end_time.isEmpty()) {

            // The millisecond clock at save time becomes the record id, so two saves in the same
            // millisecond would get the same id.
            String tripId = String.valueOf(System.currentTimeMillis());
            String invoiceId = "";
            // The fare keeps Double's own text, so 12 becomes "12.0", unlike the rounded amounts
            // below.
            String fares = String.valueOf(fare);
            // startDate and endDate are whatever the date pickers last chose in this sheet, or the
            // summary date if they were left alone. A date and time pair that fails to parse is
            // stored as "0".
            String tripStartTime = toEpochMillis(this.startDate + " " + start_time);
            String tripEndTime = toEpochMillis(this.endDate + " " + end_time);

            // The sheet has no pickup, arrival or drop-off times, so each is stored as "0".
            String pickUpTime = "0";
            String arrivalTime = "0";
            String dropOffTime = "0";

            // These reach insertRoute in the order tripCountUber, tripCountLyft, tripCountZoomy,
            // tripCountGrubhub, tripCountDidi, tripCountOla, not the order declared here. Keep
            // that call in step with its parameter list when adding a service.
            String tripCountUber = String.valueOf(tripCount_uber);
            String tripCountLyft = String.valueOf(tripCount_lyft);
            String tripCountDidi = String.valueOf(tripCount_didi);
            String tripCountGrubhub = String.valueOf(tripCount_grubhub);
            String tripCountOla = String.valueOf(tripCount_ola);
            String tripCountZoomy = String.valueOf(tripCount_zoomy);

            // These amounts are rounded to one decimal (3.46 becomes "3.5"), always with a
            // period, as the summary parses them back.
            String tipAmount = String.format(Locale.US, "%.1f", tip);
            String bonusAmount = String.format(Locale.US, "%.1f", bonus);
            String cashTipAmount = String.format(Locale.US, "%.1f", cashTip);
            String surgeChargeAmount = String.format(Locale.US, "%.1f", surgeCharge);
            String tollFees = String.format(Locale.US, "%.1f", toll);
            String waitingAmount = String.format(Locale.US, "%.1f", waitingTime);

            // These keep full precision in Double's text form, such as "3.0" or "12.75", with no
            // rounding.
            String cardTipAmount = String.valueOf(cardTip);
            String totalDistanceMiles = String.valueOf(totalDistance);
            String weeklyDeductedAmount = String.valueOf(deductions);
            String extraFoodAmount = String.valueOf(extraFood);
            String itemTransportedAmount = String.valueOf(item);
            String totalEarningsAmount = String.valueOf(total);

            // insert new record
            this.tripRepository.insertRoute(tripId, invoiceId, fares, duration, tripStartTime,
                    tripEndTime, start_address, end_address, this.startDate, this.endDate, pickUpTime, arrivalTime, dropOffTime, tripCountUber, tripCountLyft, tripCountZoomy, tripCountGrubhub, tripCountDidi, tripCountOla, tipAmount, bonusAmount, cashTipAmount, surgeChargeAmount, tollFees, waitingAmount, cardTipAmount, totalDistanceMiles, weeklyDeductedAmount, extraFoodAmount, itemTransportedAmount, totalEarningsAmount);

            // Yesterday's date from utils is stored both in the shared AppConfig field and under
            // "lastUploadDate" in preferences before the upload starts.
            AppConfig.lastUploadDate = this.utils.getYesterdayDate();

            SharedPreferences.Editor editor = AppConfig.preferences.edit();
            editor.putString("lastUploadDate", this.utils.getYesterdayDate());
            // apply() writes to storage in the background. The AppConfig field above is set
            // directly, so it already holds the new value.
            editor.apply();

            this.syncHelper.uploadTrips(this);

            // Redraws from the database for this.date, the screen's own day, even if a different
            // start date was picked. The sheet closes only after the insert has run.
            refreshShiftDetails();
            editSheet.dismiss();
        }

    }

    /**
     * Static helper for the close control's lambda; the View parameter only fits the lambda's
     * argument.
     */
    private static void dismissSheet(com.google.android.material.bottomsheet.BottomSheetDialog editSheet, View view1) {
        editSheet.dismiss();
    }

    /**
     * DatePicker months count from 0, hence month + 1. Picking 5 March 2024 arrives as month 2 and
     * gives "03/05/2024", the form toEpochMillis expects before the time. The value replaces
     * startDate for this sheet and is shown in the label.
     */
    private void setStartDate(TextView dateText, DatePicker view, int year, int month, int dayOfMonth) {
        String start = String.format(Locale.US, "%02d/%02d/%04d", (month + 1), dayOfMonth, year);
        this.startDate = start;
        dateText.setText(start);
    }

    /**
     * Opens on today's date, not on the date shown in the label; only a date chosen in the dialog
     * changes startDate.
     */
    private void pickStartDate(TextView dateText, View view1) {
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year1, month1, dayOfMonth) -> setStartDate(dateText, view, year1, month1, dayOfMonth), year, month, day);
        datePickerDialog.show();
    }

    /**
     * Same 12-hour formatting as setTimeLabel, used by the start-time picker; for example 23:59
     * becomes "11:59 PM".
     */
    private static void setTimeLabelFromPicker(TextView timeText, TimePicker view, int hourOfDay, int minute) {
        int displayHour = (hourOfDay % 12 == 0) ? 12 : (hourOfDay % 12);
        String amPm = (hourOfDay >= 12) ? "PM" : "AM";
        String time = String.format(Locale.US, "%02d:%02d %s", displayHour, minute, amPm);

        timeText.setText(time);
    }

    /**
     * Mirrors pickEndTime but writes into the start-time label.
     */
    private void pickStartTime(TextView timeText, View view1) {
        final Calendar c = Calendar.getInstance();

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                (view, hourOfDay, minute1) -> setTimeLabelFromPicker(timeText, view, hourOfDay, minute1),
                hour, minute, false
        );

        timePickerDialog.show();

    }

    /**
     * Same conversion as setStartDate but stored in endDate, so a shift can end on a later day
     * than it starts.
     */
    private void setEndDate(TextView dateText, DatePicker view, int year, int month, int dayOfMonth) {
        String end = String.format(Locale.US, "%02d/%02d/%04d", (month + 1), dayOfMonth, year);
        this.endDate = end;
        dateText.setText(end);
    }

    /**
     * Like pickStartDate, it opens on today whatever endDate currently holds.
     */
    private void pickEndDate(TextView dateText, View view1) {
        final Calendar c = Calendar.getInstance();

        // on below line we are getting
        // our year, month and day.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // on below line we are creating a
        // variable for date picker dialog.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                // on below line we are passing context.
                this,
                (view, year1, month1, dayOfMonth) -> setEndDate(dateText, view, year1, month1, dayOfMonth),
                year, month, day);
        datePickerDialog.show();

    }

    /**
     * fit() sizes the image to the ImageView's bounds, so Picasso waits until the view has been
     * laid out. The empty callbacks mean a failed download leaves the view as it was and shows no
     * message.
     */
    private void loadEndMap(String url, ImageView endMap) {

        Picasso.get().load(url).fit().into(endMap, new Callback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Same loading rules as loadEndMap, for the start-point image.
     */
    private void loadStartMap(String url, ImageView startMap) {

        Picasso.get().load(url).fit().into(startMap, new Callback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Reads the day's totals as JSON from getDailySummary and fills every summary view from them.
     * Keys are read with getDouble, getInt and getString, which throw JSONException for a missing
     * or non-numeric key. The empty catch at the end swallows that exception, so every view after
     * the failing read keeps its previous text. This runs on each onResume and after each save,
     * and each run starts the background geocoding again.
     */
    private void refreshShiftDetails() {
        JSONObject shiftMetrics = this.tripRepository.getDailySummary(this.date);

        // Row containers whose visibility is decided near the end of the method from each
        // service's earnings and trip count.
        LinearLayout lyft_layout = findViewById(ResourceIds.lyft_layout);
        LinearLayout uber_layout = findViewById(ResourceIds.uber_layout);
        LinearLayout grubhub_layout = findViewById(ResourceIds.grubhub_layout);
        LinearLayout ola_layout = findViewById(ResourceIds.ola_layout);
        LinearLayout zoomy_layout = findViewById(ResourceIds.zoomy_layout);

        LinearLayout didi_layout = findViewById(ResourceIds.didi_layout);

        CardView deductions_holder = findViewById(ResourceIds.iv_deductions_holder);
        // Holds the two map images; it is made invisible when both addresses are empty.
        ScrollView mapScrollView = findViewById(ResourceIds.map_sscrollview);

        try {
            double totalDistance = shiftMetrics.getDouble("distance");
            int avgSpeed = shiftMetrics.getInt("average_speed");
            int topSpeed = shiftMetrics.getInt("top_speed");
            int durationMinutes = shiftMetrics.getInt("minutes_online");

            // These earnings also decide below whether each service row is shown.
            double uberEarning = shiftMetrics.getDouble("earnings_uber");
            double lyftEarning = shiftMetrics.getDouble("earnings_lyft");
            double grubhubEarning = shiftMetrics.getDouble("earnings_grubhub");
            double zoomyEarning = shiftMetrics.getDouble("earnings_zoomy");
            double didiEarning = shiftMetrics.getDouble("earnings_didi");
            double olaEarning = shiftMetrics.getDouble("earnings_ola");

            // The header total is the sum of the six earnings; for example, 12.5 and 7.25 with the
            // rest at 0 show "19.75".
            TextView earningsText = findViewById(ResourceIds.iv_shift_earning_txt);
            earningsText.setText(getString(StringIds.shift_earnings,
                    String.format(Locale.US, "%.2f", (uberEarning + lyftEarning + grubhubEarning + didiEarning + olaEarning + zoomyEarning))
            ));

            double uberDistance = shiftMetrics.getDouble("distance_uber");
            double lyftDistance = shiftMetrics.getDouble("distance_lyft");
            double grubhubDistance = shiftMetrics.getDouble("distance_grubhub");
            double didiDistance = shiftMetrics.getDouble("distance_didi");
            double olaDistance = shiftMetrics.getDouble("distance_ola");
            double zoomyDistance = shiftMetrics.getDouble("distance_zoomy");

            int tripCountUber = shiftMetrics.getInt("trips_uber");
            int tripCountLyft = shiftMetrics.getInt("trips_lyft");
            int tripCountGrubhub = shiftMetrics.getInt("trips_grubhub");
            int tripCountDidi = shiftMetrics.getInt("trips_didi");
            int tripCountOla = shiftMetrics.getInt("trips_ola");
            int tripCountZoomy = shiftMetrics.getInt("trips_zoomy");

            // review deductions amount
            TextView reviewDeductions = findViewById(ResourceIds.review_deductions);
            // The deduction is the whole day's distance times a rate chosen by the year in
            // this.date, shown with two decimals. A year outside 2021 to 2024 leaves the rate at
            // 0, so the text shows $0.00. For example, a distance of 40 in 2023 gives 40 × 0.655 =
            // 26.2, shown as $26.20.
            double deductions = 0;
            double deductionRate = 0;

            // The year is matched as text, so this relies on date being in MM/dd/yyyy form.
            if (this.date.contains("/2021")) {
                deductionRate = 0.560;
            } else if (this.date.contains("/2022")) {

                // 2022 uses a different rate after the mid-year change date
                SimpleDateFormat fullDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

                try {
                    Date fullDate = fullDateFormat.parse(this.date);
                    // Dates strictly after 06/30/2022 (midnight), so from 07/01/2022 on, get 0.625.
                    // If either parse fails, the rate stays 0.
                    Date fullRateStart = simpleDateFormat.parse("06/30/2022");

                    if (fullDate != null && fullRateStart != null) {
                        deductionRate = fullDate.after(fullRateStart) ? 0.625 : 0.585;
                    }

                } catch (Exception e) {
                    // don't do anything
                }

            } else if (this.date.contains("/2023")) {
                deductionRate = 0.655;
            } else if (this.date.contains("/2024")) {
                deductionRate = 0.670;
            }

            deductions = (totalDistance * deductionRate);
            reviewDeductions.setText("\u2022 Est. deduction $" + String.format(Locale.US, "%.2f", deductions));

            // map
            String start_address = shiftMetrics.getString("start_address").replaceAll("\\n", "").replaceAll(", USA", "");
            // Both addresses have newlines and every ", USA" removed before they are displayed and
            // geocoded. For example, "12 Main St,\nSpringfield, USA" becomes "12 Main
            // St,Springfield". The cleaned strings then go to geocodeAddresses on an AsyncTask
            // worker, so the maps appear some time after this method returns.
            String end_address = shiftMetrics.getString("end_address").replaceAll("\\n", "").replaceAll(", USA", "");

            // get map coordinates to display in summary
            AsyncTask.execute(() -> geocodeAddresses(start_address, end_address));

            // shift distance
            TextView shiftDistance = findViewById(ResourceIds.iv_shift_distance);
            // Miles text is shown only when the country setting is US and km display is off; any
            // other country, or the km switch, uses utils.milesToKm text instead. The miles figure
            // is formatted with the device locale, so it may use a decimal comma.
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                shiftDistance.setText(getString(StringIds.shift_distance, String.format(Locale.getDefault(), "%.1f", totalDistance)));
            } else {
                shiftDistance.setText(getString(StringIds.shift_distance_metric, this.utils.milesToKm(String.valueOf(totalDistance))));
            }

            // shift durations
            TextView shiftTime = findViewById(ResourceIds.iv_shift_duration);
            shiftTime.setText(this.utils.formatDuration(durationMinutes));

            TextView maxSpeed = findViewById(ResourceIds.iv_max_speed);
            TextView avgSpeeds = findViewById(ResourceIds.iv_average_speed);
            // Speeds are shown as the stored integers; only the unit label changes, and no
            // conversion happens here.
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                avgSpeeds.setText(getString(StringIds.shift_speed_imperial, String.valueOf(avgSpeed)));
                maxSpeed.setText(getString(StringIds.shift_speed_imperial, String.valueOf(topSpeed)));
            } else {
                avgSpeeds.setText(getString(StringIds.shift_speed_metric, String.valueOf(avgSpeed)));
                maxSpeed.setText(getString(StringIds.shift_speed_metric, String.valueOf(topSpeed)));
            }

            // The cleaned addresses are shown as text whether or not geocoding later succeeds.
            TextView startLoc = findViewById(ResourceIds.iv_start_text);
            startLoc.setText(start_address);

            TextView endLoc = findViewById(ResourceIds.iv_end_text);
            endLoc.setText(end_address);

            TextView didiDistances = findViewById(ResourceIds.iv_didi_distance);
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                didiDistances.setText(getString(StringIds.shift_distance, String.format(Locale.getDefault(), "%.1f", didiDistance)));
            } else {
                didiDistances.setText(getString(StringIds.shift_distance_metric, this.utils.milesToKm(String.valueOf(didiDistance))));
            }

            TextView didiEarningText = findViewById(ResourceIds.iv_didi_earning);
            didiEarningText.setText(getString(StringIds.shift_earnings, String.format(Locale.US, "%.2f", didiEarning)));

            TextView didiTripCountTxt = findViewById(ResourceIds.iv_didi_trip_count);
            // Only exactly 1 is singular; 0 and every other count use the plural.
            if (tripCountDidi == 1) {
                didiTripCountTxt.setText(tripCountDidi + " trip");
            } else {
                didiTripCountTxt.setText(tripCountDidi + " trips");
            }

            TextView grubhubDistances = findViewById(ResourceIds.iv_grubhub_distance);
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                grubhubDistances.setText(getString(StringIds.shift_distance, String.format(Locale.getDefault(), "%.1f", grubhubDistance)));
            } else {
                grubhubDistances.setText(getString(StringIds.shift_distance_metric, this.utils.milesToKm(String.valueOf(grubhubDistance))));
            }

            TextView grubhubEarningText = findViewById(ResourceIds.iv_grubhub_earning);
            grubhubEarningText.setText(getString(StringIds.shift_earnings, String.format(Locale.US, "%.2f", grubhubEarning)));

            TextView grubhubTripCountTxt = findViewById(ResourceIds.iv_grubhub_trip_count);
            if (tripCountGrubhub == 1) {
                // This service's count is labelled as deliveries rather than trips.
                grubhubTripCountTxt.setText(tripCountGrubhub + " delivery");
            } else {
                grubhubTripCountTxt.setText(tripCountGrubhub + " deliveries");
            }

            // The iv_uber_ views sit in the Lyft row (lyft_layout), the iv_lyft_ views in the Ola
            // row (ola_layout) and the iv_ub_ views in the Uber row.
            TextView lyftDistances = findViewById(ResourceIds.iv_uber_distance);
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                lyftDistances.setText(getString(StringIds.shift_distance, String.format(Locale.getDefault(), "%.1f", lyftDistance)));
            } else {
                lyftDistances.setText(getString(StringIds.shift_distance_metric, this.utils.milesToKm(String.valueOf(lyftDistance))));
            }

            TextView lyftEarningText = findViewById(ResourceIds.iv_uber_earning);
            lyftEarningText.setText(getString(StringIds.shift_earnings, String.format(Locale.US, "%.2f", lyftEarning)));

            TextView lyftTripCountTxt = findViewById(ResourceIds.iv_uber_trip_count);
            if (tripCountLyft == 1) {
                lyftTripCountTxt.setText(tripCountLyft + " trip");
            } else {
                lyftTripCountTxt.setText(tripCountLyft + " trips");
            }

            TextView olaDistances = findViewById(ResourceIds.iv_lyft_distance);
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                olaDistances.setText(getString(StringIds.shift_distance, String.format(Locale.getDefault(), "%.1f", olaDistance)));
            } else {
                olaDistances.setText(getString(StringIds.shift_distance_metric, this.utils.milesToKm(String.valueOf(olaDistance))));
            }

            TextView olaEarningText = findViewById(ResourceIds.iv_lyft_earning);
            olaEarningText.setText(getString(StringIds.shift_earnings, String.format(Locale.US, "%.2f", olaEarning)));

            TextView olaTripCountTxt = findViewById(ResourceIds.iv_lyft_trip_count);
            if (tripCountOla == 1) {
                olaTripCountTxt.setText(tripCountOla + " trip");
            } else {
                olaTripCountTxt.setText(tripCountOla + " trips");
            }

            TextView uberDistances = findViewById(ResourceIds.iv_ub_earnings_distance);
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                uberDistances.setText(getString(StringIds.shift_distance, String.format(Locale.getDefault(), "%.1f", uberDistance)));
            } else {
                uberDistances.setText(getString(StringIds.shift_distance_metric, this.utils.milesToKm(String.valueOf(uberDistance))));
            }

            TextView uberEarningText = findViewById(ResourceIds.iv_ub_earning);
            uberEarningText.setText(getString(StringIds.shift_earnings, String.format(Locale.US, "%.2f", uberEarning)));

            TextView uberTripCountTxt = findViewById(ResourceIds.iv_ub_trip_count);
            if (tripCountUber == 1) {
                uberTripCountTxt.setText(tripCountUber + " trip");
            } else {
                uberTripCountTxt.setText(tripCountUber + " trips");
            }

            TextView zoomyEarningsDistances = findViewById(ResourceIds.iv_zoomy_distance);
            if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                zoomyEarningsDistances.setText(getString(StringIds.shift_distance, String.format(Locale.getDefault(), "%.1f", zoomyDistance)));
            } else {
                zoomyEarningsDistances.setText(getString(StringIds.shift_distance_metric, this.utils.milesToKm(String.valueOf(zoomyDistance))));
            }

            TextView zoomyEarningText = findViewById(ResourceIds.iv_zoomy_earning);
            zoomyEarningText.setText(getString(StringIds.shift_earnings, String.format(Locale.US, "%.2f", zoomyEarning)));

            TextView zoomyTripCountTxt = findViewById(ResourceIds.iv_zoomy_trip_count);
            if (tripCountZoomy == 1) {
                zoomyTripCountTxt.setText(tripCountZoomy + " trip");
            } else {
                zoomyTripCountTxt.setText(tripCountZoomy + " trips");
            }

            // stays true only when every service has no earnings and no trips
            boolean hidden = true;

            // A row is hidden only when its earnings are exactly 0 and its trip count is 0, so
            // earnings without any trips still show the row.
            if (uberEarning == 0 && tripCountUber == 0) {
                uber_layout.setVisibility(View.GONE);
            } else {
                uber_layout.setVisibility(View.VISIBLE);
                hidden = false;
            }
            if (lyftEarning == 0 && tripCountLyft == 0) {
                lyft_layout.setVisibility(View.GONE);
            } else {
                lyft_layout.setVisibility(View.VISIBLE);
                hidden = false;
            }
            if (grubhubEarning == 0 && tripCountGrubhub == 0) {
                grubhub_layout.setVisibility(View.GONE);
            } else {
                grubhub_layout.setVisibility(View.VISIBLE);
                hidden = false;
            }

            if (didiEarning == 0 && tripCountDidi == 0) {
                didi_layout.setVisibility(View.GONE);
            } else {
                didi_layout.setVisibility(View.VISIBLE);
                hidden = false;
            }

            if (olaEarning == 0 && tripCountOla == 0) {
                ola_layout.setVisibility(View.GONE);
            } else {
                ola_layout.setVisibility(View.VISIBLE);
                hidden = false;
            }

            if (zoomyEarning == 0 && tripCountZoomy == 0) {
                zoomy_layout.setVisibility(View.GONE);
            } else {
                zoomy_layout.setVisibility(View.VISIBLE);
                hidden = false;
            }

            if (hidden) {
                deductions_holder.setVisibility(View.GONE);
            } else {
                deductions_holder.setVisibility(View.VISIBLE);
            }

            // INVISIBLE keeps the map area's space in the layout. One non-empty address is enough
            // to show the area, although geocodeAddresses loads maps only when both addresses are
            // non-empty.
            if (start_address.isEmpty() && end_address.isEmpty()) {
                mapScrollView.setVisibility(View.INVISIBLE);
            } else {
                mapScrollView.setVisibility(View.VISIBLE);
            }


        } catch (JSONException exception) {
        }

    }

    /**
     * Clears the translucent flag and asks the window to draw system bar backgrounds, which
     * setStatusBarColor needs before it takes effect, then colours the bar black. Exceptions are
     * ignored, so a styling failure does not stop onCreate.
     */
    private void setupStatusBar() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, ColorIds.black));
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Builds a new bottom sheet on every call, so nothing typed in a closed sheet carries over.
     * Its pickers change startDate, endDate and the time labels, and the save button hands every
     * field to saveShiftEdits.
     */
    private void showEditSheet() {

        // Both dates start as the summary day, which replaces any picks from an earlier sheet;
        // saveShiftEdits joins them with the picked times.
        this.endDate = this.startDate = this.date;

        final com.google.android.material.bottomsheet.BottomSheetDialog editSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this, SheetStyles.SheetDialog);

        View layout = LayoutInflater.from(getApplicationContext()).inflate(LayoutIds.shift_edit_summary, findViewById(ResourceIds.shift_edit_container));

        RelativeLayout closeEditShift = layout.findViewById(ResourceIds.backbtn);
        // Closing this way discards everything typed in the sheet, and nothing is saved.
        closeEditShift.setOnClickListener(view -> dismissSheet(editSheet, view));

        LinearLayout startDateLl = layout.findViewById(ResourceIds.iv_shift_start_date_holder);
        TextView shiftStartDate = layout.findViewById(ResourceIds.iv_shift_start_date);
        shiftStartDate.setText(this.startDate);
        startDateLl.setOnClickListener(view -> pickStartDate(shiftStartDate, view));

        LinearLayout startTimeLl = layout.findViewById(ResourceIds.iv_shift_start_time_holder);
        TextView shiftStartTime = layout.findViewById(ResourceIds.iv_shift_start_time);
        startTimeLl.setOnClickListener(view -> pickStartTime(shiftStartTime, view));

        LinearLayout endDateLl = layout.findViewById(ResourceIds.iv_shift_end_date_holder);
        TextView shiftEndDate = layout.findViewById(ResourceIds.iv_shift_end_date);
        shiftEndDate.setText(this.endDate);
        endDateLl.setOnClickListener(view -> pickEndDate(shiftEndDate, view));

        LinearLayout endTimeLl = layout.findViewById(ResourceIds.iv_shift_end_time_holder);
        TextView shiftEndTime = layout.findViewById(ResourceIds.iv_shift_end_time);
        endTimeLl.setOnClickListener(view -> pickEndTime(shiftEndTime, view));

        EditText endAddress = layout.findViewById(ResourceIds.iv_shift_end_address);
        EditText startAddress = layout.findViewById(ResourceIds.iv_shift_start_address);
        EditText durationHours = layout.findViewById(ResourceIds.iv_shift_duration_hours);
        EditText durationMinutes = layout.findViewById(ResourceIds.iv_shift_duration_minutes);
        EditText uberTrips = layout.findViewById(ResourceIds.iv_uber_trip);
        EditText grubhubTrips = layout.findViewById(ResourceIds.iv_grubhub_trip);
        EditText didiTrips = layout.findViewById(ResourceIds.iv_didi_trip);
        EditText lyftTrips = layout.findViewById(ResourceIds.iv_lyft_trip);
        EditText olaTrips = layout.findViewById(ResourceIds.iv_ola_trip);
        EditText zoomyTrip = layout.findViewById(ResourceIds.iv_zoomy_trip);
        // These EditTexts are matched by position when passed to saveShiftEdits below: tripTips
        // goes to its tips parameter, cashTip to cash, and waitTimePayments to waitTime.
        EditText earnings = layout.findViewById(ResourceIds.iv_edit_earnings_total);
        EditText tollsFees = layout.findViewById(ResourceIds.iv_edit_toll_fees);
        EditText weeklyDeductions = layout.findViewById(ResourceIds.iv_edit_weekly_deductions);
        EditText cashTip = layout.findViewById(ResourceIds.iv_total_cash_tips);
        EditText waitTimePayments = layout.findViewById(ResourceIds.iv_wait_time_payment);
        EditText cardTips = layout.findViewById(ResourceIds.iv_card_tips);
        EditText distance = layout.findViewById(ResourceIds.iv_shift_trip_distance);
        EditText tripTips = layout.findViewById(ResourceIds.iv_total_tip);
        EditText bonusAmount = layout.findViewById(ResourceIds.iv_total_bonus);
        EditText surgeCharge = layout.findViewById(ResourceIds.iv_surge_charge);
        EditText extraFoodMoney = layout.findViewById(ResourceIds.iv_extra_food_money);
        EditText itemsTransported = layout.findViewById(ResourceIds.iv_items_transported);
        EditText totalEarnings = layout.findViewById(ResourceIds.iv_total_earnings);

        CardView saveEdit = layout.findViewById(ResourceIds.iv_save_shift_edit);
        // A NumberFormatException caught here comes from the decimal fields. Integer-field errors
        // are handled inside saveShiftEdits and never reach this catch.
        saveEdit.setOnClickListener(view -> {
            try {
                saveShiftEdits(
                        shiftStartTime,
                        shiftEndTime,
                        startAddress,
                        endAddress,
                        durationHours,
                        durationMinutes,
                        uberTrips,
                        lyftTrips,
                        grubhubTrips,
                        didiTrips,
                        olaTrips,
                        zoomyTrip,
                        earnings,
                        tripTips,
                        bonusAmount,
                        surgeCharge,
                        tollsFees,
                        waitTimePayments,
                        cashTip,
                        cardTips,
                        distance,
                        weeklyDeductions,
                        extraFoodMoney,
                        itemsTransported,
                        totalEarnings,
                        editSheet,
                        view
                );
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter numbers only", Toast.LENGTH_SHORT).show();
            }
        });

        // With dragging off, a swipe cannot collapse or dismiss the form, and the sheet opens
        // fully expanded.
        editSheet.getBehavior().setDraggable(false);
        editSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        editSheet.setContentView(layout);
        editSheet.show();
    }

    /**
     * setContentView has to run before any findViewById below. tripRepository is created here,
     * before onResume uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.shift_summary);
        setupStatusBar();
        // Runs before onResume, so any settings it loads are in place when refreshShiftDetails
        // reads AppConfig.
        utils.loadSettings(this);

        this.tripRepository = new ServerRouteDatabase(this);

        // this.date is assigned before parsing, so an unparseable date still drives
        // refreshShiftDetails in onResume; only the header stays unset and a toast appears.
        // Without the extra, date stays empty and onResume reads nothing.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("date")) {
                    this.date = extras.getString("date");
                    this.parsedDate = extras.getString("parsed_date");

                    // Parsing only formats the header; this.date keeps the raw extra text for the
                    // database query.
                    Date myDate = this.dateFormat.parse(this.date);
                    TextView shiftDate = findViewById(ResourceIds.iv_shift_header_date);
                    if (myDate != null) {
                        shiftDate.setText(this.displayDateFormat.format(myDate));
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "An error has occurred, please reload page", Toast.LENGTH_SHORT).show();
        }

        // Both this control and the system back button, handled below, just finish the activity.
        RelativeLayout backbtn = findViewById(ResourceIds.backbtn);
        backbtn.setOnClickListener(this::closeScreen);

        ImageView editShift = findViewById(ResourceIds.iv_shift_edit);
        editShift.setOnClickListener(this::onEditClicked);

        CardView shiftList = findViewById(ResourceIds.iv_shift_list);
        shiftList.setOnClickListener(this::openShiftList);

        // handle <system> navigation button press
        androidx.activity.OnBackPressedCallback onBackPressedCallback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ShiftSummary.this.finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(
                this,
                onBackPressedCallback
        );
    }

    /**
     * Re-reads the summary from the database whenever the screen comes back, for example after
     * ShiftList or TripMap closes. An empty date means no day was given, so nothing is read.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!this.date.isEmpty()) {
            refreshShiftDetails();
        }
    }
}
