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

/**
 * Binds one row per "~"-separated trip string. The list is also handed to the superclass.
 */
public class TripListAdapter extends ArrayAdapter {

    private final Activity activity;
    private final ArrayList trips;
    private LayoutInflater inflater;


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
            // With a null root, the row's root layout_* attributes are not applied by the
            // inflater, and the inflated view itself is returned.
            rowView = inflater.inflate(LayoutIds.tripRowLayout, null, true);

            holder.titleText = (TextView) rowView.findViewById(ResourceIds.tripRowTitle);
            holder.subtitleText = (TextView) rowView.findViewById(ResourceIds.tripRowSubtitle);
            holder.distanceText = (TextView) rowView.findViewById(ResourceIds.tripRowDistance);
            holder.idText = (TextView) rowView.findViewById(ResourceIds.tripRowId);
            holder.timeText = (TextView) rowView.findViewById(ResourceIds.tripRowTime);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Guards the get below against an empty list.
            if (trips.size() > 0) {
                String trip = (String) trips.get(position);
                // At least 29 fields are read. String.split drops trailing empty strings, so a
                // record whose last fields are empty yields fewer elements and throws here. A "~"
                // inside an address shifts every later field. The records are ShiftList's, from
                // ServerRouteDatabase.getRoutesForDate: whatever the names below say, [2] holds the
                // shift's total miles and [4] its start time in epoch milliseconds.
                String[] vars = trip.split("~");

                String var_id = vars[0];
                String var_pick_lat = vars[1];
                String var_pick_lng = vars[2];
                String var_dest_lat = vars[3];
                String var_dest_lng = vars[4];
                String var_start_time = vars[5];
                String var_end_time = vars[6];
                String var_eats_cs = vars[7];
                String var_eats_co = vars[8];
                String var_pick_address = vars[9];
                String var_dest_address = vars[10];
                String var_type = vars[11];
                String var_store = vars[12];
                String var_mode = vars[13];
                String var_sort = vars[14];
                String var_app = vars[15];
                String var_offer = vars[16];
                String var_pickup_time = vars[17];
                String var_pickup_miles = vars[18];
                String var_pickup_speed = vars[19];
                String var_distance = vars[20];
                String var_time = vars[21];
                String var_speed = vars[22];
                String var_tip = vars[23];
                String var_fare = vars[24];
                String var_surge = vars[25];
                String var_total = vars[26];
                String var_report = vars[27];
                String var_rating = vars[28];


                Double mDistance = Double.parseDouble(var_pick_lng);
                double miles = Double.parseDouble(var_pick_lng);
                String tripId = vars[0];
                // Only the last six characters of the id are shown, e.g. "1234567890" becomes
                // "567890".
                if (tripId.length() > 6) {
                    tripId = tripId.substring(tripId.length() - 6);
                }
                holder.idText.setText(activity.getString(StringIds.tripTitle, tripId));

                holder.titleText.setText(var_pick_address);

                holder.subtitleText.setText(var_dest_address);

                // The literal text "null" blanks the time. Any other value must parse as epoch
                // milliseconds and is shown as 12-hour time such as "02:30 PM".
                if (!var_dest_lng.equals("null")) {
                    DateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(var_dest_lng));
                    holder.timeText.setText(formatter.format(calendar.getTime()));
                } else {
                    holder.timeText.setText("");
                }


                // Only US with metric off shows miles. Everywhere else the value is converted to
                // kilometres.
                if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                    holder.distanceText.setText(activity.getString(StringIds.milesValue, String.format(Locale.getDefault(), "%.1f", miles)));
                } else {
                    // The value is multiplied by 1.609, e.g. 10.0 becomes 16.1.
                    miles = Double.parseDouble(var_pick_lng) * 1.609;
                    holder.distanceText.setText(activity.getString(StringIds.kmValue, String.format(Locale.getDefault(), "%.1f", miles)));
                }
            }

        } catch (Exception ignored) {
        }

        return rowView;
    }

    private static class ViewHolder {
        TextView titleText, subtitleText, distanceText, idText, timeText;
    }


}
