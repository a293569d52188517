/*
 * Shows the stored shifts for one day, passed in as a "date" extra, and lets the user edit or
 * delete one in a bottom sheet. Rows come from ServerRouteDatabase.getRoutesForDate as
 * "~"-separated strings. A tap splits a row into a positional field array, and showShiftDialog
 * prefills the sheet from it. Save reparses the inputs, deletes the shift on the server and
 * locally, inserts a local replacement under the same id, then reloads the list. startDate and
 * endDate are shared: showShiftDialog seeds them, the date pickers overwrite them, and saveShift
 * reads them.
 */
package com.tech.gm.pegasusdriver.calendar;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.list.TripListAdapter;
import app.database.ServerRouteDatabase;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.SheetStyles;
import app.state.AppConfig;
import app.tracking.AccountSync;

public class ShiftList extends AppCompatActivity {
    final String tag = "DRIVERAPP_CALENDER_SHIFT_LIST";
    ListView listView;
    TripListAdapter adapter;
    /**
     * Holds rows loaded for selectedDate. Each element is cast to String and split on "~", so the
     * adapter and the sheet both depend on the same field order.
     */
    ArrayList shifts;
    ServerRouteDatabase db;
    /**
     * Set once in onCreate from the "date" extra in MM/dd/yyyy form. It stays empty when the extra
     * is absent, and in that case the list is never loaded.
     */
    String selectedDate = "";
    /**
     * Opening another shift resets both values, so an unsaved date choice from an earlier sheet
     * doesn't carry over.
     */
    String startDate = "", endDate = "";
    final AccountSync reloader = new AccountSync();
    final Functions utils = new Functions();
    /**
     * Parses the incoming day key. dayFormatter then renders it for the header as weekday name,
     * short month, two-digit day and year.
     */
    SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE MMM dd yyyy", Locale.US);

    /**
     * Sends a POST asking the server to delete the shift by id. The call returns at once and the
     * reply arrives later in the handler, so callers go on to change the local database without
     * waiting for it.
     */
    private void deleteShift(String shiftId) {
        try {
            RequestParams params = new RequestParams();
            params.put("appVersion", "1.8.9.94");
            params.put("command", "deleteGPSTrip");
            params.put("email", AppConfig.userEmail);
            params.put("idx", shiftId);

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is in milliseconds, so this is 45 seconds.
            client.setTimeout(45000);
            client.post(AppConfig.apiBaseUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        // The reply must be a JSON array whose first object carries a "command"
                        // string. A body that doesn't parse this way lands in the catch and shows
                        // the same toast as a network failure.
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject object = jsonArray.getJSONObject(0);
                        String command = object.getString("command");
                        if (command.equals("trip_deleted")) {
                            File rootDir = new File(getExternalFilesDir(null) + "/backup/");
                            if (rootDir.exists()) {
                                rootDir.delete();
                            }
                            // This runs only after the server confirms the delete. It hands this
                            // activity to reloader.uploadTrips.
                            reloader.uploadTrips(ShiftList.this);
                        } else if (command.equals("error_deleting_trip") || command.equals("error_deleting_trip_not_found")) {
                            Toast.makeText(ShiftList.this, "Error deleting shift, please reload page.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ignored) {
                        Toast.makeText(ShiftList.this, "Error deleting shift, please reload page.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Toast.makeText(ShiftList.this, "Error deleting shift, please reload page.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns "MM/dd/yyyy hh:mm a" text into epoch millis as a decimal string, using the device time
     * zone. Text that doesn't match, such as a date with no time, returns "0" instead of throwing.
     */
    private String toMillis(String date) {
        // "hh" is 1–12 and needs the AM/PM marker. This matches what formatTime and the time
        // pickers write, so their labels parse back here.
        @SuppressLint("SimpleDateFormat") final DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        String result = "0";
        try {
            final Date mDate = formatter.parse(date);
            long timeInMilliseconds = 0;

            if (mDate != null) {
                timeInMilliseconds = mDate.getTime();
            }

            result = String.valueOf(timeInMilliseconds);
        } catch (ParseException ignored) {
        }
        return result;
    }

    /**
     * Shows only the clock time of epoch millis in the device zone, so one hour past local
     * midnight becomes "01:00 AM". The date part is shown separately from startDate and endDate.
     */
    private String formatTime(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
        return formatter.format(date);
    }

    private void closeScreen(View v) {
        finish();
    }

    /**
     * The size check skips taps on an empty list. Any exception, including one thrown while
     * showShiftDialog builds the sheet, ends in a short toast instead of a crash.
     */
    private void onShiftClicked(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (shifts.size() > 0) {
                String item = (String) shifts.get(position);
                // showShiftDialog reads indices up to 30, so a row that splits into fewer fields
                // throws and is caught below.
                String[] items = item.split("~");
                showShiftDialog(items);
            }
        } catch (Exception e) {
            Toast.makeText(ShiftList.this, "An error occurred, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts the picker's 24-hour value to 12-hour text. Hour 0 becomes 12 AM, 12 stays 12 PM,
     * and 13 with minute 5 gives "01:05 PM", the form toMillis parses.
     */
    private static void setTimeText(TextView outEndTime, TimePicker tp, int h, int m) {
        int hh = h % 12;
        if (hh == 0) hh = 12;
        String ap = (h >= 12) ? "PM" : "AM";
        outEndTime.setText(String.format(Locale.US, "%02d:%02d %s", hh, m, ap));
    }

    /**
     * Opens a 12-hour picker preset to the current time, not the shift's end time. A choice only
     * rewrites the label, and saveShift reads that label later.
     */
    private void showEndTimePicker(TextView outEndTime, View anchor) {
        final Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(ShiftList.this, (tp, h2, m2) -> setTimeText(outEndTime, tp, h2, m2), h, m, false);
        tpd.show();
    }

    /**
     * Reads every input and, if both time labels are filled, replaces the shift. Whole-number
     * fields and decimal fields are parsed in two passes. Either pass returns early with a toast,
     * so nothing is written when any field is non-numeric.
     */
    private void saveShift(TextView etStartTime, TextView etEndTime, EditText etNote, EditText etVehicleId, EditText etAmHour, EditText etAmMin, EditText etRides, EditText etPickup, EditText etDropoff, EditText etWait, EditText etCanceled, EditText etLatecount, EditText etFare, EditText etTips, EditText etBonus, EditText etTolls, EditText etParking, EditText etFuel, EditText etWaitTime, EditText etDmiles, EditText etPmiles, EditText etVmiles, EditText etCash, EditText etCard, EditText etOther, String[] shift, BottomSheetDialog dialog, View view) {
        String startTime = etStartTime.getText().toString().trim();
        String endTime = etEndTime.getText().toString().trim();
        String note = etNote.getText().toString().trim();
        String vehicleId = etVehicleId.getText().toString().trim();

        String amHour = etAmHour.getText().toString().trim();
        String amMin = etAmMin.getText().toString().trim();

        int rides = 0, pickups = 0, dropOffs = 0, waitings = 0, canceled = 0, lates = 0;

        // A parse error saves nothing; a message asks for numbers and the sheet stays open.
        try {
            // An empty input becomes "00". A number is zero-padded to two digits, so "5" becomes
            // "05", while "123" stays "123".
            if (amHour.isEmpty()) {
                amHour = "00";
            } else {
                int iHour = Integer.parseInt(amHour);
                amHour = String.format(Locale.US, "%02d", iHour);
            }

            if (amMin.isEmpty()) {
                amMin = "00";
            } else {
                int iMin = Integer.parseInt(amMin);
                amMin = String.format(Locale.US, "%02d", iMin);
            }

            // Blank count fields stay 0. A non-blank one must be a whole number, so "2.5" fails
            // and nothing is saved.
            if (!TextUtils.isEmpty(etRides.getText()))
                rides = Integer.parseInt(etRides.getText().toString());
            if (!TextUtils.isEmpty(etPickup.getText()))
                pickups = Integer.parseInt(etPickup.getText().toString());
            if (!TextUtils.isEmpty(etDropoff.getText()))
                dropOffs = Integer.parseInt(etDropoff.getText().toString());
            if (!TextUtils.isEmpty(etWait.getText()))
                waitings = Integer.parseInt(etWait.getText().toString());
            if (!TextUtils.isEmpty(etCanceled.getText()))
                canceled = Integer.parseInt(etCanceled.getText().toString());
            if (!TextUtils.isEmpty(etLatecount.getText()))
                lates = Integer.parseInt(etLatecount.getText().toString());
        } catch (Exception e) {
            Toast.makeText(ShiftList.this, "Please enter numbers only", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, hour "3" and minute "7" become "03:07".
        String onlineTime = amHour + ":" + amMin;

        double tips = 0, bonus = 0, tolls = 0, parking = 0, fuel = 0,
                waitTime = 0, dMiles = 0, pMiles = 0, vMiles = 0, cash = 0, tCard = 0, other = 0, fare = 0;

        // etFare is bound to the fare input and stored as fare. The separate tolls field is
        // etTolls.
        try {
            // Blank leaves 0. Text such as "12" or "12.50" parses to a double.
            if (!TextUtils.isEmpty(etFare.getText())) fare = Double.parseDouble(etFare.getText().toString());
            if (!TextUtils.isEmpty(etTips.getText())) tips = Double.parseDouble(etTips.getText().toString());
            if (!TextUtils.isEmpty(etBonus.getText())) bonus = Double.parseDouble(etBonus.getText().toString());
            if (!TextUtils.isEmpty(etTolls.getText())) tolls = Double.parseDouble(etTolls.getText().toString());
            if (!TextUtils.isEmpty(etParking.getText())) parking = Double.parseDouble(etParking.getText().toString());
            if (!TextUtils.isEmpty(etFuel.getText())) fuel = Double.parseDouble(etFuel.getText().toString());
            if (!TextUtils.isEmpty(etWaitTime.getText())) waitTime = Double.parseDouble(etWaitTime.getText().toString());
            if (!TextUtils.isEmpty(etDmiles.getText())) dMiles = Double.parseDouble(etDmiles.getText().toString());
            if (!TextUtils.isEmpty(etPmiles.getText())) pMiles = Double.parseDouble(etPmiles.getText().toString());
            if (!TextUtils.isEmpty(etVmiles.getText())) vMiles = Double.parseDouble(etVmiles.getText().toString());
            if (!TextUtils.isEmpty(etCash.getText())) cash = Double.parseDouble(etCash.getText().toString());
            if (!TextUtils.isEmpty(etCard.getText())) tCard = Double.parseDouble(etCard.getText().toString());
            if (!TextUtils.isEmpty(etOther.getText())) other = Double.parseDouble(etOther.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(ShiftList.this, "Please enter numbers only", Toast.LENGTH_SHORT).show();
            return;
        }

        // If either time label is blank the method does nothing: there is no message and the sheet
        // stays open.
        if (!startTime.isEmpty() && !endTime.isEmpty()) {
            // The edit is a replace. The shift is deleted on the server and locally, then added
            // back locally under the same id shift[0]. The local delete has to come before
            // insertRoute so one row holds that id.
            deleteShift(shift[0]);
            db.deleteRoute(shift[0]);
            // Start and end are rebuilt from the shared startDate and endDate plus the labels, so
            // a date picked in the sheet moves the shift. Text toMillis can't parse is stored as
            // "0". Fields 6, 11 and 12 have no input and are carried over unchanged. Tips through
            // fuel are written with one decimal, so 2.46 becomes "2.5". Miles and payment amounts
            // use String.valueOf, so 12 becomes "12.0".
            db.insertRoute(
                    shift[0],
                    "",
                    String.valueOf(fare),
                    onlineTime,
                    toMillis(startDate + " " + startTime),
                    toMillis(endDate + " " + endTime),
                    note,
                    vehicleId,
                    startDate,
                    endDate,
                    shift[6],
                    shift[11],
                    shift[12],
                    String.valueOf(rides),
                    String.valueOf(pickups),
                    String.valueOf(lates),
                    String.valueOf(dropOffs),
                    String.valueOf(waitings),
                    String.valueOf(canceled),
                    String.format(Locale.US, "%.1f", tips),
                    String.format(Locale.US, "%.1f", bonus),
                    String.format(Locale.US, "%.1f", waitTime),
                    String.format(Locale.US, "%.1f", tolls),
                    String.format(Locale.US, "%.1f", parking),
                    String.format(Locale.US, "%.1f", fuel),
                    String.valueOf(dMiles),
                    String.valueOf(pMiles),
                    String.valueOf(vMiles),
                    String.valueOf(cash),
                    String.valueOf(tCard),
                    String.valueOf(other)
            );
            // The in-memory AppConfig value and the stored preference both get
            // utils.getYesterdayDate, so they agree. apply writes the preference asynchronously.
            AppConfig.lastUploadDate = utils.getYesterdayDate();
            SharedPreferences.Editor editor = AppConfig.preferences.edit();
            editor.putString("lastUploadDate", utils.getYesterdayDate());
            editor.apply();
            // The list is rebuilt before the sheet closes so the replaced row shows, even while
            // the server delete may still be in flight.
            reloadShifts();
            dialog.dismiss();
        }
    }

    private static void dismissSheet(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Disabling the card stops a second tap from sending another delete while the sheet is still
     * up. The local row is removed right away, whatever the server later answers.
     */
    private void onDeleteClicked(CardView deleteBtn, String[] shift, BottomSheetDialog dialog, View view) {
        deleteBtn.setEnabled(false);
        deleteShift(shift[0]);
        db.deleteRoute(shift[0]);
        reloadShifts();
        dialog.dismiss();
    }

    private void setStartDate(TextView outDate, DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1. Month 0 and day 5 give "01/05/" followed
        // by the four-digit year, the form toMillis expects.
        startDate = String.format(Locale.US, "%02d/%02d/%04d", month + 1, dayOfMonth, year);
        outDate.setText(startDate);
    }

    /**
     * The picker is preset to today, not to the shift's date. A choice overwrites the shared
     * startDate, which saveShift then uses.
     */
    private void showStartDatePicker(TextView outDate, View anchor) {
        final Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(ShiftList.this, (view, y2, m2, d2) -> setStartDate(outDate, view, y2, m2, d2), y, m, d);
        dpd.show();
    }

    private static void setTimeLabel(TextView outStartTime, TimePicker tp, int h, int m) {
        int hh = h % 12;
        if (hh == 0) hh = 12;
        String ap = (h >= 12) ? "PM" : "AM";
        outStartTime.setText(String.format(Locale.US, "%02d:%02d %s", hh, m, ap));
    }

    /**
     * Works like showEndTimePicker but writes the start label.
     */
    private void showStartTimePicker(TextView outStartTime, View anchor) {
        final Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(ShiftList.this, (tp, h2, m2) -> setTimeLabel(outStartTime, tp, h2, m2), h, m, false);
        tpd.show();
    }

    private void setEndDate(TextView outEndDate, DatePicker view, int year, int month, int dayOfMonth) {
        // Uses the same zero-based month adjustment as setStartDate and overwrites the shared
        // endDate.
        endDate = String.format(Locale.US, "%02d/%02d/%04d", month + 1, dayOfMonth, year);
        outEndDate.setText(endDate);
    }

    private void showEndDatePicker(TextView outEndDate, View anchor) {
        final Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(ShiftList.this, (view, y2, m2, d2) -> setEndDate(outEndDate, view, y2, m2, d2), y, m, d);
        dpd.show();
    }

    /**
     * Detaches the old adapter, reloads rows for selectedDate, and attaches a fresh adapter.
     * Because shifts is replaced, onShiftClicked's positions index the new list.
     */
    private void reloadShifts() {
        listView.setAdapter(null);
        shifts = db.getRoutesForDate(selectedDate);
        adapter = new TripListAdapter(this, shifts);
        listView.setAdapter(adapter);
        // The click listener is set again after every rebuild.
        setListItemListener();
    }

    private void applyStatusBarStyle() {
        try {
            Window window = getWindow();
            // The status bar colour only takes effect when the window draws the system bar
            // background and isn't translucent. That is why one flag is cleared and the other
            // added before setting the colour. Failures are ignored and leave the default bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.statusBarColor));
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the edit sheet from one split shift, prefilling inputs by field index and wiring the
     * pickers, delete and save. Seeding startDate and endDate here lets saveShift keep the shift's
     * own dates when no new date is picked.
     */
    private void showShiftDialog(String[] shift) {
        startDate = shift[7];
        endDate = shift[8];
        final BottomSheetDialog dialog = new BottomSheetDialog(ShiftList.this, SheetStyles.bottomSheetStyle);
        View sheetView = LayoutInflater.from(getApplicationContext()).inflate(LayoutIds.shiftSheet, findViewById(ResourceIds.sheetContainer));
        sheetView.findViewById(ResourceIds.closeButton).setOnClickListener(v -> dismissSheet(dialog, v));

        CardView deleteBtn = sheetView.findViewById(ResourceIds.deleteButton);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(v -> onDeleteClicked(deleteBtn, shift, dialog, v));
        TextView etStartDate = sheetView.findViewById(ResourceIds.startDateText);
        etStartDate.setText(startDate);
        sheetView.findViewById(ResourceIds.startDateLayout).setOnClickListener(v -> showStartDatePicker(etStartDate, v));

        TextView etStartTime = sheetView.findViewById(ResourceIds.startTimeText);
        // Long.parseLong throws on a non-numeric field. The exception reaches onShiftClicked's
        // catch, and the sheet never opens.
        etStartTime.setText(formatTime(Long.parseLong(shift[4])));
        sheetView.findViewById(ResourceIds.startTimeLayout).setOnClickListener(v -> showStartTimePicker(etStartTime, v));
        TextView etEndDate = sheetView.findViewById(ResourceIds.endDateText);
        etEndDate.setText(endDate);
        sheetView.findViewById(ResourceIds.endDateLayout).setOnClickListener(v -> showEndDatePicker(etEndDate, v));
        TextView etEndTime = sheetView.findViewById(ResourceIds.endTimeText);
        etEndTime.setText(formatTime(Long.parseLong(shift[5])));
        sheetView.findViewById(ResourceIds.endTimeLayout).setOnClickListener(v -> showEndTimePicker(etEndTime, v));

        EditText etNote = sheetView.findViewById(ResourceIds.noteInput);
        etNote.setText(shift[9]);
        EditText etVehicleId = sheetView.findViewById(ResourceIds.vehicleIdInput);
        etVehicleId.setText(shift[10]);
        EditText etFare = sheetView.findViewById(ResourceIds.fareInput);
        etFare.setText(shift[2]);
        EditText etAmHour = sheetView.findViewById(ResourceIds.amHourInput);
        // The hour and minute inputs start at the record's online time ("HH:MM"), so saving
        // without editing them keeps it.
        String[] onlineTime = (shift[3] + ":00").split(":");
        etAmHour.setText(onlineTime[0]);
        EditText etAmMin = sheetView.findViewById(ResourceIds.amMinInput);
        etAmMin.setText(onlineTime[1]);

        // Each input shows the stored text for its index as is. saveShift reparses it, so a stored
        // value that isn't a number blocks saving until the user edits it.
        EditText etRides = sheetView.findViewById(ResourceIds.ridesInput);
        etRides.setText(shift[13]);
        EditText etTips = sheetView.findViewById(ResourceIds.tipsInput);
        etTips.setText(shift[19]);
        EditText etDmiles = sheetView.findViewById(ResourceIds.dMilesInput);
        etDmiles.setText(shift[25]);
        EditText etPickup = sheetView.findViewById(ResourceIds.pickupInput);
        etPickup.setText(shift[14]);
        EditText etBonus = sheetView.findViewById(ResourceIds.bonusInput);
        etBonus.setText(shift[20]);
        EditText etPmiles = sheetView.findViewById(ResourceIds.pMilesInput);
        etPmiles.setText(shift[26]);
        EditText etDropoff = sheetView.findViewById(ResourceIds.dropoffInput);
        etDropoff.setText(shift[16]);
        EditText etTolls = sheetView.findViewById(ResourceIds.tollsInput);
        etTolls.setText(shift[22]);
        EditText etVmiles = sheetView.findViewById(ResourceIds.vMilesInput);
        etVmiles.setText(shift[27]);
        EditText etWait = sheetView.findViewById(ResourceIds.waitInput);
        etWait.setText(shift[17]);
        EditText etParking = sheetView.findViewById(ResourceIds.parkingInput);
        etParking.setText(shift[23]);
        EditText etCash = sheetView.findViewById(ResourceIds.cashInput);
        etCash.setText(shift[28]);
        EditText etCanceled = sheetView.findViewById(ResourceIds.canceledInput);
        etCanceled.setText(shift[18]);
        EditText etFuel = sheetView.findViewById(ResourceIds.fuelInput);
        etFuel.setText(shift[24]);
        EditText etCard = sheetView.findViewById(ResourceIds.cardInput);
        etCard.setText(shift[29]);
        EditText etLateCount = sheetView.findViewById(ResourceIds.lateCountInput);
        etLateCount.setText(shift[15]);
        EditText etWaitTime = sheetView.findViewById(ResourceIds.waitTimeInput);
        etWaitTime.setText(shift[21]);
        EditText etOther = sheetView.findViewById(ResourceIds.otherInput);
        etOther.setText(shift[30]);
        // The save handler captures the shift array, so the replacement keeps the id at index 0
        // and the uneditable fields.
        sheetView.findViewById(ResourceIds.saveButton).setOnClickListener(v ->
                saveShift(etStartTime, etEndTime, etNote, etVehicleId, etAmHour, etAmMin, etRides, etPickup, etDropoff, etWait,
                        etCanceled, etLateCount, etFare, etTips, etBonus, etTolls, etParking, etFuel, etWaitTime, etDmiles,
                        etPmiles, etVmiles, etCash, etCard, etOther, shift, dialog, v)
        );
        // Dragging is turned off and the sheet opens fully expanded, so it can't be swiped down
        // mid-edit.
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(sheetView);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.shiftList);

        applyStatusBarStyle();

        db = new ServerRouteDatabase(this);
        listView = findViewById(ResourceIds.shiftListView);

        try {
            Bundle b = getIntent().getExtras();
            // Without a "date" extra the header keeps its layout text and no shifts load.
            if (b != null && b.containsKey("date")) {
                Date date = null;
                selectedDate = b.getString("date");

                if (selectedDate != null) {
                    // A date string that doesn't match throws ParseException. The catch shows a
                    // toast and skips reloadShifts, so the list stays empty.
                    date = dateParser.parse(selectedDate);
                }

                TextView header = findViewById(ResourceIds.dateHeader);
                if (date != null) {
                    header.setText(dayFormatter.format(date));
                }
                reloadShifts();
            }
        } catch (Exception e) {
            Toast.makeText(ShiftList.this, "An error has occurred, please reload page", Toast.LENGTH_SHORT).show();
        }

        findViewById(ResourceIds.closeButton).setOnClickListener(this::closeScreen);

        // Back press closes the activity directly, the same as the close button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * reloadShifts calls this after attaching each new adapter.
     */
    public void setListItemListener() {
        listView.setOnItemClickListener(this::onShiftClicked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow ends the screen, the same as the close button.
        if (item.getItemId() == android.R.id.home) {
            // finish the current activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
