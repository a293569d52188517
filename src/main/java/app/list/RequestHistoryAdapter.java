/*
 * Binds each JSON object in a history array to a reusable card row for one history entry: date,
 * offer, surge, pickup and trip times and distances, rates per distance and per time, and the
 * recorded reason. getView inflates a row once and caches its views in a ViewHolder tag. On each
 * bind it first resets the visibility and labels an earlier item may have changed, then reads
 * every field with getString and derives totals and rates. It colours values bad, neutral or good
 * from fixed thresholds and the reason text, and picks units from the shared AppConfig country and
 * showKm settings. The entry's type selects a store layout (EATS, GRUB) or a passenger layout.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.state.AppConfig;
import app.ui.WordCapitalizer;

import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's JSONArray itself rather than a copy, and passes no list to
 * ArrayAdapter, so the row count comes only from the getCount override below.
 */
public class RequestHistoryAdapter extends ArrayAdapter {

    final String logTag = "ROUTEWISE_REQUEST_HISTORY_ADAPTER";
    private final Activity activity;
    JSONArray history;
    /**
     * Fetched from the activity on the first bind and reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Supplies divideRounded for the time rates and safeRatioRounded for the per-distance rate.
     */
    Functions functions = new Functions();

    public RequestHistoryAdapter(Activity activity, JSONArray history) {
        super(activity, LayoutIds.historyAdapterLayout);
        this.activity = activity;
        this.history = history;
    }

    @Override
    public int getCount() {
        // One row per JSON object, so an empty array shows an empty list.
        return history.length();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids follow the array order rather than any key of the
        // entry.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;

        if (inflater == null)
            inflater = activity.getLayoutInflater();

        // A new row is inflated only when the list has no view to recycle, and its ViewHolder is
        // stored as the tag so later binds skip every findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with false applies the parent's layout params without attaching
            // the row, because the ListView adds the returned row itself.
            rowView = inflater.inflate(LayoutIds.historyRowLayout, parent, false);

            holder.dateText = rowView.findViewById(ResourceIds.historyDate);
            holder.passengerText = rowView.findViewById(ResourceIds.historyPassenger);
            holder.noteText = rowView.findViewById(ResourceIds.historyNote);
            holder.ratingText = rowView.findViewById(ResourceIds.historyRating);
            holder.offerText = rowView.findViewById(ResourceIds.historyOffer);
            holder.totalText = rowView.findViewById(ResourceIds.historyTotalDistance);
            holder.perMileText = rowView.findViewById(ResourceIds.historyPerMile);
            holder.appLabel = rowView.findViewById(ResourceIds.historyAppName);
            holder.perHourText = rowView.findViewById(ResourceIds.historyPerHour);
            holder.reasonText = rowView.findViewById(ResourceIds.historyReason);
            holder.perHourTimeText = rowView.findViewById(ResourceIds.historyPerHourTime);
            holder.tripTimeText = rowView.findViewById(ResourceIds.historyTripTime);
            holder.pickupTimeLabel = rowView.findViewById(ResourceIds.historyPickupTimeLabel);
            holder.pickupTimeText = rowView.findViewById(ResourceIds.historyPickupTime);
            holder.tripDistText = rowView.findViewById(ResourceIds.historyTripDistance);
            holder.pickupDistLabel = rowView.findViewById(ResourceIds.historyPickupDistanceLabel);
            holder.pickupDistText = rowView.findViewById(ResourceIds.historyPickupDistance);
            holder.payLabel = rowView.findViewById(ResourceIds.historyPayLabel);
            holder.card = rowView.findViewById(ResourceIds.historyCard);
            holder.statusIcon = rowView.findViewById(ResourceIds.historyStatusIcon);
            holder.pickupTimeRow = rowView.findViewById(ResourceIds.historyPickupTimeRow);
            holder.pickupDistRow = rowView.findViewById(ResourceIds.historyPickupDistanceRow);
            holder.tripDistRow = rowView.findViewById(ResourceIds.historyTripDistanceRow);
            holder.surgeRow = rowView.findViewById(ResourceIds.historySurgeRow);
            holder.surgeText = rowView.findViewById(ResourceIds.historySurge);
            holder.tripTimeRow = rowView.findViewById(ResourceIds.historyTripTimeRow);
            holder.tripTimeLabel = rowView.findViewById(ResourceIds.historyTripTimeLabel);
            holder.tripDistLabel = rowView.findViewById(ResourceIds.historyTripDistanceLabel);
            holder.extrasRow = rowView.findViewById(ResourceIds.historyExtrasRow);
            holder.addOnBadge = rowView.findViewById(ResourceIds.historyAddOnBadge);
            holder.surgeBadge = rowView.findViewById(ResourceIds.historySurgeBadge);
            holder.radarBadge = rowView.findViewById(ResourceIds.historyRadarBadge);

            rowView.setTag(holder);
        } else {
            // Recycled views always come from this adapter, so their tag is the ViewHolder set
            // above.
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still have these rows, its card or its icon hidden by the item it
        // showed before. They are reset to visible so only this item's data decides what is hidden
        // below.
        holder.pickupTimeRow.setVisibility(View.VISIBLE);
        holder.pickupDistRow.setVisibility(View.VISIBLE);
        holder.tripTimeRow.setVisibility(View.VISIBLE);
        holder.tripDistRow.setVisibility(View.VISIBLE);
        holder.card.setVisibility(View.VISIBLE);
        holder.statusIcon.setVisibility(View.VISIBLE);

        // Only the passenger branch shows the rating, and only when a store name is present.
        holder.ratingText.setVisibility(View.GONE);


        // The zero-value branches below overwrite these labels with "Time" or the not-available
        // text, so each bind restores them first.
        holder.tripDistLabel.setText(activity.getString(StringIds.tripDistanceLabel));
        holder.tripTimeLabel.setText(activity.getString(StringIds.tripTimeLabel));
        holder.pickupDistLabel.setText(activity.getString(StringIds.pickupDistanceLabel));
        holder.pickupTimeLabel.setText(activity.getString(StringIds.pickupTimeLabel));


        try {
            // getString throws when any listed key is missing, and parseDouble throws on a
            // non-numeric distance. Either case skips all binding below, so the row shows only the
            // resets above plus whatever the reused view already held.
            JSONObject item = history.getJSONObject(position);

            String index = item.getString("key_index");
            String app = item.getString("key_app").toLowerCase();
            String type = item.getString("key_type");
            String pickupTimeString = item.getString("key_pickup_time");
            String tripTimeString = item.getString("key_trip_time");
            String pickupDistanceString = item.getString("key_pickup_distance");
            String tripDistanceString = item.getString("key_trip_distance");
            double total = Double.parseDouble(pickupDistanceString) + Double.parseDouble(tripDistanceString);
            double pickupDistance = Double.parseDouble(pickupDistanceString);
            double tripDistance = Double.parseDouble(tripDistanceString);
            double ratePerMinute = 0;
            double ratePerHour = 0;
            String rating = item.getString("key_rating");
            String surge = item.getString("key_surge");
            String reason = item.getString("key_reason");
            String storeName = item.getString("key_store_name");
            String storeAddress = item.getString("key_store_address");
            String date = item.getString("key_date");
            String offer = item.getString("key_offer");

            // The surge badge shows for any string other than exactly "0.0". For example "1.5x"
            // and "2.00" show it, while "0.0" hides it.
            boolean isSurge = !surge.equals("0.0");
            // Both flags are compared as the text "true", not parsed as booleans.
            boolean isAddOn = item.getString("is_add_on").equals("true");
            boolean isRadar = item.getString("is_radar").equals("true");

            if (isAddOn) holder.addOnBadge.setVisibility(View.VISIBLE);
            else holder.addOnBadge.setVisibility(View.GONE);

            if (isSurge) holder.surgeBadge.setVisibility(View.VISIBLE);
            else holder.surgeBadge.setVisibility(View.GONE);

            if (isRadar) holder.radarBadge.setVisibility(View.VISIBLE);
            else holder.radarBadge.setVisibility(View.GONE);

            // The extras row is hidden only when all three badges are hidden.
            if (!isSurge && !isAddOn && !isRadar) holder.extrasRow.setVisibility(View.GONE);
            else {
                holder.extrasRow.setVisibility(View.VISIBLE);
            }

            try {
                // If the pickup time parses but the trip time does not, pickupTime keeps its
                // value. For example "7" and "" give pickupTime 7, tripTime 0 and totalTime 0,
                // with both rates left at 0.
                int pickupTime = 0;
                int totalTime;
                int tripTime;

                // the rates are only computed when both times parse
                try {
                    pickupTime = Integer.parseInt(pickupTimeString);
                    tripTime = Integer.parseInt(tripTimeString);
                    totalTime = Integer.parseInt(pickupTimeString) + Integer.parseInt(tripTimeString);

                    try {
                        // ratePerHour is the functions.divideRounded result scaled by 60, e.g.
                        // 0.25 gives 15.00. This is why the thresholds below pair .16 with 10 and
                        // .25 with 15.
                        ratePerMinute = functions.divideRounded(Double.parseDouble(offer), totalTime);
                        ratePerHour = ratePerMinute * 60;
                    } catch (Exception e) {
                        ratePerMinute = 0;
                        ratePerHour = 0;
                    }
                } catch (Exception e) {
                    tripTime = 0;
                    totalTime = 0;
                }

                // A multiplier such as "1.5x" is shown as written, while an amount such as "2.5"
                // is shown as the currency value "2.50". A surge that is neither makes parseDouble
                // throw, which ends the binding of this row.
                if (surge.endsWith("x")) {
                    holder.surgeText.setText(surge);
                    holder.surgeRow.setVisibility(View.VISIBLE);
                } else {
                    double surgeVal = Double.parseDouble(surge);
                    if (surgeVal > 0) {
                        holder.surgeText.setText(activity.getString(StringIds.currencyValue, String.format(Locale.getDefault(), "%.2f", surgeVal)));
                        holder.surgeRow.setVisibility(View.VISIBLE);
                    } else {
                        holder.surgeRow.setVisibility(View.GONE);
                    }
                }


                holder.dateText.setText(date);
                // This shows ratePerMinute; the text becomes "unknown" further down when that rate
                // is 0.
                holder.perHourText.setText(activity.getString(StringIds.currencyValue, String.format(Locale.getDefault(), "%.2f", ratePerMinute)));
                holder.perHourTimeText.setText(activity.getString(StringIds.currencyValue, String.format(Locale.getDefault(), "%.2f", ratePerHour)));
                // The summed distance is shown with one decimal, e.g. 1.5 pickup and 3.0 trip give
                // "4.5".
                holder.totalText.setText(String.format(Locale.getDefault(), "%.1f", total));


                // Zero offers and "N/A" show dashes in the neutral colour instead of an amount.
                if (!offer.equals("0.00") && !offer.equals("0.0") && !offer.equals("N/A")) {
                    holder.offerText.setText(activity.getString(StringIds.currencyValue, String.format(Locale.getDefault(), "%.2f", Double.parseDouble(offer))));

                    // The "(ad)" reasons match regardless of case. The "less than..." phrases are
                    // the ones AutoOfferHandler writes and must match case exactly.
                    if (reason.equalsIgnoreCase("(ad) payout too low") ||
                            reason.equalsIgnoreCase("(ad) total amount too low") ||
                            reason.equalsIgnoreCase("(ad) offer too low") || reason.contains("less than your required minimum payout")) {
                        holder.offerText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorBad));
                    } else holder.offerText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorGood));

                } else {
                    holder.offerText.setText("- - -");
                    holder.offerText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorNeutral));

                }

                // "N/A" counts as an offer of 0, so the rate below shows as "- - -".
                double offerValue = offer.equals("N/A") ? 0 : Double.parseDouble(offer);
                double perMile = functions.safeRatioRounded(offerValue, total);

                // Below one distance unit the offer itself is used instead of the ratio. For
                // example, an offer of 6 over a total of 0.5 shows 6.00 rather than 12.
                if (total < 1) perMile = offerValue;

                if (perMile > 0) {
                    // Only US with showKm off uses the US pay label; every other setting uses the
                    // general label.
                    if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                        holder.payLabel.setText(activity.getString(StringIds.payLabelUs));
                    } else {
                        holder.payLabel.setText(activity.getString(StringIds.payLabel));
                    }

                    holder.perMileText.setText(activity.getString(StringIds.currencyValue, String.format(Locale.getDefault(), "%.2f", perMile)));


                    // The rate is also marked bad when it is under 1 regardless of reason, e.g.
                    // 0.80.
                    if (reason.equalsIgnoreCase("(ad) per mile too low") ||
                            reason.contains("less than the required per mile rate") || perMile < 1) {
                        holder.perMileText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorBad));
                    } else
                        holder.perMileText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorGood));

                } else {
                    holder.perMileText.setText("- - -");
                    holder.perMileText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorNeutral));
                }


                // Bad below 0.16 or on a per-hour reason, neutral from 0.16 to below 0.25, good
                // from 0.25 up. For example 0.20 is neutral.
                if (ratePerMinute == 0) {
                    holder.perHourText.setText("unknown");
                    holder.perHourText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorNeutral));
                } else {
                    if (reason.equalsIgnoreCase("(ad) per hour too low") ||
                            reason.contains("less than the required per hour rate") || ratePerMinute < .16)
                        holder.perHourText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorBad));
                    else if (ratePerMinute < .25) {
                        holder.perHourText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorNeutral));
                    } else {
                        holder.perHourText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorGood));
                    }
                }

                // Bad below 10 or on a per-hour reason, neutral from 10 to below 15, good from 15
                // up. For example 0.20 × 60 = 12 is neutral, which matches the per-minute band
                // above.
                if (ratePerHour == 0) {
                    holder.perHourTimeText.setText("unknown");
                    holder.perHourTimeText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorNeutral));
                } else {
                    if (reason.equalsIgnoreCase("(ad) per hour too low") ||
                            reason.contains("less than the required per hour rate") || ratePerHour < 10)
                        holder.perHourTimeText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorBad));
                    else if (ratePerHour < 15) {
                        holder.perHourTimeText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorNeutral));
                    } else {
                        holder.perHourTimeText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorGood));
                    }
                }

                // Both time texts are set only when both are positive, and each is set again below
                // when it alone is nonzero.
                if (pickupTime > 0 & tripTime > 0) {
                    holder.pickupTimeText.setText(activity.getString(StringIds.timeValue, pickupTimeString));
                    holder.tripTimeText.setText(activity.getString(StringIds.timeValue, tripTimeString));
                }

                // A zero pickup time hides its row; the "Time" label stays only until the reset at
                // the next bind.
                if (pickupTime == 0) {
                    holder.pickupTimeLabel.setText("Time");
                    holder.pickupTimeRow.setVisibility(View.GONE);
                } else {
                    holder.pickupTimeText.setText(activity.getString(StringIds.timeValue, pickupTimeString));
                }

                if (tripTime == 0) {
                    holder.tripTimeLabel.setText("Time");
                    holder.tripTimeRow.setVisibility(View.GONE);
                } else {
                    holder.tripTimeText.setText(activity.getString(StringIds.timeValue, tripTimeString));
                }


                // Distances are shown as stored; the setting only picks the miles or km string and
                // converts no value.
                if (pickupDistance > 0 && tripDistance > 0) {
                    if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                        holder.pickupDistText.setText(activity.getString(StringIds.milesValue, pickupDistanceString));
                    } else {
                        holder.pickupDistText.setText(activity.getString(StringIds.kmValue, pickupDistanceString));
                    }
                    if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                        holder.tripDistText.setText(activity.getString(StringIds.milesValue, tripDistanceString));
                    } else {
                        holder.tripDistText.setText(activity.getString(StringIds.kmValue, tripDistanceString));
                    }
                }

                // A zero distance hides its row and swaps its label for the not-available text.
                if (pickupDistance == 0) {
                    holder.pickupDistLabel.setText(activity.getString(StringIds.notAvailable));
                    holder.pickupDistRow.setVisibility(View.GONE);
                } else {
                    if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                        holder.pickupDistText.setText(activity.getString(StringIds.milesValue, pickupDistanceString));
                    } else {
                        holder.pickupDistText.setText(activity.getString(StringIds.kmValue, pickupDistanceString));
                    }
                }

                if (tripDistance == 0) {
                    holder.tripDistLabel.setText(activity.getString(StringIds.notAvailable));
                    holder.tripDistRow.setVisibility(View.GONE);
                } else {
                    if (AppConfig.country.equals("US") && !AppConfig.showKm) {
                        holder.tripDistText.setText(activity.getString(StringIds.milesValue, tripDistanceString));
                    } else {
                        holder.tripDistText.setText(activity.getString(StringIds.kmValue, tripDistanceString));
                    }
                }

                // Delivery entries show the store name in the passenger field. An empty reason is
                // treated as "Manual Selection", which removes the status icon from the layout.
                if (type.equals("EATS")) {
                    holder.noteText.setText("(PMR calculated using distance available)");
                    holder.statusIcon.setVisibility(View.VISIBLE);

                    if (reason.equals("")) reason = "Manual Selection";

                    holder.passengerText.setText(WordCapitalizer.capitalizeWords(storeName));

                    // Only "uber" and "justeats" set the app label in this branch.
                    if (app.equals("uber")) {
                        holder.appLabel.setText("UBER-EATS");

                    } else if (app.equals("justeats")) {
                        holder.appLabel.setText("JUST-EATS");
                        // For justeats the trip time text shows the sum of both times, e.g. 5 and
                        // 20 give 25, replacing the text set above.
                        holder.tripTimeText.setText(activity.getString(StringIds.timeValue, String.valueOf(totalTime)));
                    }

                    holder.reasonText.setText(reason);

                    if (reason.equals("Manual Selection")) {
                        holder.statusIcon.setVisibility(View.GONE);
                    } else {
                        // The "(auto)" match ignores case; any other non-manual reason gets the
                        // default icon.
                        if (reason.toLowerCase().contains("(auto)")) {
                            holder.statusIcon.setBackground(ContextCompat.getDrawable(activity, DrawableIds.statusIconAuto));
                        } else {
                            holder.statusIcon.setBackground(ContextCompat.getDrawable(activity, DrawableIds.statusIconDefault));
                        }
                    }

                } else if (type.equals("GRUB")) {
                    // For GRUB the pickup distance row is always hidden, whatever the distance.
                    holder.pickupDistRow.setVisibility(View.GONE);
                    holder.pickupDistLabel.setText(activity.getString(StringIds.notAvailable));

                    // The note shows the store address when there is one, and empty text
                    // otherwise.
                    if (!storeAddress.equals("")) {
                        holder.noteText.setText(storeAddress);
                        holder.noteText.setVisibility(View.VISIBLE);
                    } else holder.noteText.setText("");
                    holder.statusIcon.setVisibility(View.VISIBLE);

                    if (reason.equals(""))
                        reason = "Manual Selection";
                    holder.passengerText.setText(WordCapitalizer.capitalizeWords(storeName));
                    holder.appLabel.setText("Grubhub");
                    holder.reasonText.setText(reason);
                    if (reason.equals("Manual Selection")) {
                        // INVISIBLE keeps the icon's space here, unlike the GONE used for EATS.
                        holder.statusIcon.setVisibility(View.INVISIBLE);
                    } else {
                        if (reason.toLowerCase().contains("(auto)")) {
                            holder.statusIcon.setBackground(ContextCompat.getDrawable(activity, DrawableIds.statusIconAuto));
                        } else {
                            holder.statusIcon.setBackground(ContextCompat.getDrawable(activity, DrawableIds.statusIconDefault));
                        }
                    }
                } else {
                    // XL types are relabelled by app, e.g. app "lyft" with type "XL" shows "Lyft
                    // XL"; other apps keep "XL".
                    if (type.equals("XL")) {
                        if (app.equals("lyft")) {
                            type = "Lyft XL";
                        } else if (app.equals("uber")) {
                            type = "Uber XL";
                        }
                    }

                    holder.reasonText.setText(reason);
                    holder.appLabel.setText(type);
                    holder.noteText.setText("(PMR calculated using distance available)");

                    // For didi all three rates show "unknown", and type "didi" becomes "Express",
                    // giving "Didi | Express". An empty type makes substring throw, which ends
                    // binding for this row.
                    if (app.equals("didi")) {
                        holder.perMileText.setText("unknown");
                        holder.perHourText.setText("unknown");
                        holder.perHourTimeText.setText("unknown");
                        if (type.equalsIgnoreCase("didi")) {
                            type = "express";
                        }
                        type = type.substring(0, 1).toUpperCase() + type.substring(1);
                        holder.appLabel.setText("Didi | " + type);
                    }

                    // With a store name the passenger field shows the name and the rating gets its
                    // own row; without one, the rating goes into the passenger field.
                    if (!storeName.equals("")) {
                        holder.passengerText.setText("Passenger: " + storeName);
                        holder.ratingText.setText("Passenger Rating: " + rating);
                        holder.ratingText.setVisibility(View.VISIBLE);
                    } else {
                        holder.passengerText.setText("Passenger Rating: " + rating);
                    }
                    // An empty reason hides the whole card; the reset near the top shows it again
                    // on the next bind.
                    if (reason.isEmpty()) {
                        holder.card.setVisibility(View.GONE);
                    } else {
                        // These matches are case-sensitive, unlike the EATS and GRUB branches.
                        // "(AD)" gets the default icon, "(Auto)" the auto icon, and any other
                        // reason hides the icon.
                        if (reason.contains("(AD)")) {
                            holder.statusIcon.setBackground(ContextCompat.getDrawable(activity, DrawableIds.statusIconDefault));
                        } else if (reason.contains("(Auto)")) {
                            holder.statusIcon.setBackground(ContextCompat.getDrawable(activity, DrawableIds.statusIconAuto));
                        } else {
                            holder.statusIcon.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
        // The row is returned even when binding stopped early, so one bad entry never breaks the
        // list.
        return rowView;
    }


    /**
     * Holds the views found once per inflated row, stored as the row's tag for reuse.
     */
    private static class ViewHolder {
        TextView dateText;
        TextView passengerText;
        TextView noteText;
        TextView ratingText;
        TextView offerText;
        TextView totalText;
        TextView perMileText;
        TextView appLabel;
        TextView perHourText;
        TextView reasonText;
        TextView perHourTimeText;
        TextView tripTimeText;
        TextView pickupTimeLabel;
        TextView pickupTimeText;
        TextView tripDistText;
        TextView pickupDistLabel;
        TextView pickupDistText;
        TextView payLabel;
        TextView surgeText;
        TextView tripTimeLabel;
        TextView tripDistLabel;
        CardView card;
        ImageView statusIcon;

        LinearLayout pickupTimeRow;
        LinearLayout pickupDistRow;
        LinearLayout tripDistRow;
        LinearLayout surgeRow;
        LinearLayout tripTimeRow;

        RelativeLayout addOnBadge;
        RelativeLayout surgeBadge;
        RelativeLayout radarBadge;
        LinearLayout extrasRow;
    }
}
