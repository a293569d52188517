/*
 * Shows trip records, each one "~"-separated string, as rows with a shortened trip ID, start and
 * stop addresses, a 12-hour start time, and the total distance in miles or kilometres depending on
 * AppConfig. getView inflates a row once, caches its five text views in a ViewHolder tag, then
 * splits the record at its position and binds fields by fixed index. Any parse or index error is
 * caught, and the row then keeps what it last showed.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TripListAdapter extends ArrayAdapter {

    private final Activity activity;
    private final ArrayList trips;
    private LayoutInflater inflater;


    /**
     * The same list object goes to ArrayAdapter and to the field, so both read the same trips, and
     * getCount uses its size.
     */
    public TripListAdapter(Activity activity, ArrayList trips) {
        super(activity, LayoutIds.tripListLayout, trips);
        this.activity = activity;
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the record's own ID field.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;

        if (inflater == null)
            inflater = activity.getLayoutInflater();

        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root the attach flag has no effect, and the returned row is added by the
            // list itself.
            rowView = inflater.inflate(LayoutIds.tripRowLayout, null, true);

            holder.titleText = rowView.findViewById(ResourceIds.tripRowTitle);
            holder.subtitleText = rowView.findViewById(ResourceIds.tripRowSubtitle);
            holder.distanceText = rowView.findViewById(ResourceIds.tripRowDistance);
            holder.idText = rowView.findViewById(ResourceIds.tripRowId);
            holder.timeText = rowView.findViewById(ResourceIds.tripRowTime);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Guards against an empty list before indexing into it.
            if (trips.size() > 0) {
                String trip = (String) trips.get(position);
                // At least 29 fields are read. String.split drops trailing empty strings, so a
                // record whose last fields are empty yields fewer elements and throws here. A "~"
                // inside an address shifts every later field. The records are ShiftList's, from
                // ServerRouteDatabase.getRoutesForDate, and the names below follow its fields; the
                // start time is in epoch milliseconds.
                String[] vars = trip.split("~");

                String var_id = vars[0];
                String var_file_name = vars[1];
                String var_total_miles = vars[2];
                String var_online_time = vars[3];
                String var_start_time = vars[4];
                String var_stop_time = vars[5];
                String var_time_on_trip = vars[6];
                String var_start_date = vars[7];
                String var_stop_date = vars[8];
                String var_start_address = vars[9];
                String var_stop_address = vars[10];
                String var_average_speed = vars[11];
                String var_top_speed = vars[12];
                String var_uber_rides = vars[13];
                String var_lyft_rides = vars[14];
                String var_zoomy_rides = vars[15];
                String var_grubhub_rides = vars[16];
                String var_didi_rides = vars[17];
                String var_ola_rides = vars[18];
                String var_uber_distance = vars[19];
                String var_lyft_distance = vars[20];
                String var_zoomy_distance = vars[21];
                String var_grubhub_distance = vars[22];
                String var_didi_distance = vars[23];
                String var_ola_distance = vars[24];
                String var_uber_earnings = vars[25];
                String var_lyft_earnings = vars[26];
                String var_grubhub_earnings = vars[27];
                String var_didi_earnings = vars[28];


                double miles = Double.parseDouble(var_total_miles);
                // Only the last six characters are shown, e.g. "1234567890" becomes "567890";
                // shorter IDs stay whole.
                String tripId = vars[0];
                if (tripId.length() > 6) {
                    tripId = tripId.substring(tripId.length() - 6);
                }
                holder.idText.setText(activity.getString(StringIds.tripTitle, tripId));

                holder.titleText.setText(var_start_address);

                holder.subtitleText.setText(var_stop_address);

                // The literal text "null" means no start time and clears the field. Otherwise the
                // value is read as epoch milliseconds and formatted as a 12-hour time such as
                // "02:05 PM" in an English locale.
                if (!var_start_time.equals("null")) {
                    DateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(var_start_time));
                    holder.timeText.setText(formatter.format(calendar.getTime()));
                } else {
                    holder.timeText.setText("");
                }


                // Only US with showKm off shows miles. Otherwise the stored miles are converted at
                // 1.609 per mile, e.g. 10 miles gives 16.09, shown as "16.1 km".
                if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                    holder.distanceText.setText(activity.getString(StringIds.milesValue, String.format(Locale.getDefault(), "%.1f", miles)));
                } else {
                    miles = Double.parseDouble(var_total_miles) * 1.609;
                    holder.distanceText.setText(activity.getString(StringIds.kmValue, String.format(Locale.getDefault(), "%.1f", miles)));
                }
            }

        } catch (Exception ignored) {
        }

        // The row is returned even if the record failed to parse.
        return rowView;
    }

    /**
     * Holds the five text views found once per inflated row.
     */
    private static class ViewHolder {
        TextView titleText, subtitleText, distanceText, idText, timeText;
    }


}
