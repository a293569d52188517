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
        int tthf = AppConfig.lyftAcceptMaxTotalTime;
        int ttpf = AppConfig.lyftAcceptMaxPickupTime;
        int tttf = AppConfig.lyftAcceptMinTripTime;
        double pf = AppConfig.lyftAcceptMinPayout;
        double ppmf = AppConfig.lyftAcceptMinHourlyRate;
        double af = AppConfig.lyftAcceptMinSurge;
        double mpmf = AppConfig.lyftAcceptMinMileRate;
        double mdpf = AppConfig.lyftAcceptMaxTotalDistance;
        double pic = AppConfig.lyftAcceptMaxPickupDistance;
        double dcf = AppConfig.lyftAcceptMaxTripDistance;
        double stf = AppConfig.lyftAcceptMinRating;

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
                if (AppConfig.lyftEnabled && AppConfig.lyftAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                // "ONLY" requires a split offer and "OFF" forbids one. Any other mode skips the
                // check. A reason set here seeds excuse below and blocks acceptance.
                if (AppConfig.lyftSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftSplitMode.equals("OFF")) {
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
                tthf = AppConfig.lyftXlAcceptMaxTotalTime;
                ttpf = AppConfig.lyftXlAcceptMaxPickupTime;
                tttf = AppConfig.lyftXlAcceptMinTripTime;
                pf = AppConfig.lyftXlAcceptMinPayout;
                af = AppConfig.lyftXlAcceptMinSurge;
                ppmf = AppConfig.lyftXlAcceptMinHourlyRate;
                mpmf = AppConfig.lyftXlAcceptMinMileRate;
                mdpf = AppConfig.lyftXlAcceptMaxTotalDistance;
                pic = AppConfig.lyftXlAcceptMaxPickupDistance;
                dcf = AppConfig.lyftXlAcceptMaxTripDistance;
                stf = AppConfig.lyftXlAcceptMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_XL", "dropoff");

                if (AppConfig.lyftXlEnabled && AppConfig.lyftXlAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftXlSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftXlSplitMode.equals("OFF")) {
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
                tthf = AppConfig.lyftBlackAcceptMaxTotalTime;
                ttpf = AppConfig.lyftBlackAcceptMaxPickupTime;
                tttf = AppConfig.lyftBlackAcceptMinTripTime;
                pf = AppConfig.lyftBlackAcceptMinPayout;
                af = AppConfig.lyftBlackAcceptMinSurge;
                ppmf = AppConfig.lyftBlackAcceptMinHourlyRate;
                mpmf = AppConfig.lyftBlackAcceptMinMileRate;
                mdpf = AppConfig.lyftBlackAcceptMaxTotalDistance;
                pic = AppConfig.lyftBlackAcceptMaxPickupDistance;
                dcf = AppConfig.lyftBlackAcceptMaxTripDistance;
                stf = AppConfig.lyftBlackAcceptMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_BLACK", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_BLACK", "dropoff");

                if (AppConfig.lyftBlackEnabled && AppConfig.lyftBlackAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftBlackSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }

                } else if (AppConfig.lyftBlackSplitMode.equals("OFF")) {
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
                tthf = AppConfig.lyftBlackXlAcceptMaxTotalTime;
                ttpf = AppConfig.lyftBlackXlAcceptMaxPickupTime;
                tttf = AppConfig.lyftBlackXlAcceptMinTripTime;
                pf = AppConfig.lyftBlackXlAcceptMinPayout;
                af = AppConfig.lyftBlackXlAcceptMinSurge;
                ppmf = AppConfig.lyftBlackXlAcceptMinHourlyRate;
                mpmf = AppConfig.lyftBlackXlAcceptMinMileRate;
                mdpf = AppConfig.lyftBlackXlAcceptMaxTotalDistance;
                pic = AppConfig.lyftBlackXlAcceptMaxPickupDistance;
                dcf = AppConfig.lyftBlackXlAcceptMaxTripDistance;
                stf = AppConfig.lyftBlackXlAcceptMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_BLACK_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_BLACK_XL", "dropoff");

                if (AppConfig.lyftBlackXlEnabled && AppConfig.lyftBlackXlAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftBlackXlSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftBlackXlSplitMode.equals("OFF")) {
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
                tthf = AppConfig.lyftComfortAcceptMaxTotalTime;
                ttpf = AppConfig.lyftComfortAcceptMaxPickupTime;
                tttf = AppConfig.lyftComfortAcceptMinTripTime;
                pf = AppConfig.lyftComfortAcceptMinPayout;
                af = AppConfig.lyftComfortAcceptMinSurge;
                ppmf = AppConfig.lyftComfortAcceptMinHourlyRate;
                mpmf = AppConfig.lyftComfortAcceptMinMileRate;
                mdpf = AppConfig.lyftComfortAcceptMaxTotalDistance;
                pic = AppConfig.lyftComfortAcceptMaxPickupDistance;
                dcf = AppConfig.lyftComfortAcceptMaxTripDistance;
                stf = AppConfig.lyftComfortAcceptMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_COMFORT", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_COMFORT", "dropoff");

                if (AppConfig.lyftComfortEnabled && AppConfig.lyftComfortAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftComfortSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftComfortSplitMode.equals("OFF")) {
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
                tthf = AppConfig.lyftPreferredAcceptMaxTotalTime;
                ttpf = AppConfig.lyftPreferredAcceptMaxPickupTime;
                tttf = AppConfig.lyftPreferredAcceptMinTripTime;
                pf = AppConfig.lyftPreferredAcceptMinPayout;
                af = AppConfig.lyftPreferredAcceptMinSurge;
                ppmf = AppConfig.lyftPreferredAcceptMinHourlyRate;
                mpmf = AppConfig.lyftPreferredAcceptMinMileRate;
                mdpf = AppConfig.lyftPreferredAcceptMaxTotalDistance;
                pic = AppConfig.lyftPreferredAcceptMaxPickupDistance;
                dcf = AppConfig.lyftPreferredAcceptMaxTripDistance;
                stf = AppConfig.lyftPreferredAcceptMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_PREFERRED", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_PREFERRED", "dropoff");

                if (AppConfig.lyftPreferredEnabled && AppConfig.lyftPreferredAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftPreferredSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftPreferredSplitMode.equals("OFF")) {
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
                tthf = AppConfig.lyftGreenAcceptMaxTotalTime;
                ttpf = AppConfig.lyftGreenAcceptMaxPickupTime;
                tttf = AppConfig.lyftGreenAcceptMinTripTime;
                pf = AppConfig.lyftGreenAcceptMinPayout;
                af = AppConfig.lyftGreenAcceptMinSurge;
                ppmf = AppConfig.lyftGreenAcceptMinHourlyRate;
                mpmf = AppConfig.lyftGreenAcceptMinMileRate;
                mdpf = AppConfig.lyftGreenAcceptMaxTotalDistance;
                pic = AppConfig.lyftGreenAcceptMaxPickupDistance;
                dcf = AppConfig.lyftGreenAcceptMaxTripDistance;
                stf = AppConfig.lyftGreenAcceptMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_GREEN", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_GREEN", "dropoff");

                if (AppConfig.lyftGreenEnabled && AppConfig.lyftGreenAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftGreenSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftGreenSplitMode.equals("OFF")) {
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
                tthf = AppConfig.lyftLuxAcceptMaxTotalTime;
                ttpf = AppConfig.lyftLuxAcceptMaxPickupTime;
                tttf = AppConfig.lyftLuxAcceptMinTripTime;
                pf = AppConfig.lyftLuxAcceptMinPayout;
                af = AppConfig.lyftLuxAcceptMinSurge;
                ppmf = AppConfig.lyftLuxAcceptMinHourlyRate;
                mpmf = AppConfig.lyftLuxAcceptMinMileRate;
                mdpf = AppConfig.lyftLuxAcceptMaxTotalDistance;
                pic = AppConfig.lyftLuxAcceptMaxPickupDistance;
                dcf = AppConfig.lyftLuxAcceptMaxTripDistance;
                stf = AppConfig.lyftLuxAcceptMinRating;

                pickZones = zoneStore.queryGeofences("LYFT_LUX", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX", "dropoff");

                if (AppConfig.lyftLuxEnabled && AppConfig.lyftLuxAutoAccept) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxSplitMode.equals("ONLY")) {
                    if (split) {
                        reason = "";
                    } else {
                        reason = context.getString(StringIds.splitRequired);
                    }
                } else if (AppConfig.lyftLuxSplitMode.equals("OFF")) {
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
        if (AppConfig.uberStatus.equals("ON_RIDE")) {
            excuse = "This offer was not accepted because Uber is already on a trip";

        } else if (AppConfig.grubhubStatus.equals("ON_RIDE")) {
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
            if (AppConfig.useKilometers) {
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
            if(multi && (!AppConfig.lyftAcceptMultiStop || AppConfig.lyftDeclineMultiStop)){
                excuse = "Offer was not accepted because it has multiple stops ";
            }

            // Zone checks run last, so a zone hit overrides any earlier message.
            if (AppConfig.zonesEnabled) {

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
        int tthf = AppConfig.lyftDeclineMaxTotalTime;
        int ttpf = AppConfig.lyftDeclineMaxPickupTime;
        int tttf = AppConfig.lyftDeclineMinTripTime;
        double pf = AppConfig.lyftDeclineMinPayout;
        double af = AppConfig.lyftDeclineMinSurge;
        double ppmf = AppConfig.lyftDeclineMinHourlyRate;
        double mpmf = AppConfig.lyftDeclineMinMileRate;
        double mdpf = AppConfig.lyftDeclineMaxTotalDistance;
        double pic = AppConfig.lyftDeclineMaxPickupDistance;
        double dcf = AppConfig.lyftDeclineMaxTripDistance;
        double stf = AppConfig.lyftDeclineMinRating;
        double oyf = AppConfig.lyftDeclineOverride;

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

                if (AppConfig.lyftEnabled && AppConfig.lyftAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                // Setting reason here makes a non-split offer a decline candidate, subject to the
                // override below.
                if (AppConfig.lyftSplitMode.equals("ONLY")) {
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

                tthf = AppConfig.lyftXlDeclineMaxTotalTime;
                ttpf = AppConfig.lyftXlDeclineMaxPickupTime;
                tttf = AppConfig.lyftXlDeclineMinTripTime;
                pf = AppConfig.lyftXlDeclineMinPayout;
                af = AppConfig.lyftXlDeclineMinSurge;
                ppmf = AppConfig.lyftXlDeclineMinHourlyRate;
                mpmf = AppConfig.lyftXlDeclineMinMileRate;
                mdpf = AppConfig.lyftXlDeclineMaxTotalDistance;
                pic = AppConfig.lyftXlDeclineMaxPickupDistance;
                dcf = AppConfig.lyftXlDeclineMaxTripDistance;
                stf = AppConfig.lyftXlDeclineMinRating;
                oyf = AppConfig.lyftXlDeclineOverride;

                pickZones = zoneStore.queryGeofences("LYFT_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_XL", "dropoff");

                if (AppConfig.lyftXlEnabled && AppConfig.lyftXlAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftXlSplitMode.equals("ONLY")) {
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

                tthf = AppConfig.lyftBlackDeclineMaxTotalTime;
                ttpf = AppConfig.lyftBlackDeclineMaxPickupTime;
                tttf = AppConfig.lyftBlackDeclineMinTripTime;
                pf = AppConfig.lyftBlackDeclineMinPayout;
                af = AppConfig.lyftBlackDeclineMinSurge;
                ppmf = AppConfig.lyftBlackDeclineMinHourlyRate;
                mpmf = AppConfig.lyftBlackDeclineMinMileRate;
                mdpf = AppConfig.lyftBlackDeclineMaxTotalDistance;
                pic = AppConfig.lyftBlackDeclineMaxPickupDistance;
                dcf = AppConfig.lyftBlackDeclineMaxTripDistance;
                stf = AppConfig.lyftBlackDeclineMinRating;
                oyf = AppConfig.lyftBlackDeclineOverride;

                pickZones = zoneStore.queryGeofences("LYFT_BLACK", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_BLACK", "dropoff");

                if (AppConfig.lyftBlackEnabled && AppConfig.lyftBlackAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftBlackSplitMode.equals("ONLY")) {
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

                tthf = AppConfig.lyftBlackXlDeclineMaxTotalTime;
                ttpf = AppConfig.lyftBlackXlDeclineMaxPickupTime;
                tttf = AppConfig.lyftBlackXlDeclineMinTripTime;
                pf = AppConfig.lyftBlackXlDeclineMinPayout;
                af = AppConfig.lyftBlackXlDeclineMinSurge;
                ppmf = AppConfig.lyftBlackXlDeclineMinHourlyRate;
                mpmf = AppConfig.lyftBlackXlDeclineMinMileRate;
                mdpf = AppConfig.lyftBlackXlDeclineMaxTotalDistance;
                pic = AppConfig.lyftBlackXlDeclineMaxPickupDistance;
                dcf = AppConfig.lyftBlackXlDeclineMaxTripDistance;
                stf = AppConfig.lyftBlackXlDeclineMinRating;
                oyf = AppConfig.lyftBlackXlDeclineOverride;

                pickZones = zoneStore.queryGeofences("LYFT_BLACK_XL", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_BLACK_XL", "dropoff");

                if (AppConfig.lyftBlackXlEnabled && AppConfig.lyftBlackXlAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftBlackXlSplitMode.equals("ONLY")) {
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

                tthf = AppConfig.lyftComfortDeclineMaxTotalTime;
                ttpf = AppConfig.lyftComfortDeclineMaxPickupTime;
                tttf = AppConfig.lyftComfortDeclineMinTripTime;
                pf = AppConfig.lyftComfortDeclineMinPayout;
                af = AppConfig.lyftComfortDeclineMinSurge;
                ppmf = AppConfig.lyftComfortDeclineMinHourlyRate;
                mpmf = AppConfig.lyftComfortDeclineMinMileRate;
                mdpf = AppConfig.lyftComfortDeclineMaxTotalDistance;
                pic = AppConfig.lyftComfortDeclineMaxPickupDistance;
                dcf = AppConfig.lyftComfortDeclineMaxTripDistance;
                stf = AppConfig.lyftComfortDeclineMinRating;
                oyf = AppConfig.lyftComfortDeclineOverride;

                pickZones = zoneStore.queryGeofences("LYFT_COMFORT", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_COMFORT", "dropoff");

                if (AppConfig.lyftComfortEnabled && AppConfig.lyftComfortAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftComfortSplitMode.equals("ONLY")) {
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

                tthf = AppConfig.lyftPreferredDeclineMaxTotalTime;
                ttpf = AppConfig.lyftPreferredDeclineMaxPickupTime;
                tttf = AppConfig.lyftPreferredDeclineMinTripTime;
                pf = AppConfig.lyftPreferredDeclineMinPayout;
                af = AppConfig.lyftPreferredDeclineMinSurge;
                stf = AppConfig.lyftPreferredDeclineMinRating;
                ppmf = AppConfig.lyftPreferredDeclineMinHourlyRate;
                mpmf = AppConfig.lyftPreferredDeclineMinMileRate;
                mdpf = AppConfig.lyftPreferredDeclineMaxTotalDistance;
                pic = AppConfig.lyftPreferredDeclineMaxPickupDistance;
                dcf = AppConfig.lyftPreferredDeclineMaxTripDistance;
                oyf = AppConfig.lyftPreferredDeclineOverride;

                pickZones = zoneStore.queryGeofences("LYFT_PREFERRED", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_PREFERRED", "dropoff");

                if (AppConfig.lyftPreferredEnabled && AppConfig.lyftPreferredAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftPreferredSplitMode.equals("ONLY")) {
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
                tthf = AppConfig.lyftGreenDeclineMaxTotalTime;
                ttpf = AppConfig.lyftGreenDeclineMaxPickupTime;
                tttf = AppConfig.lyftGreenDeclineMinTripTime;
                pf = AppConfig.lyftGreenDeclineMinPayout;
                af = AppConfig.lyftGreenDeclineMinSurge;
                ppmf = AppConfig.lyftGreenDeclineMinHourlyRate;
                mpmf = AppConfig.lyftGreenDeclineMinMileRate;
                mdpf = AppConfig.lyftGreenDeclineMaxTotalDistance;
                pic = AppConfig.lyftGreenDeclineMaxPickupDistance;
                dcf = AppConfig.lyftGreenDeclineMaxTripDistance;
                stf = AppConfig.lyftGreenDeclineMinRating;
                oyf = AppConfig.lyftGreenDeclineOverride;

                pickZones = zoneStore.queryGeofences("LYFT_GREEN", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_GREEN", "dropoff");

                if (AppConfig.lyftGreenEnabled && AppConfig.lyftGreenAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftGreenSplitMode.equals("ONLY")) {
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

                tthf = AppConfig.lyftLuxDeclineMaxTotalTime;
                ttpf = AppConfig.lyftLuxDeclineMaxPickupTime;
                tttf = AppConfig.lyftLuxDeclineMinTripTime;
                pf = AppConfig.lyftLuxDeclineMinPayout;
                af = AppConfig.lyftLuxDeclineMinSurge;
                ppmf = AppConfig.lyftLuxDeclineMinHourlyRate;
                mpmf = AppConfig.lyftLuxDeclineMinMileRate;
                mdpf = AppConfig.lyftLuxDeclineMaxTotalDistance;
                pic = AppConfig.lyftLuxDeclineMaxPickupDistance;
                dcf = AppConfig.lyftLuxDeclineMaxTripDistance;
                stf = AppConfig.lyftLuxDeclineMinRating;
                oyf = AppConfig.lyftLuxDeclineOverride;

                pickZones = zoneStore.queryGeofences("LYFT_LUX", "pickup");
                dropZones = zoneStore.queryGeofences("LYFT_LUX", "dropoff");

                if (AppConfig.lyftLuxEnabled && AppConfig.lyftLuxAutoDecline) {
                    isOkay = true;
                } else {
                    isOkay = false;
                    break;
                }

                if (AppConfig.lyftLuxSplitMode.equals("ONLY")) {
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
            if (AppConfig.useKilometers) {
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

            if(multi && AppConfig.lyftDeclineMultiStop){
                reason = "Offer was declined because it has multiple stops";
            }

            // Unlike autoAccept, missing coordinates only skip that zone's check; the decision
            // goes on.
            if (AppConfig.zonesEnabled) {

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
