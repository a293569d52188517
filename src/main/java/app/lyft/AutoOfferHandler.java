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
 * Decides whether a Lyft offer is auto accepted or auto declined, using per service type limits
 * from AppConfig. Only static members, so all callers share one log, one zone store and one
 * lastMessage.
 */
public abstract class AutoOfferHandler {

    /**
     * Both stores stay null until initStores runs, which happens at the start of autoAccept and
     * autoDecline.
     */
    static RequestHistoryDb offerLog;
    static GeofenceDatabase zoneStore;
    static final Functions functions = new Functions();
    /**
     * Set to "" when an offer is auto accepted and to "(AD) " plus the reason when one is auto
     * declined. Other outcomes leave it unchanged.
     */
    static String lastMessage = "";

    /**
     * @return FALSE (skip offer), TRUE (auto accept offer)
     */
    public static boolean autoAccept(long tripID, String type, Double sp, int ttp, int trip, Double surge, double pay, double pm, boolean split, boolean multi, double dropOff, double pickUp, Context context) {
        // Must run first, because the zone queries below and recordOffer both use the static
        // stores.
        initStores(context);

        // Returns before anything is recorded. sp is unboxed here, so a null rating throws
        // NullPointerException.
        if (sp == 0) {
            return false;
        }

        // Total minutes, e.g. 5 to reach pickup plus 20 of trip gives 25.
        int tt = ttp + trip;

        // td stays 0 when neither distance is positive, so the total distance filter never rejects
        // on it.
        double td = 0;
        if (pickUp > 0 || dropOff > 0) {
            td = pickUp + dropOff;
        }

        double ppm = 0;
        double mpm = 0;
        if (pay > 0) {
            // A per mile rate passed in by the caller is kept. It is only derived from pay and td
            // when the caller passes 0.
            if(td > 0 && pm == 0){
                pm =  functions.safeRatioRounded(pay,td);
            }
            mpm = functions.divideRounded(pay,tt);
        }
        // Hourly figure from the per minute one, e.g. mpm 0.5 gives ppm 30. It stays 0 when tt or
        // pay is not positive, so any minimum hourly rate then rejects the offer.
        if(tt > 0 && pay > 0){
            ppm = mpm * 60;
        }

        // Defaults are the plain "LYFT" limits. Every other case overwrites all eleven of them.
        int tthf = AppConfig.lyftMaxTimeAllowed;
        int ttpf = AppConfig.lyftPickupTime;
        int tttf = AppConfig.lyftMinTravelTime;
        double pf = AppConfig.lyftUpfrontEarnings;
        double ppmf = AppConfig.lyftMinPerHour;
        double af = AppConfig.lyftMinSurgeAmount;
        double mpmf = AppConfig.lyftMinPerMile;
        double mdpf = AppConfig.lyftMaxDistanceAllowed;
        double pic = AppConfig.lyftMaxDistanceToPickup;
        double dcf = AppConfig.lyftMaxDistanceToDropOff;
        double stf = AppConfig.lyftMinRating;

        boolean isOkay = false;
        String reason = "";

        // Plain "LYFT" zones by default. Each other service type replaces both lists with its own.
        List pickZones = zoneStore.queryGeofences("LYFT", "pickup");
        List dropZones = zoneStore.queryGeofences("LYFT", "dropoff");

        // A null type throws NullPointerException here. A type with no case, including "", leaves
        // isOkay false, and the offer is then recorded as not enabled for this service type.
        switch (type) {

            /*
             * Normal Lyft Rules
             */
            case "LYFT":
                // When the type is disabled or auto accept is off, break skips the split check and
                // reason stays "".
                if (AppConfig.lyftEnabled && AppConfig.lyftAutoAcceptEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                // "ONLY" requires a split offer and "OFF" forbids one. Any other mode skips the
                // check. A reason set here seeds excuse below and blocks acceptance.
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
                tthf = AppConfig.lyftXlMaxTimeAllowed;
                ttpf = AppConfig.lyftXlPickupTime;
                tttf = AppConfig.lyftXlMinTravelTime;
                pf = AppConfig.lyftXlUpfrontEarnings;
                af = AppConfig.lyftXlMinSurgeAmount;
                ppmf = AppConfig.lyftXlMinPerHour;
                mpmf = AppConfig.lyftXlMinPerMile;
                mdpf = AppConfig.lyftXlMaxDistanceAllowed;
                pic = AppConfig.lyftXlMaxDistanceToPickup;
                dcf = AppConfig.lyftXlMaxDistanceToDropOff;
                stf = AppConfig.lyftXlMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_XL", "dropoff");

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
                tthf = AppConfig.lyftLuxBlackMaxTimeAllowed;
                ttpf = AppConfig.lyftLuxBlackPickupTime;
                tttf = AppConfig.lyftLuxBlackMinTravelTime;
                pf = AppConfig.lyftLuxBlackUpfrontEarnings;
                af = AppConfig.lyftLuxBlackMinSurgeAmount;
                ppmf = AppConfig.lyftLuxBlackMinPerHour;
                mpmf = AppConfig.lyftLuxBlackMinPerMile;
                mdpf = AppConfig.lyftLuxBlackMaxDistanceAllowed;
                pic = AppConfig.lyftLuxBlackMaxDistanceToPickup;
                dcf = AppConfig.lyftLuxBlackMaxDistanceToDropOff;
                stf = AppConfig.lyftLuxBlackMinRating;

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
                tthf = AppConfig.lyftLuxBlackXlMaxTimeAllowed;
                ttpf = AppConfig.lyftLuxBlackXlPickupTime;
                tttf = AppConfig.lyftLuxBlackXlMinTravelTime;
                pf = AppConfig.lyftLuxBlackXlUpfrontEarnings;
                af = AppConfig.lyftLuxBlackXlMinSurgeAmount;
                ppmf = AppConfig.lyftLuxBlackXlMinPerHour;
                mpmf = AppConfig.lyftLuxBlackXlMinPerMile;
                mdpf = AppConfig.lyftLuxBlackXlMaxDistanceAllowed;
                pic = AppConfig.lyftLuxBlackXlMaxDistanceToPickup;
                dcf = AppConfig.lyftLuxBlackXlMaxDistanceToDropOff;
                stf = AppConfig.lyftLuxBlackXlMinRating;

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
                tthf = AppConfig.lyftComfortMaxTimeAllowed;
                ttpf = AppConfig.lyftComfortPickupTime;
                tttf = AppConfig.lyftComfortMinTravelTime;
                pf = AppConfig.lyftComfortUpfrontEarnings;
                af = AppConfig.lyftComfortMinSurgeAmount;
                ppmf = AppConfig.lyftComfortMinPerHour;
                mpmf = AppConfig.lyftComfortMinPerMile;
                mdpf = AppConfig.lyftComfortMaxDistanceAllowed;
                pic = AppConfig.lyftComfortMaxDistanceToPickup;
                dcf = AppConfig.lyftComfortMaxDistanceToDropOff;
                stf = AppConfig.lyftComfortMinRating;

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
                tthf = AppConfig.lyftPreferredMaxTimeAllowed;
                ttpf = AppConfig.lyftPreferredPickupTime;
                tttf = AppConfig.lyftPreferredMinTravelTime;
                pf = AppConfig.lyftPreferredUpfrontEarnings;
                af = AppConfig.lyftPreferredMinSurgeAmount;
                ppmf = AppConfig.lyftPreferredMinPerHour;
                mpmf = AppConfig.lyftPreferredMinPerMile;
                mdpf = AppConfig.lyftPreferredMaxDistanceAllowed;
                pic = AppConfig.lyftPreferredMaxDistanceToPickup;
                dcf = AppConfig.lyftPreferredMaxDistanceToDropOff;
                stf = AppConfig.lyftPreferredMinRating;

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
                tthf = AppConfig.lyftGreenMaxTimeAllowed;
                ttpf = AppConfig.lyftGreenPickupTime;
                tttf = AppConfig.lyftGreenMinTravelTime;
                pf = AppConfig.lyftGreenUpfrontEarnings;
                af = AppConfig.lyftGreenMinSurgeAmount;
                ppmf = AppConfig.lyftGreenMinPerHour;
                mpmf = AppConfig.lyftGreenMinPerMile;
                mdpf = AppConfig.lyftGreenMaxDistanceAllowed;
                pic = AppConfig.lyftGreenMaxDistanceToPickup;
                dcf = AppConfig.lyftGreenMaxDistanceToDropOff;
                stf = AppConfig.lyftGreenMinRating;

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
                tthf = AppConfig.lyftLuxMaxTimeAllowed;
                ttpf = AppConfig.lyftLuxPickupTime;
                tttf = AppConfig.lyftLuxMinTravelTime;
                pf = AppConfig.lyftLuxUpfrontEarnings;
                af = AppConfig.lyftLuxMinSurgeAmount;
                ppmf = AppConfig.lyftLuxMinPerHour;
                mpmf = AppConfig.lyftLuxMinPerMile;
                mdpf = AppConfig.lyftLuxMaxDistanceAllowed;
                pic = AppConfig.lyftLuxMaxDistanceToPickup;
                dcf = AppConfig.lyftLuxMaxDistanceToDropOff;
                stf = AppConfig.lyftLuxMinRating;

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

        // Any non-empty excuse blocks acceptance. It starts as the split-mode reason and may be
        // replaced below.
        String excuse = reason;

        // The else-if chain keeps only the first status that matches. The filters further down may
        // overwrite that message, but excuse stays non-empty either way.
        if (AppConfig.uberState.equals("ON_RIDE")) {
            excuse = "This offer was not accepted because Uber is already on a trip";

        } else if (AppConfig.grubhubState.equals("ON_RIDE")) {
            excuse = "This offer was not accepted because Grubhub is already on a delivery";

        } else if (AppConfig.concurrentRequestSeen || AppConfig.concurrentOfferSeen) {
            excuse = "This offer wasn't accepted because RideAssist has seen trip request at the same time from another platform";

        } else if (type.equals("") || ttp == 0) {       /* Contains unknown values */
            excuse = "This offer wasn't accepted because there is data missing & RideAssist can't process the request";

        } else if(AppConfig.autoAcceptBlocked){
           excuse = context.getString(StringIds.acceptBlocked);

        } else if(AppConfig.appState.equals("PAUSED")){
            excuse = "This offer wasn't accepted because RideAssist has been paused";
        }

        // When isOkay is false, excuse is replaced by the "not enabled" message, so status and
        // split messages are recorded only for enabled types.
        if (isOkay) {

            // A limit of 0 or less turns its filter off. The checks do not stop at the first
            // failure; each failure overwrites excuse. The recorded message therefore names the
            // last failing rule in this order. Reordering the checks changes the message, but not
            // the decision.
            if (pf > 0 && pay < pf) {   /* Payout is too low */
                excuse = "Offer was not accepted because $" + String.format(Locale.US, "%.2f", pay)
                        + " is less than your required minimum payout of $"
                        + String.format(Locale.US, "%.2f", pf);
            }

            if(ppmf > 0 && ppm < ppmf){         /* Payout per hour rate is too low */
                excuse = "Offer was not accepted because $" + String.format(Locale.US, "%.2f", ppm)
                        + " is less than the required per hour rate of $"
                        + String.format(Locale.US, "%.2f", ppmf);
            }

            // pm is the caller's value, or the ratio derived at the top when the caller passed 0.
            if(mpmf > 0 && pm < mpmf) {     /* Payout per mile rate is too low */
                excuse = "Offer was not accepted because $" + String.format(Locale.US, "%.2f", pm)
                        + " is less than the required per mile rate of $"
                        + String.format(Locale.US, "%.2f", mpmf);
            }

            if (tthf > 0 && tt > tthf) {        /* Total time is too high */
                excuse = "Offer was not accepted because total time is greater than your total time allowed of " + tthf + " minute(s)";
            }

            if (ttpf > 0 && ttp > ttpf) {           /* Time to pick up is too high */
                excuse = "Offer was not accepted because the time to reach the pickup is greater than your set filter of " + ttpf + " minute(s)";
            }

            // A trip time of 0 counts as too short whenever tttf is positive. autoDecline guards
            // against this with trip > 0.
            if (tttf > 0 && trip < tttf) {          /* Trip is too short */
                excuse = "Offer was not accepted because time from pickup to drop-off is less than your required time of " + tttf + " minute(s)";
            }

            // Only the label changes. Distances and limits are compared as given, with no
            // conversion.
            String unit = " miles";
            if (AppConfig.showKm) {
                unit = " kilometers";
            }

            if (pic > 0 && pickUp > pic) {          /* Pickup is too far away */
                excuse = "Offer was not accepted because distance to pickup is greater than your set filter of " + pic + unit;
            }

            if (mdpf > 0 && td > mdpf) {            /* Total distance is too far */
                excuse = "Offer was not accepted because total distance is greater than your set filter of " + mdpf + unit;
            }

            if (dcf > 0 && dropOff > dcf) {         /* Drop off is too far away */
                excuse = "Offer was not accepted because distance from pickup to drop-off is greater than your set filter of " + dcf + unit;
            }

            // sp is concatenated with Double's default formatting, not rounded like the money
            // values.
            if (stf > 0 && sp < stf) {
                excuse = "Offer was was not accepted because " + sp + " is less than your minimum required passenger rating of " + stf;
            }

            if (af > 0 && surge < af) {      /* Surge amount is too low */
                excuse = "Offer was not accepted because the surge amount $" + String.format(Locale.US, "%.2f", surge)
                        + " is less than your minimum required surge amount $"
                        + String.format(Locale.US, "%.2f", af);
            }

            // Multi-stop offers are rejected when accepting them is off or when declining them is
            // on.
            if(multi && (!AppConfig.lyftAcceptMultipleStops || AppConfig.lyftDeclineMultipleStops)){
                excuse = "Offer was not accepted because it has multiple stops ";
            }

            // Zone checks run last, so a zone hit overrides any earlier message.
            if (AppConfig.geoFenceEnabled) {

                /*
                 * Check zones for pickup
                 */
                if (!pickZones.isEmpty()) {

                    // A pickup latitude not above zero counts as missing. The method then returns
                    // false without recording a reason.
                    if(!(AppConfig.pickupLatitude > 0)){
                        return false;
                    }

                    LatLng pickupLoc = new LatLng(AppConfig.pickupLatitude, AppConfig.pickupLongitude);

                    if (functions.isInAnyZone(pickupLoc, pickZones)) {
                        excuse = "Offer was declined because pickup location is inside of a set zone";
                    }
                }

                /*
                 * Check zones for drop off
                 */
                if (!dropZones.isEmpty()) {

                    // Same rule for drop-off: without a usable latitude the method returns
                    // unrecorded.
                    if(!(AppConfig.dropoffLatitude > 0)){
                        return false;
                    }

                    // Despite its name, pickupLoc holds the drop-off coordinates here.
                    LatLng pickupLoc = new LatLng(AppConfig.dropoffLatitude, AppConfig.dropoffLongitude);

                    if (functions.isInAnyZone(pickupLoc, dropZones)) {
                        excuse = "Offer was declined because drop-off location is inside of a set zone";
                    }
                }
            }

            // This is the only path that returns true. The offer must have passed every status
            // check, split rule, filter and zone.
            if (excuse.equals("")) {            /* Offer is good */
                lastMessage = excuse;

                recordOffer(tripID, "(Auto) Offer has been auto accepted", context);

                return true;
            }

        } else {
            excuse = "Offer was not accepted because auto accept is not enabled for this service type";
        }

        // Every rejection after the service type switch is recorded. The earlier returns record
        // nothing.
        recordOffer(tripID, excuse, context);

        return false;
    }

    /**
     * Each store is created once, from the Context of the first call. Later calls reuse it
     * whatever context they pass.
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
                                      Double sp,
                                      int ttp,
                                      int trip,
                                      double surge,
                                      double pay,
                                      double pm,
                                      boolean split,
                                      boolean multi,
                                      double dropOff,
                                      double pickUp,
                                      Context context) {
        // Must run first; the zone queries and recordOffer depend on it.
        initStores(context);

        // Same early exit as autoAccept: nothing is recorded, and a null sp throws
        // NullPointerException.
        if (sp == 0) {
            return false;
        }

        int tt = ttp + trip;

        double td = 0;
        if (pickUp > 0 || dropOff > 0) {
            td = pickUp + dropOff;
        }

        double ppm = 0;
        double mpm = 0;
        if (pay > 0) {
            // Unlike autoAccept, the caller's pm is always replaced when pay and td are both
            // positive.
            if(td > 0){
                pm =  functions.safeRatioRounded(pay,td);
            }

            // Here tt is checked before dividing. mpm, and therefore ppm, stays 0 when tt is not
            // positive.
            if (tt > 0) {
                mpm = functions.divideRounded(pay,tt);
            }
        }
        if(tt > 0 && pay > 0){
            ppm = mpm * 60;
        }

        // Plain "LYFT" decline limits by default. oyf is the payout above which an offer is kept
        // even when a rule would decline it.
        int tthf = AppConfig.lyftAutoDeclineMaxTimeAllowed;
        int ttpf = AppConfig.lyftAutoDeclinePickupTime;
        int tttf = AppConfig.lyftAutoDeclineMinTravelTime;
        double pf = AppConfig.lyftAutoDeclineUpfrontEarnings;
        double af = AppConfig.lyftAutoDeclineMinSurgeAmount;
        double ppmf = AppConfig.lyftAutoDeclineMinPerHour;
        double mpmf = AppConfig.lyftAutoDeclineMinPerMile;
        double mdpf = AppConfig.lyftAutoDeclineMaxDistanceAllowed;
        double pic = AppConfig.lyftAutoDeclineMaxDistanceToPickup;
        double dcf = AppConfig.lyftAutoDeclineMaxDistanceToDropOff;
        double stf = AppConfig.lyftAutoDeclineMinRating;
        double oyf = AppConfig.lyftDeclineOverrideAmount;

        boolean isOkay = false;
        String reason = "";

        List pickZones = zoneStore.queryGeofences("LYFT", "pickup");
        List dropZones = zoneStore.queryGeofences("LYFT", "dropoff");

        // Only the "ONLY" split mode is checked here. "OFF" has no effect on declining.
        switch (type) {

            /*
             * Normal Lyft Rules
             */
            case "LYFT":

                if (AppConfig.lyftEnabled && AppConfig.lyftAutoDeclineEnabled) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                // Setting reason here makes a non-split offer a decline candidate, subject to the
                // override below.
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

                tthf = AppConfig.lyftXlAutoDeclineMaxTimeAllowed;
                ttpf = AppConfig.lyftXlAutoDeclinePickupTime;
                tttf = AppConfig.lyftXlAutoDeclineMinTravelTime;
                pf = AppConfig.lyftXlAutoDeclineUpfrontEarnings;
                af = AppConfig.lyftXlAutoDeclineMinSurgeAmount;
                ppmf = AppConfig.lyftXlAutoDeclineMinPerHour;
                mpmf = AppConfig.lyftXlAutoDeclineMinPerMile;
                mdpf = AppConfig.lyftXlAutoDeclineMaxDistanceAllowed;
                pic = AppConfig.lyftXlAutoDeclineMaxDistanceToPickup;
                dcf = AppConfig.lyftXlAutoDeclineMaxDistanceToDropOff;
                stf = AppConfig.lyftXlAutoDeclineMinRating;
                oyf = AppConfig.lyftXlDeclineOverrideAmount;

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

                tthf = AppConfig.lyftLuxBlackAutoDeclineMaxTimeAllowed;
                ttpf = AppConfig.lyftLuxBlackAutoDeclinePickupTime;
                tttf = AppConfig.lyftLuxBlackAutoDeclineMinTravelTime;
                pf = AppConfig.lyftLuxBlackAutoDeclineUpfrontEarnings;
                af = AppConfig.lyftLuxBlackAutoDeclineMinSurgeAmount;
                ppmf = AppConfig.lyftLuxBlackAutoDeclineMinPerHour;
                mpmf = AppConfig.lyftLuxBlackAutoDeclineMinPerMile;
                mdpf = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceAllowed;
                pic = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceToPickup;
                dcf = AppConfig.lyftLuxBlackAutoDeclineMaxDistanceToDropOff;
                stf = AppConfig.lyftLuxBlackAutoDeclineMinRating;
                oyf = AppConfig.lyftLuxBlackDeclineOverrideAmount;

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

                tthf = AppConfig.lyftLuxBlackXlAutoDeclineMaxTimeAllowed;
                ttpf = AppConfig.lyftLuxBlackXlAutoDeclinePickupTime;
                tttf = AppConfig.lyftLuxBlackXlAutoDeclineMinTravelTime;
                pf = AppConfig.lyftLuxBlackXlAutoDeclineUpfrontEarnings;
                af = AppConfig.lyftLuxBlackXlAutoDeclineMinSurgeAmount;
                ppmf = AppConfig.lyftLuxBlackXlAutoDeclineMinPerHour;
                mpmf = AppConfig.lyftLuxBlackXlAutoDeclineMinPerMile;
                mdpf = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceAllowed;
                pic = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceToPickup;
                dcf = AppConfig.lyftLuxBlackXlAutoDeclineMaxDistanceToDropOff;
                stf = AppConfig.lyftLuxBlackXlAutoDeclineMinRating;
                oyf = AppConfig.lyftLuxBlackXlDeclineOverrideAmount;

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

                tthf = AppConfig.lyftComfortAutoDeclineMaxTimeAllowed;
                ttpf = AppConfig.lyftComfortAutoDeclinePickupTime;
                tttf = AppConfig.lyftComfortAutoDeclineMinTravelTime;
                pf = AppConfig.lyftComfortAutoDeclineUpfrontEarnings;
                af = AppConfig.lyftComfortAutoDeclineMinSurgeAmount;
                ppmf = AppConfig.lyftComfortAutoDeclineMinPerHour;
                mpmf = AppConfig.lyftComfortAutoDeclineMinPerMile;
                mdpf = AppConfig.lyftComfortAutoDeclineMaxDistanceAllowed;
                pic = AppConfig.lyftComfortAutoDeclineMaxDistanceToPickup;
                dcf = AppConfig.lyftComfortAutoDeclineMaxDistanceToDropOff;
                stf = AppConfig.lyftComfortAutoDeclineMinRating;
                oyf = AppConfig.lyftComfortDeclineOverrideAmount;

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

                tthf = AppConfig.lyftPreferredAutoDeclineMaxTimeAllowed;
                ttpf = AppConfig.lyftPreferredAutoDeclinePickupTime;
                tttf = AppConfig.lyftPreferredAutoDeclineMinTravelTime;
                pf = AppConfig.lyftPreferredAutoDeclineUpfrontEarnings;
                af = AppConfig.lyftPreferredAutoDeclineMinSurgeAmount;
                stf = AppConfig.lyftPreferredAutoDeclineMinRating;
                ppmf = AppConfig.lyftPreferredAutoDeclineMinPerHour;
                mpmf = AppConfig.lyftPreferredAutoDeclineMinPerMile;
                mdpf = AppConfig.lyftPreferredAutoDeclineMaxDistanceAllowed;
                pic = AppConfig.lyftPreferredAutoDeclineMaxDistanceToPickup;
                dcf = AppConfig.lyftPreferredAutoDeclineMaxDistanceToDropOff;
                oyf = AppConfig.lyftPreferredDeclineOverrideAmount;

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
                tthf = AppConfig.lyftGreenAutoDeclineMaxTimeAllowed;
                ttpf = AppConfig.lyftGreenAutoDeclinePickupTime;
                tttf = AppConfig.lyftGreenAutoDeclineMinTravelTime;
                pf = AppConfig.lyftGreenAutoDeclineUpfrontEarnings;
                af = AppConfig.lyftGreenAutoDeclineMinSurgeAmount;
                ppmf = AppConfig.lyftGreenAutoDeclineMinPerHour;
                mpmf = AppConfig.lyftGreenAutoDeclineMinPerMile;
                mdpf = AppConfig.lyftGreenAutoDeclineMaxDistanceAllowed;
                pic = AppConfig.lyftGreenAutoDeclineMaxDistanceToPickup;
                dcf = AppConfig.lyftGreenAutoDeclineMaxDistanceToDropOff;
                stf = AppConfig.lyftGreenAutoDeclineMinRating;
                oyf = AppConfig.lyftGreenDeclineOverrideAmount;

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

                tthf = AppConfig.lyftLuxAutoDeclineMaxTimeAllowed;
                ttpf = AppConfig.lyftLuxAutoDeclinePickupTime;
                tttf = AppConfig.lyftLuxAutoDeclineMinTravelTime;
                pf = AppConfig.lyftLuxAutoDeclineUpfrontEarnings;
                af = AppConfig.lyftLuxAutoDeclineMinSurgeAmount;
                ppmf = AppConfig.lyftLuxAutoDeclineMinPerHour;
                mpmf = AppConfig.lyftLuxAutoDeclineMinPerMile;
                mdpf = AppConfig.lyftLuxAutoDeclineMaxDistanceAllowed;
                pic = AppConfig.lyftLuxAutoDeclineMaxDistanceToPickup;
                dcf = AppConfig.lyftLuxAutoDeclineMaxDistanceToDropOff;
                stf = AppConfig.lyftLuxAutoDeclineMinRating;
                oyf = AppConfig.lyftLuxDeclineOverrideAmount;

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

        // && binds tighter than ||, so the middle test reads (ttp == 0 && trip == 0). It sits
        // after the switch so that stf holds the limit for this type. These exits record nothing.
        if (type.equals("") ||
                (sp == 0 && stf > 0) ||
                        ttp == 0 && trip == 0 ||
                AppConfig.autoDeclinePaused) {   /* Contains unknown values or auto decline is paused */

            return false;
        }

        // A type that is disabled, or has auto decline off, falls through to return false without
        // any record.
        if (isOkay) {

            // Same pattern as autoAccept: a limit of 0 or less is off, and each failure overwrites
            // reason. The last failing rule in this order is the one recorded.
            if (pf > 0 && pay < pf) {                   /* Payout is too low */
                reason = "Offer was declined because $" + String.format(Locale.US, "%.2f", pay)
                        + " is less than your required minimum payout of $"
                        + String.format(Locale.US, "%.2f", pf);
            }

            if(ppmf > 0 && ppm < ppmf){                 /* Payout Per Hour Rate is too low */
                reason = "Offer was declined because $" + String.format(Locale.US, "%.2f", ppm)
                        + " is less than the required per hour rate of $"
                        + String.format(Locale.US, "%.2f", ppmf);
            }

            if(mpmf > 0 && pm < mpmf){                  /* Per mile rate is too low */
                reason = "Offer was declined because $" + String.format(Locale.US, "%.2f", pm)
                        + " is less than the required per mile rate of $"
                        + String.format(Locale.US, "%.2f", mpmf);
            }

            if (tthf > 0 && tt > tthf) {                /* Total time is too high */
                reason = "Offer was declined because the total time is greater than your total time allowed of " + tthf + " minute(s)";
            }

            if (ttpf > 0 && ttp > ttpf) {               /* Time to pick up is too high */
                reason = "Offer was declined because time till pickup is greater than your set filter of " + ttpf + " minute(s)";
            }

            String unit = " miles";
            if (AppConfig.showKm) {
                unit = " kilometers";
            }

            // td is 0 when neither distance was positive, so this filter cannot fire then.
            if(mdpf > 0 && td > mdpf){                  /* Total distance is too high */
                reason = "Offer was declined because total distance is greater than your set filter of " + mdpf + unit;
            }

            if(pic > 0 && pickUp > pic){                /* Pickup is too far away */
                reason = "Offer was declined because distance to pickup is greater than your set filter of " + pic + unit;
            }

            if (dcf > 0 && dropOff > dcf) {             /* Drop off is too far away */
                reason = "Offer was declined because distance from pickup to drop-off is greater than your set filter of " + dcf + unit;
            }

            // trip > 0 keeps an unknown trip time from counting as too short.
            if (tttf > 0 && trip > 0 && trip < tttf) {  /* Trip is too short */
                reason = "Offer was declined because the time from pickup to drop-off is less than your required time of " + tttf + " minute(s)";
            }

            if (stf > 0 && sp < stf) {                  /* Passenger rating is too low */
                reason = "Offer was declined because " + sp + " is less than your minimum required passenger rating of " + stf;
            }

            if (af > 0 && surge < af) {                 /* Surge amount is too low */
                reason = "Offer was declined because the surge amount $" + String.format(Locale.US, "%.2f", surge)
                        + " is less than your minimum required surge amount $"
                        + String.format(Locale.US, "%.2f", af);
            }

            if(multi && AppConfig.lyftDeclineMultipleStops){
                reason = "Offer was declined because it has multiple stops";
            }

            // Unlike autoAccept, missing coordinates only skip that zone's check; the decision
            // goes on.
            if (AppConfig.geoFenceEnabled) {

                /*
                 * Check zones for pickup
                 */
                if (!pickZones.isEmpty() && AppConfig.pickupLatitude > 0) {

                    LatLng pickupLoc = new LatLng(AppConfig.pickupLatitude, AppConfig.pickupLongitude);

                    if (functions.isInAnyZone(pickupLoc, pickZones)) {
                        reason = "Offer was declined due to pickup location is inside of a set zone";
                    }
                }

                /*
                 * Check zones for drop off
                 */
                if (!dropZones.isEmpty() && AppConfig.dropoffLatitude > 0) {

                    LatLng pickupLoc = new LatLng(AppConfig.dropoffLatitude, AppConfig.dropoffLongitude);

                    if (functions.isInAnyZone(pickupLoc, dropZones)) {
                        reason = "Offer was declined due to drop-off location is inside of a set zone";
                    }
                }
            }

            // Any non-empty reason counts, including the split-mode reason set in the switch.
            if (!reason.equals("")) {

                // The override is checked only after a rule has matched. pay must be strictly
                // above oyf, e.g. pay 25.00 against an override of 25.00 is still declined. The
                // kept offer is recorded with this message.
                if(oyf > 0 && pay > oyf){               /* Offer is greater than override amount */
                    recordOffer(tripID, "Offer was not declined because $" + String.format(Locale.US, "%.2f", pay)
                            + " is greater than your override amount of $"
                            + String.format(Locale.US, "%.2f", oyf), context);

                    return false;
                }

                // The "(AD) " prefix marks an auto decline, both in lastMessage and in the log.
                lastMessage = "(AD) " + reason;

                recordOffer(tripID, "(AD) " + reason, context);

                return true;
            }
        }

        // No rule matched, or the type was not enabled for auto decline: nothing is recorded.
        return false;
    }

    /**
     * Relies on initStores having set offerLog. The trip ID is passed on as its decimal string.
     */
    private static void recordOffer(long tripID, String reason, Context context) {

        offerLog.updateRequestReason(String.valueOf(tripID), reason);
    }
}
