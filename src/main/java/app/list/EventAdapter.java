/*
 * Turns each '~'-joined event row into a list row showing the name, the venue with its address,
 * the date with start and stop times, and the distance from the given location. The distance is in
 * km or miles depending on AppConfig.showKm. Rows are reused through convertView, and coordinates
 * that can't be read leave the distance blank.
 */
package app.list;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tech.gm.pegasusdriver.R;

import java.util.ArrayList;
import java.util.Locale;

import app.state.AppConfig;

/**
 * One row per event of the Events list. Each item is the '~'-joined row of
 * EventDatabase.getEvents: id, name, start, stop, date, "lat,lng", address, venue, logo url.
 * The distance is from the given location (none shown when it is null).
 */
public class EventAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final Location location;

    @SuppressWarnings("unchecked")
    public EventAdapter(Activity activity, ArrayList events, Location location) {
        super(activity, R.layout.event_row, events);
        this.activity = activity;
        this.location = location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. Inflating with the parent and false
        // applies the layout params without attaching the row twice.
        final View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.event_row, parent, false);
        // The -1 limit keeps trailing empty fields, so an empty logo url still leaves nine fields
        // and index 7 stays in range.
        final String[] fields = getItem(position).split("~", -1);
        ((TextView) row.findViewById(R.id.eventRowName)).setText(fields[1]);
        ((TextView) row.findViewById(R.id.eventRowVenue)).setText(fields[7] + " · " + fields[6]);
        ((TextView) row.findViewById(R.id.eventRowTime)).setText(fields[4] + " · " + fields[2] + " - " + fields[3]);
        ((TextView) row.findViewById(R.id.eventRowDistance)).setText(distance(fields[5]));
        return row;
    }

    private String distance(String latLng) {
        // With no location there is nothing to measure from, so the distance text is empty.
        if (location == null) return "";
        try {
            final String[] parts = latLng.split(",");
            final float[] meters = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), meters);
            // Converts at 1000 m per km or 1609.344 m per mile. For example, 2414 m shows as "2.4
            // km" or "1.5 mi", with the decimal separator taken from the default locale.
            return AppConfig.showKm
                    ? String.format(Locale.getDefault(), "%.1f km", meters[0] / 1000.0)
                    : String.format(Locale.getDefault(), "%.1f mi", meters[0] / 1609.344);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
