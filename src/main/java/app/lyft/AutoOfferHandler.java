/*
 * Decides whether an incoming ride offer should be accepted or declined automatically, and records
 * why. autoAccept and autoDecline follow the same path: build the shared stores, derive the total
 * time, the total distance and the hourly and per-mile rates, then pick the limits and geofence
 * zone lists for the offer's type through a switch. After that they run a chain of filters where
 * each failing rule overwrites the message, so the last failure in order is the one kept. The
 * result goes to the request history through recordOffer. Both methods read their limits and flags
 * from the static AppConfig, and initStores must run before any zone query or recordOffer call.
 */
package app.lyft;

import android.content.Context;

import app.database.RequestHistoryDb;
import app.resources.StringIds;
import app.state.AppConfig;

import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.utility.Functions;

import geofence.GeofenceDatabase;

import java.util.List;
import java.util.Locale;

/**
 * Has only static members, so no instance is created; everything it works with lives in the static
 * fields below and in AppConfig.
 */
public abstract class AutoOfferHandler {

    /**
     * Request history store that recordOffer writes reasons into. It stays null until initStores
     * runs.
     */
    static RequestHistoryDb offerLog;
    /**
     * Geofence store queried for the pickup and drop-off zone lists of each type. Like offerLog,
     * it is created lazily by initStores.
     */
    static GeofenceDatabase zoneStore;
    /**
     * Shared helper for the rate arithmetic and for the zone containment test. Both public methods
     * use this one instance.
     */
    static final Functions functions = new Functions();
    /**
     * Message from the most recent decision. It is cleared when an offer is auto accepted and set
     * to the "(AD) " reason when one is auto declined. Nothing in this class reads it.
     */
    static String lastMessage = "";

    /**
     * @return FALSE (skip offer), TRUE (auto accept offer)
     */
    public static boolean autoAccept(long tripID, String type, Double rating, int timeToPickup, int tripTime, Double surge, double pay, double perMileRate, boolean split, boolean multi, double dropOff, double pickUp, Context context) {
        // Must come first, because zoneStore is queried a few lines down and recordOffer writes
        // through offerLog.
        initStores(context);

        // Returns before anything is recorded. rating is unboxed here, so a null one throws
        // NullPointerException.
        if (rating == 0) {
            return false;
        }

        // Pickup time plus trip time, e.g. 6 + 20 = 26 minutes. The per-minute rate and the
        // maximum total time filter both use this sum.
        int totalTime = timeToPickup + tripTime;

        // totalDistance stays 0 when neither distance is positive, so the total distance filter
        // never rejects on it.
        double totalDistance = 0;
        // If either distance is positive the two are added as given. For example, pickUp 2.5 and
        // dropOff 0 give a totalDistance of 2.5.
        if (pickUp > 0 || dropOff > 0) {
            totalDistance = pickUp + dropOff;
        }

        double perHourRate = 0;
        double perMinuteRate = 0;
        if (pay > 0) {
            // A per mile rate passed in by the caller is kept. It is only derived from pay and
            // totalDistance when the caller passes 0.
            if(totalDistance > 0 && perMileRate == 0){
                perMileRate =  functions.safeRatioRounded(pay,totalDistance);
            }
            // This division runs whenever pay is positive, even when totalTime is not. perHourRate
            // below is still set only when totalTime is positive.
            perMinuteRate = functions.divideRounded(pay,totalTime);
        }
        // Hourly figure from the per minute one, e.g. perMinuteRate 0.5 gives perHourRate 30. It
        // stays 0 when totalTime or pay is not positive, so any minimum hourly rate then rejects
        // the offer.
        if(totalTime > 0 && pay > 0){
            perHourRate = perMinuteRate * 60;
        }

        // Starts from the base type's accept limits. Each other case in the switch replaces all
        // eleven of these with its own type's values. A limit of 0 or less turns its filter off,
        // because every check below first tests that the limit is positive.
        int maxTotalTime = AppConfig.lyftMaxTimeAllowed;
        int maxTimeToPickup = AppConfig.lyftPickupTime;
        int minTripTime = AppConfig.lyftMinTravelTime;
        double minPayout = AppConfig.lyftUpfrontEarnings;
        double minPerHour = AppConfig.lyftMinPerHour;
        double minSurge = AppConfig.lyftMinSurgeAmount;
        double minPerMile = AppConfig.lyftMinPerMile;
        double maxTotalDistance = AppConfig.lyftMaxDistanceAllowed;
        double maxPickupDistance = AppConfig.lyftMaxDistanceToPickup;
        double maxDropOffDistance = AppConfig.lyftMaxDistanceToDropOff;
        double minRating = AppConfig.lyftMinRating;

        // Becomes true only when the type's service flag and its auto-accept flag are both on. A
        // type with no case in the switch leaves it false.
        boolean isOkay = false;
        // Holds the long-trip verdict set in the switch. It stays empty when the split setting
        // allows the offer.
        String reason = "";

        // The base type's zone lists are the default. Every other case queries again with its own
        // key, so these two queries run for every type.
        List pickZones = zoneStore.queryGeofences("LYFT", "pickup");
        List dropZones = zoneStore.queryGeofences("LYFT", "dropoff");

        // type must not be null, since a switch on a null String throws NullPointerException. An
        // unlisted type matches no case and ends with the "not enabled" message further down.
        switch (type) {

            /*
             * Normal Lyft Rules
             */
            case "LYFT":
                // The break in the else branch skips the split test, so a disabled type never
                // builds a long-trip message.
                if (AppConfig.lyftEnabled && AppConfig.lyftAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                // "ONLY" requires a split offer and "OFF" forbids one. Any other setting leaves
                // reason empty. For example, "ONLY" with split false gives the splitRequired text.
                if (AppConfig.lyftLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft XL Rules
             */
            case "XL":
                // From here on, each case swaps in its own type's accept limits. It then
                // re-queries the zone lists under its own zone key before testing its enable
                // flags.
                maxTotalTime = AppConfig.lyftXlMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftXlPickupTime;
                minTripTime = AppConfig.lyftXlMinTravelTime;
                minPayout = AppConfig.lyftXlUpfrontEarnings;
                minSurge = AppConfig.lyftXlMinSurgeAmount;
                minPerHour = AppConfig.lyftXlMinPerHour;
                minPerMile = AppConfig.lyftXlMinPerMile;
                maxTotalDistance = AppConfig.lyftXlMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftXlMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftXlMaxDistanceToDropOff;
                minRating = AppConfig.lyftXlMinRating;

                // These replace the base type's zone lists, so the geofence check further down
                // tests the offer against this type's zones only.
                pickZones = zoneStore.queryGeofences("LYFT_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_XL", "dropoff");

                // Same gate as the base type, using this type's enable and auto-accept flags.
                if (AppConfig.lyftXlEnabled && AppConfig.lyftXlAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftXlLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftXlLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Black Rules
             */
            case "BLACK":
                // Same pattern as the case above, but with this type's own accept limits and zone
                // key.
                maxTotalTime = AppConfig.lyftLuxBlackMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftLuxBlackPickupTime;
                minTripTime = AppConfig.lyftLuxBlackMinTravelTime;
                minPayout = AppConfig.lyftLuxBlackUpfrontEarnings;
                minSurge = AppConfig.lyftLuxBlackMinSurgeAmount;
                minPerHour = AppConfig.lyftLuxBlackMinPerHour;
                minPerMile = AppConfig.lyftLuxBlackMinPerMile;
                maxTotalDistance = AppConfig.lyftLuxBlackMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftLuxBlackMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftLuxBlackMaxDistanceToDropOff;
                minRating = AppConfig.lyftLuxBlackMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_LUX_BLACK", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX_BLACK", "dropoff");

                if (AppConfig.lyftLuxBlackEnabled && AppConfig.lyftLuxBlackAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxBlackLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }

                } else if (AppConfig.lyftLuxBlackLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Black XL Rules
             */
            case "BLACKXL":
                // Same pattern again, with this type's own limits and zone key.
                maxTotalTime = AppConfig.lyftLuxBlackXlMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftLuxBlackXlPickupTime;
                minTripTime = AppConfig.lyftLuxBlackXlMinTravelTime;
                minPayout = AppConfig.lyftLuxBlackXlUpfrontEarnings;
                minSurge = AppConfig.lyftLuxBlackXlMinSurgeAmount;
                minPerHour = AppConfig.lyftLuxBlackXlMinPerHour;
                minPerMile = AppConfig.lyftLuxBlackXlMinPerMile;
                maxTotalDistance = AppConfig.lyftLuxBlackXlMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftLuxBlackXlMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftLuxBlackXlMaxDistanceToDropOff;
                minRating = AppConfig.lyftLuxBlackXlMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_LUX_BLACK_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX_BLACK_XL", "dropoff");

                if (AppConfig.lyftLuxBlackXlEnabled && AppConfig.lyftLuxBlackXlAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxBlackXlLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftLuxBlackXlLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Comfort Rules
             */
            case "COMFORT":
                // Same pattern as the other cases, with this type's own limits and zone key.
                maxTotalTime = AppConfig.lyftComfortMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftComfortPickupTime;
                minTripTime = AppConfig.lyftComfortMinTravelTime;
                minPayout = AppConfig.lyftComfortUpfrontEarnings;
                minSurge = AppConfig.lyftComfortMinSurgeAmount;
                minPerHour = AppConfig.lyftComfortMinPerHour;
                minPerMile = AppConfig.lyftComfortMinPerMile;
                maxTotalDistance = AppConfig.lyftComfortMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftComfortMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftComfortMaxDistanceToDropOff;
                minRating = AppConfig.lyftComfortMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_COMFORT", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_COMFORT", "dropoff");

                if (AppConfig.lyftComfortEnabled && AppConfig.lyftComfortAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftComfortLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftComfortLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Preferred Rules
             */
            case "PREFERRED":
                // Same pattern as the other cases, with this type's own limits and zone key.
                maxTotalTime = AppConfig.lyftPreferredMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftPreferredPickupTime;
                minTripTime = AppConfig.lyftPreferredMinTravelTime;
                minPayout = AppConfig.lyftPreferredUpfrontEarnings;
                minSurge = AppConfig.lyftPreferredMinSurgeAmount;
                minPerHour = AppConfig.lyftPreferredMinPerHour;
                minPerMile = AppConfig.lyftPreferredMinPerMile;
                maxTotalDistance = AppConfig.lyftPreferredMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftPreferredMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftPreferredMaxDistanceToDropOff;
                minRating = AppConfig.lyftPreferredMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_PREF", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_PREF", "dropoff");

                if (AppConfig.lyftPreferredEnabled && AppConfig.lyftPreferredAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftPreferredLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftPreferredLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
            * Normal Lyft Green Rules
            */
            case "GREEN":
                // Same pattern as the other cases, with this type's own limits and zone key.
                maxTotalTime = AppConfig.lyftGreenMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftGreenPickupTime;
                minTripTime = AppConfig.lyftGreenMinTravelTime;
                minPayout = AppConfig.lyftGreenUpfrontEarnings;
                minSurge = AppConfig.lyftGreenMinSurgeAmount;
                minPerHour = AppConfig.lyftGreenMinPerHour;
                minPerMile = AppConfig.lyftGreenMinPerMile;
                maxTotalDistance = AppConfig.lyftGreenMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftGreenMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftGreenMaxDistanceToDropOff;
                minRating = AppConfig.lyftGreenMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_GREEN", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_GREEN", "dropoff");

                if (AppConfig.lyftGreenEnabled && AppConfig.lyftGreenAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftGreenLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftGreenLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Lux Rules
             */
            case "LUX":
                // Same pattern as the other cases, with this type's own limits and zone key.
                maxTotalTime = AppConfig.lyftLuxMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftLuxPickupTime;
                minTripTime = AppConfig.lyftLuxMinTravelTime;
                minPayout = AppConfig.lyftLuxUpfrontEarnings;
                minSurge = AppConfig.lyftLuxMinSurgeAmount;
                minPerHour = AppConfig.lyftLuxMinPerHour;
                minPerMile = AppConfig.lyftLuxMinPerMile;
                maxTotalDistance = AppConfig.lyftLuxMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftLuxMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftLuxMaxDistanceToDropOff;
                minRating = AppConfig.lyftLuxMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_LUX", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX", "dropoff");

                if (AppConfig.lyftLuxEnabled && AppConfig.lyftLuxAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxLongTrips.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftLuxLongTrips.equals("OFF")) {
                    if (split) {
                        reason = context.getString(StringIds.splitNotAllowed);
                    } else {
                        reason = "";
                    }
                }

                break;
        }

        // Starts from the long-trip verdict. The else-if chain below may replace it with at most
        // one blocking condition. Any non-empty excuse stops acceptance, because the offer is
        // accepted only when excuse is empty.
        String excuse = reason;

        // These state checks can block any type. If isOkay is false they are overwritten by the
        // "not enabled" message, so in that case they are never recorded.
        if (AppConfig.uberState.equals("ON_RIDE")) {
            excuse = "This offer was not accepted because Uber is already on a trip";

        } else if (AppConfig.grubhubState.equals("ON_RIDE")) {
            excuse = "This offer was not accepted because Grubhub is already on a delivery";

        } else if (AppConfig.concurrentRequestSeen || AppConfig.concurrentOfferSeen) {
            excuse = "This offer wasn't accepted because RideAssist has seen trip request at the same time from another platform";

        } else if (type.equals("") || timeToPickup == 0) {       /* Contains unknown values */
            excuse = "This offer wasn't accepted because there is data missing & RideAssist can't process the request";

        } else if(AppConfig.autoAcceptBlocked){
           excuse = context.getString(StringIds.acceptBlocked);

        } else if(AppConfig.appState.equals("PAUSED")){
            excuse = "This offer wasn't accepted because RideAssist has been paused";
        }

        // Each rule below assigns excuse again without checking whether it is already set. When
        // several rules fail, the last one in this order is recorded. For example, a low payout
        // together with a low surge records the surge message.
        if (isOkay) {

            // Locale.US keeps a dot as the decimal separator whatever the device locale is. For
            // example, pay 8.5 against a minimum of 10 reads "$8.50 ... $10.00".
            if (minPayout > 0 && pay < minPayout) {   /* Payout is too low */
                excuse = "Offer was not accepted because $" + String.format(Locale.US, "%.2f", pay)
                        + " is less than your required minimum payout of $"
                        + String.format(Locale.US, "%.2f", minPayout);
            }

            // perHourRate is 0 when pay or totalTime is not positive. With a positive minPerHour,
            // such an offer therefore always fails here.
            if(minPerHour > 0 && perHourRate < minPerHour){         /* Payout per hour rate is too low */
                excuse = "Offer was not accepted because $" + String.format(Locale.US, "%.2f", perHourRate)
                        + " is less than the required per hour rate of $"
                        + String.format(Locale.US, "%.2f", minPerHour);
            }

            // perMileRate is the caller's value, or the ratio derived at the top when the caller
            // passed 0.
            if(minPerMile > 0 && perMileRate < minPerMile) {     /* Payout per mile rate is too low */
                excuse = "Offer was not accepted because $" + String.format(Locale.US, "%.2f", perMileRate)
                        + " is less than the required per mile rate of $"
                        + String.format(Locale.US, "%.2f", minPerMile);
            }

            // For example, a 6-minute pickup plus a 20-minute trip makes 26 minutes. That is
            // rejected when the limit is 25 and passes when it is 26.
            if (maxTotalTime > 0 && totalTime > maxTotalTime) {        /* Total time is too high */
                excuse = "Offer was not accepted because total time is greater than your total time allowed of " + maxTotalTime + " minute(s)";
            }

            // Compares only the time to reach the pickup, not the total.
            if (maxTimeToPickup > 0 && timeToPickup > maxTimeToPickup) {           /* Time to pick up is too high */
                excuse = "Offer was not accepted because the time to reach the pickup is greater than your set filter of " + maxTimeToPickup + " minute(s)";
            }

            // A trip time of 0 counts as too short whenever minTripTime is positive. autoDecline
            // guards against this with tripTime > 0.
            if (minTripTime > 0 && tripTime < minTripTime) {          /* Trip is too short */
                excuse = "Offer was not accepted because time from pickup to drop-off is less than your required time of " + minTripTime + " minute(s)";
            }

            // The unit changes only the message text. The distances and limits are compared
            // exactly as given, with no conversion.
            String unit = " miles";
            if (AppConfig.showKm) {
                unit = " kilometers";
            }

            // Compares the pickup distance alone, for example 4.2 against a limit of 4.0.
            if (maxPickupDistance > 0 && pickUp > maxPickupDistance) {          /* Pickup is too far away */
                excuse = "Offer was not accepted because distance to pickup is greater than your set filter of " + maxPickupDistance + unit;
            }

            // Because of how totalDistance was built, this compares the sum of both legs whenever
            // either leg is positive.
            if (maxTotalDistance > 0 && totalDistance > maxTotalDistance) {            /* Total distance is too far */
                excuse = "Offer was not accepted because total distance is greater than your set filter of " + maxTotalDistance + unit;
            }

            // Compares only the leg from pickup to drop-off.
            if (maxDropOffDistance > 0 && dropOff > maxDropOffDistance) {         /* Drop off is too far away */
                excuse = "Offer was not accepted because distance from pickup to drop-off is greater than your set filter of " + maxDropOffDistance + unit;
            }

            // rating is concatenated with Double's default formatting, not rounded like the money
            // values.
            if (minRating > 0 && rating < minRating) {
                excuse = "Offer was was not accepted because " + rating + " is less than your minimum required passenger rating of " + minRating;
            }

            // surge is a boxed Double here and is unboxed for the comparison. Because &&
            // short-circuits, it is only read when minSurge is positive.
            if (minSurge > 0 && surge < minSurge) {      /* Surge amount is too low */
                excuse = "Offer was not accepted because the surge amount $" + String.format(Locale.US, "%.2f", surge)
                        + " is less than your minimum required surge amount $"
                        + String.format(Locale.US, "%.2f", minSurge);
            }

            // A multi-stop offer is refused if accepting multiple stops is off, or if declining
            // them is on. Either setting alone is enough.
            if(multi && (!AppConfig.lyftAcceptMultipleStops || AppConfig.lyftDeclineMultipleStops)){
                excuse = "Offer was not accepted because it has multiple stops ";
            }

            // The zone checks come after every other rule, so a zone match replaces any earlier
            // message.
            if (AppConfig.geoFenceEnabled) {

                /*
                 * Check zones for pickup
                 */
                if (!pickZones.isEmpty()) {

                    // When zones exist but the pickup latitude is not positive, the method returns
                    // before recordOffer. Nothing is written for this offer, unlike every other
                    // refusal in this method.
                    if(!(AppConfig.pickupLatitude > 0)){
                        return false;
                    }

                    LatLng pickupLoc = new LatLng(AppConfig.pickupLatitude, AppConfig.pickupLongitude);

                    // Containment is decided by the helper. The pickup position comes from
                    // AppConfig, not from the method's parameters.
                    if (functions.isInAnyZone(pickupLoc, pickZones)) {
                        excuse = "Offer was declined because pickup location is inside of a set zone";
                    }
                }

                /*
                 * Check zones for drop off
                 */
                if (!dropZones.isEmpty()) {

                    // Same early exit as for pickup. Nothing is recorded when drop-off zones exist
                    // but the drop-off latitude is not positive.
                    if(!(AppConfig.dropoffLatitude > 0)){
                        return false;
                    }

                    LatLng dropOffLoc = new LatLng(AppConfig.dropoffLatitude, AppConfig.dropoffLongitude);

                    if (functions.isInAnyZone(dropOffLoc, dropZones)) {
                        excuse = "Offer was declined because drop-off location is inside of a set zone";
                    }
                }
            }

            // Accepts only when no state check, split rule, filter or zone left a message.
            if (excuse.equals("")) {            /* Offer is good */
                lastMessage = excuse;

                // The acceptance is written to the history before returning, so the record exists
                // even if the caller's accept step fails.
                recordOffer(tripID, "(Auto) Offer has been auto accepted", context);

                return true;
            }

        } else {
            // Replaces any state or split message, so a disabled or unknown type always records
            // this text.
            excuse = "Offer was not accepted because auto accept is not enabled for this service type";
        }

        // Reached both when the type is disabled and when an enabled type left a non-empty excuse.
        recordOffer(tripID, excuse, context);

        return false;
    }

    /**
     * Creates each store once, from the context passed on the first call. Later calls reuse the
     * same stores and do not use their context argument for them.
     */
    private static void initStores(Context context) {
        if (offerLog == null) {
            offerLog = new RequestHistoryDb(context);
        }

        if (zoneStore == null) {
            zoneStore = new GeofenceDatabase(context);
        }
    }

    /**
     * @return FALSE (skip offer), TRUE (auto decline offer)
     */
    public static boolean autoDecline(long tripID,
                                      String type,
                                      Double rating,
                                      int timeToPickup,
                                      int tripTime,
                                      double surge,
                                      double pay,
                                      double perMileRate,
                                      boolean split,
                                      boolean multi,
                                      double dropOff,
                                      double pickUp,
                                      Context context) {
        // Needed before the zone queries and before recordOffer, just as in autoAccept.
        initStores(context);

        // Same early exit as autoAccept: nothing is recorded, and a null rating throws
        // NullPointerException.
        if (rating == 0) {
            return false;
        }

        // Same sum as in autoAccept. The early exit further down relies on both parts being 0 for
        // unknown times.
        int totalTime = timeToPickup + tripTime;

        // Built the same way as in autoAccept, so it stays 0 unless one of the two distances is
        // positive.
        double totalDistance = 0;
        if (pickUp > 0 || dropOff > 0) {
            totalDistance = pickUp + dropOff;
        }

        // Both rates stay 0 unless the conditions below set them, and the filters then compare
        // against those zeros.
        double perHourRate = 0;
        double perMinuteRate = 0;
        if (pay > 0) {
            // Unlike autoAccept, the caller's perMileRate is always replaced when pay and
            // totalDistance are both positive.
            if(totalDistance > 0){
                perMileRate =  functions.safeRatioRounded(pay,totalDistance);
            }

            // Here totalTime is checked before dividing. perMinuteRate, and therefore perHourRate,
            // stays 0 when totalTime is not positive.
            if (totalTime > 0) {
                perMinuteRate = functions.divideRounded(pay,totalTime);
            }
        }
        // For example, if perMinuteRate is 0.4, perHourRate is 24.
        if(totalTime > 0 && pay > 0){
            perHourRate = perMinuteRate * 60;
        }

        // Plain "LYFT" decline limits by default. overrideAmount is the payout above which an offer
        // is kept even when a rule would decline it.
        int maxTotalTime = AppConfig.lyftAutoDeclineMaxTimeAllowed;
        int maxTimeToPickup = AppConfig.lyftAutoDeclinePickupTime;
        int minTripTime = AppConfig.lyftAutoDeclineMinTravelTime;
        double minPayout = AppConfig.lyftAutoDeclineUpfrontEarnings;
        double minSurge = AppConfig.lyftAutoDeclineMinSurgeAmount;
        double minPerHour = AppConfig.lyftAutoDeclineMinPerHour;
        double minPerMile = AppConfig.lyftAutoDeclineMinPerMile;
        double maxTotalDistance = AppConfig.lyftAutoDeclineMaxDistanceAllowed;
        double maxPickupDistance = AppConfig.lyftAutoDeclineMaxDistanceToPickup;
        double maxDropOffDistance = AppConfig.lyftAutoDeclineMaxDistanceToDropOff;
        double minRating = AppConfig.lyftAutoDeclineMinRating;
        double overrideAmount = AppConfig.lyftDeclineOverrideAmount;

        // Set only for a type whose service flag and auto-decline flag are both on. When it is
        // false, the method returns false without recording anything.
        boolean isOkay = false;
        String reason = "";

        // Default zone lists for the base type. The other cases re-query with their own keys.
        List pickZones = zoneStore.queryGeofences("LYFT", "pickup");
        List dropZones = zoneStore.queryGeofences("LYFT", "dropoff");

        // Each case swaps in its type's decline limits, override amount and zone lists. As in
        // autoAccept, a null type throws NullPointerException here.
        switch (type) {

            /*
             * Normal Lyft Rules
             */
            case "LYFT":

                // Uses the auto-decline flag, not the auto-accept one, so each mode can be turned
                // on independently for every type.
                if (AppConfig.lyftEnabled && AppConfig.lyftAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                // Only the "ONLY" setting gives a reason here, and it marks non-split offers for
                // decline. Under "OFF" nothing is set, so a split offer is not declined by this
                // rule.
                if (AppConfig.lyftLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft XL Rules
             */
            case "XL":

                // Same as the other cases: this type's decline limits and override amount replace
                // the defaults.
                maxTotalTime = AppConfig.lyftXlAutoDeclineMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftXlAutoDeclinePickupTime;
                minTripTime = AppConfig.lyftXlAutoDeclineMinTravelTime;
                minPayout = AppConfig.lyftXlAutoDeclineUpfrontEarnings;
                minSurge = AppConfig.lyftXlAutoDeclineMinSurgeAmount;
                minPerHour = AppConfig.lyftXlAutoDeclineMinPerHour;
                minPerMile = AppConfig.lyftXlAutoDeclineMinPerMile;
                maxTotalDistance = AppConfig.lyftXlAutoDeclineMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftXlAutoDeclineMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftXlAutoDeclineMaxDistanceToDropOff;
                minRating = AppConfig.lyftXlAutoDeclineMinRating;
                overrideAmount = AppConfig.lyftXlDeclineOverrideAmount;

                // These replace the base type's zone lists for this type's geofence check.
                pickZones = zoneStore.queryGeofences("LYFT_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_XL", "dropoff");

                if (AppConfig.lyftXlEnabled && AppConfig.lyftXlAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftXlLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Black Rules
             */

            case "BLACK":

                // Same pattern, with this type's own decline limits, override amount and zone key.
                maxTotalTime = AppConfig.lyftLuxBlackAutoDeclineMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftLuxBlackAutoDeclinePickupTime;
                minTripTime = AppConfig.lyftLuxBlackAutoDeclineMinTravelTime;
                minPayout = AppConfig.lyftLuxBlackAutoDeclineUpfrontEarnings;
                minSurge = AppConfig.lyftLuxBlackAutoDeclineMinSurgeAmount;
                minPerHour = AppConfig.lyftLuxBlackAutoDeclineMinPerHour;
                minPerMile = AppConfig.lyftLuxBlackAutoDeclineMinPerMile;
                maxTotalDistance = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceToDropOff;
                minRating = AppConfig.lyftLuxBlackAutoDeclineMinRating;
                overrideAmount = AppConfig.lyftLuxBlackDeclineOverrideAmount;

                pickZones = zoneStore.queryGeofences("LYFT_LUX_BLACK", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX_BLACK", "dropoff");

                if (AppConfig.lyftLuxBlackEnabled && AppConfig.lyftLuxBlackAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxBlackLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Black XL
             */
            case "BLACKXL":

                // Same pattern, with this type's own decline limits, override amount and zone key.
                maxTotalTime = AppConfig.lyftLuxBlackXlAutoDeclineMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftLuxBlackXlAutoDeclinePickupTime;
                minTripTime = AppConfig.lyftLuxBlackXlAutoDeclineMinTravelTime;
                minPayout = AppConfig.lyftLuxBlackXlAutoDeclineUpfrontEarnings;
                minSurge = AppConfig.lyftLuxBlackXlAutoDeclineMinSurgeAmount;
                minPerHour = AppConfig.lyftLuxBlackXlAutoDeclineMinPerHour;
                minPerMile = AppConfig.lyftLuxBlackXlAutoDeclineMinPerMile;
                maxTotalDistance = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceToDropOff;
                minRating = AppConfig.lyftLuxBlackXlAutoDeclineMinRating;
                overrideAmount = AppConfig.lyftLuxBlackXlDeclineOverrideAmount;

                pickZones = zoneStore.queryGeofences("LYFT_LUX_BLACK_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX_BLACK_XL", "dropoff");

                if (AppConfig.lyftLuxBlackXlEnabled && AppConfig.lyftLuxBlackXlAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxBlackXlLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Comfort Rules
             */
            case "COMFORT":

                // Same pattern, with this type's own decline limits, override amount and zone key.
                maxTotalTime = AppConfig.lyftComfortAutoDeclineMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftComfortAutoDeclinePickupTime;
                minTripTime = AppConfig.lyftComfortAutoDeclineMinTravelTime;
                minPayout = AppConfig.lyftComfortAutoDeclineUpfrontEarnings;
                minSurge = AppConfig.lyftComfortAutoDeclineMinSurgeAmount;
                minPerHour = AppConfig.lyftComfortAutoDeclineMinPerHour;
                minPerMile = AppConfig.lyftComfortAutoDeclineMinPerMile;
                maxTotalDistance = AppConfig.lyftComfortAutoDeclineMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftComfortAutoDeclineMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftComfortAutoDeclineMaxDistanceToDropOff;
                minRating = AppConfig.lyftComfortAutoDeclineMinRating;
                overrideAmount = AppConfig.lyftComfortDeclineOverrideAmount;

                pickZones = zoneStore.queryGeofences("LYFT_COMFORT", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_COMFORT", "dropoff");

                if (AppConfig.lyftComfortEnabled && AppConfig.lyftComfortAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftComfortLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Preferred Rules
             */
            case "PREFERRED":

                // Same pattern. minRating is assigned earlier in this list than in the other
                // cases, which has no effect on the result.
                maxTotalTime = AppConfig.lyftPreferredAutoDeclineMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftPreferredAutoDeclinePickupTime;
                minTripTime = AppConfig.lyftPreferredAutoDeclineMinTravelTime;
                minPayout = AppConfig.lyftPreferredAutoDeclineUpfrontEarnings;
                minSurge = AppConfig.lyftPreferredAutoDeclineMinSurgeAmount;
                minRating = AppConfig.lyftPreferredAutoDeclineMinRating;
                minPerHour = AppConfig.lyftPreferredAutoDeclineMinPerHour;
                minPerMile = AppConfig.lyftPreferredAutoDeclineMinPerMile;
                maxTotalDistance = AppConfig.lyftPreferredAutoDeclineMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftPreferredAutoDeclineMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftPreferredAutoDeclineMaxDistanceToDropOff;
                overrideAmount = AppConfig.lyftPreferredDeclineOverrideAmount;

                pickZones = zoneStore.queryGeofences("LYFT_PREF", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_PREF", "dropoff");

                if (AppConfig.lyftPreferredEnabled && AppConfig.lyftPreferredAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftPreferredLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Green
             */
            case "GREEN":
                // Same pattern, with this type's own decline limits, override amount and zone key.
                maxTotalTime = AppConfig.lyftGreenAutoDeclineMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftGreenAutoDeclinePickupTime;
                minTripTime = AppConfig.lyftGreenAutoDeclineMinTravelTime;
                minPayout = AppConfig.lyftGreenAutoDeclineUpfrontEarnings;
                minSurge = AppConfig.lyftGreenAutoDeclineMinSurgeAmount;
                minPerHour = AppConfig.lyftGreenAutoDeclineMinPerHour;
                minPerMile = AppConfig.lyftGreenAutoDeclineMinPerMile;
                maxTotalDistance = AppConfig.lyftGreenAutoDeclineMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftGreenAutoDeclineMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftGreenAutoDeclineMaxDistanceToDropOff;
                minRating = AppConfig.lyftGreenAutoDeclineMinRating;
                overrideAmount = AppConfig.lyftGreenDeclineOverrideAmount;

                pickZones = zoneStore.queryGeofences("LYFT_GREEN", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_GREEN", "dropoff");

                if (AppConfig.lyftGreenEnabled && AppConfig.lyftGreenAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftGreenLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;

            /*
             * Normal Lyft Lux Rules
             */
            case "LUX":

                // Same pattern, with this type's own decline limits, override amount and zone key.
                maxTotalTime = AppConfig.lyftLuxAutoDeclineMaxTimeAllowed;
                maxTimeToPickup = AppConfig.lyftLuxAutoDeclinePickupTime;
                minTripTime = AppConfig.lyftLuxAutoDeclineMinTravelTime;
                minPayout = AppConfig.lyftLuxAutoDeclineUpfrontEarnings;
                minSurge = AppConfig.lyftLuxAutoDeclineMinSurgeAmount;
                minPerHour = AppConfig.lyftLuxAutoDeclineMinPerHour;
                minPerMile = AppConfig.lyftLuxAutoDeclineMinPerMile;
                maxTotalDistance = AppConfig.lyftLuxAutoDeclineMaxDistanceAllowed;
                maxPickupDistance = AppConfig.lyftLuxAutoDeclineMaxDistanceToPickup;
                maxDropOffDistance = AppConfig.lyftLuxAutoDeclineMaxDistanceToDropOff;
                minRating = AppConfig.lyftLuxAutoDeclineMinRating;
                overrideAmount = AppConfig.lyftLuxDeclineOverrideAmount;

                pickZones = zoneStore.queryGeofences("LYFT_LUX", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX", "dropoff");

                if (AppConfig.lyftLuxEnabled && AppConfig.lyftLuxAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxLongTrips.equals("ONLY")) {
                    if (!split) {
                        reason = context.getString(StringIds.splitRequired);
                    } else {
                        reason = "";
                    }
                }

                break;
        }

        // && binds tighter than ||, so the middle test reads (timeToPickup == 0 && tripTime == 0). It
        // sits after the switch so that minRating holds the limit for this type. These exits record
        // nothing.
        if (type.equals("") ||
                (rating == 0 && minRating > 0) ||
                        timeToPickup == 0 && tripTime == 0 ||
                AppConfig.autoDeclinePaused) {   /* Contains unknown values or auto decline is paused */

            // None of these early exits records anything, so no history entry is written for the
            // offer.
            return false;
        }

        // A disabled or unknown type skips every rule and reaches the final return false without a
        // record.
        if (isOkay) {

            // As in autoAccept, each rule overwrites reason, so the last failing rule in this
            // order decides the message. A split reason from the switch is also overwritten by any
            // later failure.
            if (minPayout > 0 && pay < minPayout) {                   /* Payout is too low */
                reason = "Offer was declined because $" + String.format(Locale.US, "%.2f", pay)
                        + " is less than your required minimum payout of $"
                        + String.format(Locale.US, "%.2f", minPayout);
            }

            // For example, pay 10 with perHourRate 20 against a minimum of 25 is declined. When
            // totalTime is not positive, perHourRate is 0 and fails any positive minimum.
            if(minPerHour > 0 && perHourRate < minPerHour){                 /* Payout Per Hour Rate is too low */
                reason = "Offer was declined because $" + String.format(Locale.US, "%.2f", perHourRate)
                        + " is less than the required per hour rate of $"
                        + String.format(Locale.US, "%.2f", minPerHour);
            }

            // This uses the derived ratio whenever pay and totalDistance are both positive.
            // Otherwise it uses the rate the caller passed in.
            if(minPerMile > 0 && perMileRate < minPerMile){                  /* Per mile rate is too low */
                reason = "Offer was declined because $" + String.format(Locale.US, "%.2f", perMileRate)
                        + " is less than the required per mile rate of $"
                        + String.format(Locale.US, "%.2f", minPerMile);
            }

            // For example, 8 minutes to pickup plus 30 minutes of trip makes 38, which is declined
            // against a limit of 35.
            if (maxTotalTime > 0 && totalTime > maxTotalTime) {                /* Total time is too high */
                reason = "Offer was declined because the total time is greater than your total time allowed of " + maxTotalTime + " minute(s)";
            }

            // Compares only the minutes to reach the pickup.
            if (maxTimeToPickup > 0 && timeToPickup > maxTimeToPickup) {               /* Time to pick up is too high */
                reason = "Offer was declined because time till pickup is greater than your set filter of " + maxTimeToPickup + " minute(s)";
            }

            // The unit affects only the message text. The values are compared without conversion.
            String unit = " miles";
            if (AppConfig.showKm) {
                unit = " kilometers";
            }

            // totalDistance is 0 when neither distance was positive, so this filter cannot fire then.
            if(maxTotalDistance > 0 && totalDistance > maxTotalDistance){                  /* Total distance is too high */
                reason = "Offer was declined because total distance is greater than your set filter of " + maxTotalDistance + unit;
            }

            // Compares the pickup leg alone against its own limit.
            if(maxPickupDistance > 0 && pickUp > maxPickupDistance){                /* Pickup is too far away */
                reason = "Offer was declined because distance to pickup is greater than your set filter of " + maxPickupDistance + unit;
            }

            // Compares the drop-off leg alone.
            if (maxDropOffDistance > 0 && dropOff > maxDropOffDistance) {             /* Drop off is too far away */
                reason = "Offer was declined because distance from pickup to drop-off is greater than your set filter of " + maxDropOffDistance + unit;
            }

            // tripTime > 0 keeps an unknown trip time from counting as too short.
            if (minTripTime > 0 && tripTime > 0 && tripTime < minTripTime) {  /* Trip is too short */
                reason = "Offer was declined because the time from pickup to drop-off is less than your required time of " + minTripTime + " minute(s)";
            }

            // rating is non-zero here because of the early return at the top of the method. Its
            // default Double text goes straight into the message.
            if (minRating > 0 && rating < minRating) {                  /* Passenger rating is too low */
                reason = "Offer was declined because " + rating + " is less than your minimum required passenger rating of " + minRating;
            }

            // surge is a primitive double in this method, so no unboxing happens here.
            if (minSurge > 0 && surge < minSurge) {                 /* Surge amount is too low */
                reason = "Offer was declined because the surge amount $" + String.format(Locale.US, "%.2f", surge)
                        + " is less than your minimum required surge amount $"
                        + String.format(Locale.US, "%.2f", minSurge);
            }

            // Only the decline-multiple flag is read here. The accept-multiple flag that
            // autoAccept also checks plays no part in declines.
            if(multi && AppConfig.lyftDeclineMultipleStops){
                reason = "Offer was declined because it has multiple stops";
            }

            // A zone match overwrites any earlier reason, so it is what gets recorded and what the
            // override is weighed against.
            if (AppConfig.geoFenceEnabled) {

                /*
                 * Check zones for pickup
                 */
                if (!pickZones.isEmpty() && AppConfig.pickupLatitude > 0) {

                    // Unlike autoAccept, a non-positive latitude skips this check instead of
                    // returning, so the other reasons still apply.
                    LatLng pickupLoc = new LatLng(AppConfig.pickupLatitude, AppConfig.pickupLongitude);

                    if (functions.isInAnyZone(pickupLoc, pickZones)) {
                        reason = "Offer was declined due to pickup location is inside of a set zone";
                    }
                }

                /*
                 * Check zones for drop off
                 */
                if (!dropZones.isEmpty() && AppConfig.dropoffLatitude > 0) {

                    // As for pickup, a non-positive drop-off latitude skips the check, and the
                    // offer is judged on the other rules.
                    LatLng dropOffLoc = new LatLng(AppConfig.dropoffLatitude, AppConfig.dropoffLongitude);

                    if (functions.isInAnyZone(dropOffLoc, dropZones)) {
                        reason = "Offer was declined due to drop-off location is inside of a set zone";
                    }
                }
            }

            // An empty reason means no rule matched. The method then falls through to return false
            // without recording anything.
            if (!reason.equals("")) {

                // The override is checked only after a rule has matched. pay must be strictly
                // above overrideAmount, e.g. pay 25.00 against an override of 25.00 is still
                // declined. The kept offer is recorded with this message.
                if(overrideAmount > 0 && pay > overrideAmount){               /* Offer is greater than override amount */
                    recordOffer(tripID, "Offer was not declined because $" + String.format(Locale.US, "%.2f", pay)
                            + " is greater than your override amount of $"
                            + String.format(Locale.US, "%.2f", overrideAmount), context);

                    return false;
                }

                // Set only when the decline goes ahead. The override path above leaves lastMessage
                // unchanged.
                lastMessage = "(AD) " + reason;

                // The same "(AD) " text goes to both lastMessage and the history, so the two
                // always match for a decline.
                recordOffer(tripID, "(AD) " + reason, context);

                return true;
            }
        }

        // Reached for a disabled type or when no rule matched. Neither case writes a record.
        return false;
    }

    /**
     * Depends on offerLog, so it may only run after initStores. Both public methods call
     * initStores first.
     */
    private static void recordOffer(long tripID, String reason, Context context) {

        // The trip id is stored as its decimal text, e.g. 1234 becomes "1234". Each call passes
        // the reason chosen by the decision that just ran.
        offerLog.updateRequestReason(String.valueOf(tripID), reason);
    }
}
