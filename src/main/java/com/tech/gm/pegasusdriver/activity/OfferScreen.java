/*
 * Shows one incoming ride or delivery offer full-screen, checks it against per-type limits and
 * lets the driver accept, reject or dismiss it before a countdown runs out. onCreate copies the
 * intent extras into fields. bindOfferDetails then derives totals and rates and colors any value
 * that falls below its limit, the three buttons are wired, and startCountdown begins. The map runs
 * on its own path: onMapReady places markers and frames the camera, then fetchRoute sends an HTTP
 * request whose response passes through parseRoute to drawRoute. The screen publishes its state
 * through AppConfig.offerVisible and AppConfig.offerAccepted, and each of its own exit paths
 * cancels the countdown either directly or through onDestroy.
 */
package com.tech.gm.pegasusdriver.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tech.gm.pegasusdriver.R;
import com.tech.gm.pegasusdriver.overlay.PerMileOverlay;
import com.tech.gm.pegasusdriver.services.Accessibility;
import com.tech.gm.pegasusdriver.utility.Functions;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.offer.UberConnection;
import app.state.AppConfig;
import app.ui.AppNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the offer copied from the intent in the fields below. The code reads these fields, never
 * the intent again, so their defaults (empty strings and zeros) are what binding, markers and the
 * route see when an extra is absent.
 */
public class OfferScreen extends AppCompatActivity implements OnMapReadyCallback {

    private final String logTag = "OFFER_SCREEN";
    private ProgressBar progressBar;

    /**
     * Performs reset, reject and ack calls on the current offer. Every path that ends the offer
     * without accepting it calls resetState on this object.
     */
    UberConnection offerActions = new UberConnection();
    Functions functions = new Functions();
    AppNavigator appLauncher = new AppNavigator();

    /**
     * Shared singleton instance, used only to request a screenshot of the driver app.
     */
    private final Accessibility accessibility = Accessibility.getInstance();
    String offerId = "";
    String offerType = "";
    String pickupAddress = "";
    String dropOffAddress = "";

    String storeName = "";

    double offerAmount = 0.0;
    double driverRating = 0.0;
    double distanceToPickup = 0.0;
    double tripDistance = 0.0;
    double pickupLat = 0.0;
    double pickupLng = 0.0;
    double dropOffLat = 0.0;
    double dropOffLng = 0.0;
    int timeToPickup = 0;
    int tripTime = 0;

    /**
     * Time allowed to accept, in milliseconds. onCreate converts the seconds extra, and zero means
     * no extra was given, so startCountdown picks a default.
     */
    int timeToAccept = 0;
    /**
     * The duration actually used by the timer and the progress bar, fixed once in startCountdown.
     */
    int countdownMillis = 0;
    /**
     * Null until startCountdown runs. Every cancel site checks for null, because a failure in
     * onCreate can skip the countdown entirely.
     */
    CountDownTimer countdown;

    /**
     * Indirection used only from parseRoute's runOnUiThread lambda, so drawing happens on the UI
     * thread whatever thread delivered the HTTP callback.
     */
    private void drawRouteOnUiThread(List<LatLng> route, GoogleMap googleMap) {
        drawRoute(route, googleMap);
    }

    /**
     * Requests a route that runs from the driver's current position through the pickup to the
     * drop-off, and hands the response to parseRoute for drawing.
     */
    private void fetchRoute(GoogleMap googleMap) {
        // The route starts at the current location, so nothing can be drawn without it
        if (AppConfig.location == null) {
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();

        // Points are written longitude first, as "lng,lat", and joined with semicolons. For
        // example, a start at (40.1, -74.2) becomes "-74.2,40.1". Swapping the order would ask for
        // a route through the wrong places.
        String startPoint = AppConfig.location.getLongitude() + "," + AppConfig.location.getLatitude();
        String pickupPoint = pickupLng + "," + pickupLat;
        String dropOffPoint = this.dropOffLng + "," + this.dropOffLat;

        String baseUrl = AppConfig.routeServiceUrl;

        // overview=full and geometries=geojson ask for the complete route shape as GeoJSON
        // coordinate pairs, which is the layout parseRoute expects.
        String url = baseUrl + startPoint + ";" + pickupPoint + ";" + dropOffPoint  +"?overview=full&geometries=geojson";

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded with the platform default charset. Only the JSON structure
                // matters to parseRoute.
                String responseData = new String(response);
                parseRoute(responseData, googleMap);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * Turns the route response into map points. Only the first entry of "routes" is used, and its
     * geometry coordinates are read in order.
     */
    private void parseRoute(String responseData, GoogleMap googleMap) {
        try {
            JSONObject json = new JSONObject(responseData);

            // An empty or missing routes array throws JSONException here, which the catch below
            // absorbs, so no line is drawn.
            JSONObject routes = json.getJSONArray("routes").getJSONObject(0);
            JSONArray coordinates = routes.getJSONObject("geometry").getJSONArray("coordinates");

            List<LatLng> routePoints = new ArrayList<>();

            for (int i = 0; i < coordinates.length(); i++) {
                JSONArray coordinate = coordinates.getJSONArray(i);
                // GeoJSON pairs are [longitude, latitude], so index 0 is the longitude and index 1
                // the latitude. LatLng takes them in the opposite order.
                double lng = coordinate.getDouble(0);
                double lat = coordinate.getDouble(1);
                routePoints.add(new LatLng(lat, lng));
            }

            // Map objects must be changed on the UI thread. The whole point list is built first
            // and then drawn in one call.
            runOnUiThread(() -> drawRouteOnUiThread(routePoints, googleMap));

        } catch (JSONException e) {
        }
    }

    /**
     * Adds one black polyline, 10 pixels wide, over the map. Markers and camera are left
     * untouched. A null map is skipped silently.
     */
    private void drawRoute(List<LatLng> route, GoogleMap googleMap) {
        if (googleMap != null) {
            PolylineOptions polylineOptions = new PolylineOptions().addAll(route).color(Color.BLACK).width(10);
            googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Returns the driver to the driver app without accepting. Unlike acceptOffer, it leaves
     * offerAccepted unchanged and does not reset the offer, and the countdown is cancelled first
     * so its onFinish cannot reset state after the screen closes.
     */
    private void onOverlayViewClicked(View view) {
        if (countdown != null) countdown.cancel();
        appLauncher.openApp(AppConfig.uberDriverPackage, 0, OfferScreen.this);

        finish();
    }

    /**
     * Both preference values are read on every call, with red as the default when none is stored.
     * Only an exact "night" themeMode picks the night color; any other value picks the day color.
     */
    private int getRejectColor(){
        int dailyRejectColor = AppConfig.preferences.getInt("OVERLAY_REJECT_COLOR", Color.RED);
        int nightRejectColor = AppConfig.preferences.getInt("OVERLAY_REJECT_NIGHT_COLOR", Color.RED);

        if (AppConfig.themeMode.equals("night")){
            return nightRejectColor;
        }else{
            return dailyRejectColor;
        }
    }

    /**
     * Fixed dark text for the day theme and near-white text for night, chosen by the same exact
     * "night" match as getRejectColor.
     */
    private int getTextColor(){
        int dailyTextColor = Color.parseColor("#141d26");
        int nightTextColor = Color.parseColor("#fcfcfc");

        if (AppConfig.themeMode.equals("night")){
            return nightTextColor;
        }else{
            return dailyTextColor;
        }
    }

    /**
     * Requests a capture tagged "uber" through the accessibility instance. It is triggered only
     * from onCreate's delayed post.
     */
    private void takeUberScreenshot(){
        accessibility.takeScreenshot2("uber");

    }

    /**
     * Marks the offer accepted in shared state before leaving, so code reacting to the driver app
     * opening can see the choice.
     */
    private void acceptOffer(View view) {
        AppConfig.offerAccepted = true;
        // The countdown must not reset the accepted offer after the screen closes.
        if (countdown != null) countdown.cancel();

        appLauncher.openApp(AppConfig.uberDriverPackage, 0, OfferScreen.this);

        finish();
    }

    /**
     * Closes without sending anything. Unlike rejectOffer, the offer is only reset locally, and
     * the countdown is cancelled later by onDestroy.
     */
    private void dismissOffer(View view) {
        offerActions.resetState();

        finish();
    }

    private void rejectOffer(View view){
        // A reject is sent only when the offer has an id and the setting allows acknowledgements.
        // An empty id skips it, but the local reset below still runs.
        if (!offerId.equals("") && AppConfig.sendRejectAck){
            offerActions.rejectOffer(offerId, "reject", OfferScreen.this);
        }
        // The support account also acknowledges the offer
        if (AppConfig.supportEmail.equals("support@vendor.example")){
            offerActions.ackOffer(offerId, "JOB", OfferScreen.this);
        }

        // Reset happens after any remote calls have been issued, so both see the offer id still in
        // place.
        offerActions.resetState();
        finish();
    }

    /**
     * All three setup methods use method references, so the handlers receive the clicked view and
     * ignore it.
     */
    private void setupAcceptButton() {
        Button acceptButton = findViewById(R.id.btnAcceptTrip);
        acceptButton.setOnClickListener(this::acceptOffer);
    }

    private void setupCloseButton() {
        RelativeLayout closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this::dismissOffer);
    }

    private void setupRejectButton() {
        Button rejectButton = findViewById(R.id.btnRejectTrip);
        rejectButton.setOnClickListener(this::rejectOffer);
    }

    /**
     * The four color setters look up their view on every call. bindOfferDetails first sets rating,
     * hourly and per-unit to the theme text color, and then overrides any of them, or the price,
     * that falls below its limit.
     */
    private void setPriceColor(int color){
        TextView txtOfferPrice = findViewById(R.id.txtOfferPrice);
        txtOfferPrice.setTextColor(color);
    }

    private void setHourlyRateColor(int color){
        TextView txtHourlyRate = findViewById(R.id.txtHourliRate);
        txtHourlyRate.setTextColor(color);
    }

    private void setPerUnitColor(int color){
        TextView txtPerUnit = findViewById(R.id.txtPerUnit);
        txtPerUnit.setTextColor(color);
    }

    private void setRatingColor(int color){
        TextView txtRating = findViewById(R.id.txtRating);
        txtRating.setTextColor(color);
    }

    /**
     * Fills in the offer text and colors each figure that falls below the limit configured for the
     * offer type.
     */
    private void bindOfferDetails(){
        LinearLayout deliveryLayout = findViewById(R.id.linearDelivery);
        LinearLayout dropOffLayout = findViewById(R.id.linearDropOff);
        LinearLayout pickupLayout = findViewById(R.id.linearPickup);

        TextView txtRating = findViewById(R.id.txtRating);
        TextView txtOfferPrice = findViewById(R.id.txtOfferPrice);
        TextView txtHourlyRate = findViewById(R.id.txtHourliRate);
        TextView txtPerUnit = findViewById(R.id.txtPerUnit);

        TextView txtTipIndicator = findViewById(R.id.txtTipIndicator);
        TextView txtPickup = findViewById(R.id.txtPickup);
        TextView txtTripInfo1 = findViewById(R.id.txtTripInfo1);
        TextView txtDropOff = findViewById(R.id.txtDropOff);
        TextView txtTripInfo2 = findViewById(R.id.txtTripInfo2);


        // Both times are in minutes and both distances are in the unit chosen by
        // AppConfig.showKm. The extras are used as received, with no conversion.
        int totalTime = timeToPickup + tripTime;
        double totalDist = distanceToPickup + tripDistance;
        double perUnitRate;

        // Below one unit of total distance, the whole fare counts as the per-unit rate. For
        // example, 0.6 mi at $5.00 shows $5.00/mi rather than a large ratio.
        if (totalDist < 1){
            perUnitRate = offerAmount;
        }else {
            perUnitRate = functions.safeRatioRounded(offerAmount, totalDist);
        }

        // The hourly figure is the per-minute result multiplied by 60, so any rounding inside
        // divideRounded is applied before that multiplication. For example, $12 over 5 + 15 = 20
        // minutes gives 0.6 per minute if divided exactly, and "20 mins | $36.00/hr" is shown.
        double perMinuteRate = functions.divideRounded(offerAmount, totalTime);
        double perHourRate = perMinuteRate * 60.0;
        // Locale.US fixes the decimal point as a dot whatever the device locale. The same holds
        // for the other formatted figures on this screen.
        txtOfferPrice.setText(getString(R.string.priceFormat, String.format(Locale.US, "%.2f", offerAmount)));
        txtHourlyRate.setText(totalTime + " mins | $" + String.format(Locale.US, "%.2f", perHourRate) + "/hr");

        if (AppConfig.showKm){
            distanceView(txtPerUnit, totalDist, perUnitRate, "km", Locale.US);
        }else{
            distanceView(txtPerUnit, totalDist, perUnitRate, "mi", Locale.US);
        }

        txtPickup.setText(pickupAddress);
        txtDropOff.setText(dropOffAddress);

        // A rating of zero is treated as no rating, so only the type is shown, for example
        // "UBERX". Otherwise the text reads like "UBERX ⭐ 4.9".
        if (driverRating == 0){
            txtRating.setText(offerType);
        }else{
            txtRating.setText(offerType + " ⭐ " + driverRating);
        }

        // Only these two exact type strings take the delivery layout. The store name replaces the
        // tip text, the rating text becomes "DELIVERY", and the address rows are hidden. storeName
        // must be non-null here, or the exception is caught in onCreate.
        if (offerType.equals("Delivery") || offerType.equals("EATS")){
            txtTipIndicator.setText(storeName.toUpperCase());
            txtRating.setText("DELIVERY");

            pickupLayout.setVisibility(View.GONE);
            dropOffLayout.setVisibility(View.GONE);
        }else{
            txtTipIndicator.setVisibility(View.GONE);
            // The per-leg distances are printed as received, without the one-decimal formatting
            // used for the total, so 3.25 shows as "3.25 mi".
            if (AppConfig.showKm){
                txtTripInfo1.setText(timeToPickup + " mins • " + distanceToPickup + " km");
                txtTripInfo2.setText(tripTime + " mins • " + tripDistance + " km");
            }else {
                txtTripInfo1.setText(timeToPickup + " mins • " + distanceToPickup + " mi");
                txtTripInfo2.setText(tripTime + " mins • " + tripDistance + " mi");
            }
        }

        // Zero means no limit for that figure. Each branch below only copies settings that are
        // positive, so a setting of zero or less also leaves its figure unchecked.
        double ratingThreshold = 0;
        double hourlyRateThreshold = 0;
        double perUnitRateThreshold = 0;
        double priceThreshold = 0;

        // Fifteen type strings are matched. EATS and GREEN set no rating limit, and any other
        // type, including "Delivery", leaves all four limits at zero, so nothing gets the reject
        // color.
        if (offerType.equals("EATS")){
            if (AppConfig.eatsPriceThreshold > 0){
                priceThreshold = AppConfig.eatsPriceThreshold;
            }
            if (AppConfig.uberEatsMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberEatsMinPerHour;
            }
            if (AppConfig.uberEatsMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberEatsMinPerMile;
            }
        }
        else if (offerType.equals("UBERX")){
            if (AppConfig.uberXPriceThreshold > 0){
                priceThreshold = AppConfig.uberXPriceThreshold;
            }
            if (AppConfig.uberXMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberXMinPerHour;
            }

            if (AppConfig.uberXMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberXMinPerMile;
            }

            if (AppConfig.uberXMinRating > 0){
                ratingThreshold = AppConfig.uberXMinRating;
            }
        }
        else if (offerType.equals("XL")){
            if (AppConfig.xlPriceThreshold > 0){
                priceThreshold = AppConfig.xlPriceThreshold;
            }
            if (AppConfig.uberXlMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberXlMinPerHour;
            }
            if (AppConfig.uberXlMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberXlMinPerMile;
            }

            if (AppConfig.uberXlMinRating > 0){
                ratingThreshold = AppConfig.uberXlMinRating;
            }
        }
        else if (offerType.equals("COMFORT")){
            if (AppConfig.comfortPriceThreshold > 0){
                priceThreshold = AppConfig.comfortPriceThreshold;
            }
            if (AppConfig.uberComfortMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberComfortMinPerHour;
            }

            if (AppConfig.uberComfortMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberComfortMinPerMile;
            }

            if (AppConfig.uberComfortMinRating > 0){
                ratingThreshold = AppConfig.uberComfortMinRating;
            }
        }
        else if (offerType.equals("UBERGO")){
            if (AppConfig.uberGoPriceThreshold > 0){
                priceThreshold = AppConfig.uberGoPriceThreshold;
            }
            if (AppConfig.uberGoMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberGoMinPerHour;
            }

            if (AppConfig.uberGoMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberGoMinPerMile;
            }

            if (AppConfig.uberGoMinRating > 0){
                ratingThreshold = AppConfig.uberGoMinRating;
            }
        }
        else if (offerType.equals("ASSIST")){
            if (AppConfig.assistPriceThreshold > 0){
                priceThreshold = AppConfig.assistPriceThreshold;
            }
            if (AppConfig.uberAssistMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberAssistMinPerHour;
            }

            if (AppConfig.uberAssistMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberAssistMinPerMile;
            }

            if (AppConfig.uberAssistMinRating > 0){
                ratingThreshold = AppConfig.uberAssistMinRating;
            }
        }
        else if (offerType.equals("GREEN")){
            if (AppConfig.greenPriceThreshold > 0){
                priceThreshold = AppConfig.greenPriceThreshold;
            }

            if (AppConfig.uberGreenMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberGreenMinPerHour;
            }

            if (AppConfig.uberGreenMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberGreenMinPerMile;
            }
        }
        else if (offerType.equals("BLACK")){
            if (AppConfig.blackPriceThreshold > 0){
                priceThreshold = AppConfig.blackPriceThreshold;
            }
            if (AppConfig.uberBlackMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberBlackMinPerHour;
            }

            if (AppConfig.uberBlackMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberBlackMinPerMile;
            }

            if (AppConfig.uberBlackMinRating > 0){
                ratingThreshold = AppConfig.uberBlackMinRating;
            }
        }
        else if (offerType.equals("LUX")){
            if (AppConfig.luxPriceThreshold > 0){
                priceThreshold = AppConfig.luxPriceThreshold;
            }
            if (AppConfig.uberLuxMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberLuxMinPerHour;
            }

            if (AppConfig.uberLuxMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberLuxMinPerMile;
            }

            if (AppConfig.uberLuxMinRating > 0){
                ratingThreshold = AppConfig.uberLuxMinRating;
            }
        }
        else if (offerType.equals("POOL")){
            if (AppConfig.poolPriceThreshold > 0){
                priceThreshold = AppConfig.poolPriceThreshold;
            }
            if (AppConfig.uberPoolMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberPoolMinPerHour;
            }

            if (AppConfig.uberPoolMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberPoolMinPerMile;
            }

            if (AppConfig.uberPoolMinRating > 0){
                ratingThreshold = AppConfig.uberPoolMinRating;
            }
        }
        else if (offerType.equals("PET")){
            if (AppConfig.petPriceThreshold > 0){
                priceThreshold = AppConfig.petPriceThreshold;
            }
            if (AppConfig.uberPetMinPerHour > 0){
                hourlyRateThreshold = AppConfig.uberPetMinPerHour;
            }

            if (AppConfig.uberPetMinPerMile > 0){
                perUnitRateThreshold = AppConfig.uberPetMinPerMile;
            }

            if (AppConfig.uberPetMinRating > 0){
                ratingThreshold = AppConfig.uberPetMinRating;
            }
        }
        else if (offerType.equals("SELECT")) {
            if (AppConfig.selectPriceThreshold > 0) {
                priceThreshold = AppConfig.selectPriceThreshold;
            }
            if (AppConfig.uberSelectMinPerHour > 0) {
                hourlyRateThreshold = AppConfig.uberSelectMinPerHour;
            }

            if (AppConfig.uberSelectMinPerMile > 0) {
                perUnitRateThreshold = AppConfig.uberSelectMinPerMile;
            }

            if (AppConfig.uberSelectMinRating > 0) {
                ratingThreshold = AppConfig.uberSelectMinRating;
            }
        }
        else if (offerType.equals("SUV")) {
            if (AppConfig.suvPriceThreshold > 0) {
                priceThreshold = AppConfig.suvPriceThreshold;
            }
            if (AppConfig.uberSuvMinPerHour > 0) {
                hourlyRateThreshold = AppConfig.uberSuvMinPerHour;
            }

            if (AppConfig.uberSuvMinPerMile > 0) {
                perUnitRateThreshold = AppConfig.uberSuvMinPerMile;
            }

            if (AppConfig.uberSuvMinRating > 0) {
                ratingThreshold = AppConfig.uberSuvMinRating;
            }
        }
        else if (offerType.equals("VIP")) {
            if (AppConfig.vipPriceThreshold > 0) {
                priceThreshold = AppConfig.vipPriceThreshold;
            }
            // VIP reads its hourly limit from uberVipHourGate; the other types use a field ending in
            // MinPerHour.
            if (AppConfig.uberVipHourGate > 0) {
                hourlyRateThreshold = AppConfig.uberVipHourGate;
            }

            if (AppConfig.uberVipMinPerMile > 0) {
                perUnitRateThreshold = AppConfig.uberVipMinPerMile;
            }

            if (AppConfig.uberVipMinRating > 0) {
                ratingThreshold = AppConfig.uberVipMinRating;
            }
        }
        else if (offerType.equals("PREMIER")) {
            if (AppConfig.premierPriceThreshold > 0) {
                priceThreshold = AppConfig.premierPriceThreshold;
            }
            if (AppConfig.uberPremierMinPerHour > 0) {
                hourlyRateThreshold = AppConfig.uberPremierMinPerHour;
            }

            if (AppConfig.uberPremierMinPerMile > 0) {
                perUnitRateThreshold = AppConfig.uberPremierMinPerMile;
            }

            if (AppConfig.uberPremierMinRating > 0) {
                ratingThreshold = AppConfig.uberPremierMinRating;
            }
        }

        // These three are reset to the theme text color before the checks below. The price text
        // keeps its layout color unless it falls under its limit.
        setRatingColor(getTextColor());
        setPerUnitColor(getTextColor());
        setHourlyRateColor(getTextColor());

        // A check applies only when both the limit and the value are above zero, and it uses
        // strict less-than. A value equal to its limit keeps the normal color, and a missing
        // rating (0) is never flagged.
        if (ratingThreshold > 0 && driverRating > 0){
            if (driverRating < ratingThreshold) {
                setRatingColor(getRejectColor());
            }
        }

        if (hourlyRateThreshold > 0 && perHourRate > 0){
            if (perHourRate < hourlyRateThreshold){
                setHourlyRateColor(getRejectColor());
            }
        }

        // The per-unit rate is in whichever unit showKm selects, and it is compared with the
        // configured per-mile setting as is.
        if (perUnitRateThreshold > 0 && perUnitRate > 0){
            if (perUnitRate < perUnitRateThreshold) {
                setPerUnitColor(getRejectColor());
            }
        }

        if (priceThreshold > 0 && offerAmount > 0){
            if (offerAmount < priceThreshold) {
                setPriceColor(getRejectColor());
            }
        }
    }

    /**
     * Builds the combined distance and rate line. For example, 7.24 and 1.66 with "mi" give "7.2
     * mi | $1.66/mi": the distance gets one decimal and the rate two.
     */
    private void distanceView(TextView txtPerUnit, double totalDist, double perUnitRate, String label, Locale locale) {
        String distanceText = String.format(locale, "%.1f", totalDist) + " " + label;
        String rateText = "$" + String.format(locale, "%.2f", perUnitRate) + "/" + label;
        txtPerUnit.setText(distanceText + " | " + rateText);
    }

    /**
     * Makes the status bar take the app's color instead of a translucent overlay. Any failure is
     * ignored and the default bar is kept.
     */
    private void setTransparentStatusBar() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusBarColor));
        }catch (Exception e){

        }
    }

    private void startCountdown(){

        // A zero value means the intent carried no accept time. Delivery-like types then get 30
        // seconds and all others 11 seconds. Otherwise the given milliseconds are used unchanged.
        if (timeToAccept == 0){
            //Delivery is 30 seconds to accept the trip
            if (offerType.equals("Delivery") || offerType.equals("Shop & pay") || offerType.equals("EATS")){
                this.countdownMillis= 30000;
            }else {
                this.countdownMillis = 11000;
            }
        }else {
            this.countdownMillis = timeToAccept;
        }

        // The bar starts full and counts down. Max and progress share the millisecond scale, so
        // each tick sets the remaining time directly.
        progressBar.setMax(countdownMillis);
        progressBar.setProgress(countdownMillis);

        // Ticks every 100 ms. On expiry the offer is reset exactly as on a dismiss and the screen
        // closes, unless an earlier exit has already cancelled the timer.
        countdown = new CountDownTimer(countdownMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                progressBar.setProgress(0);
                offerActions.resetState();
                finish();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.offerLayout);
        setTransparentStatusBar();

        // Raised before anything else can fail, and cleared only in onDestroy, so it covers the
        // screen's whole lifetime.
        AppConfig.offerVisible = true;

        progressBar = findViewById(R.id.progressBar);

        // The per-mile overlay service is stopped while this screen is up, if it is running.
        if (functions.isServiceRunning(this, PerMileOverlay.class)){
            stopService(new Intent(this, PerMileOverlay.class));
        }

        try {
            // Missing extras leave the defaults in place: Bundle getters return null for absent
            // strings and zero for absent numbers. With no extras at all, nothing is bound, no
            // button gets a handler and no countdown starts.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                storeName = extras.getString("store");
                offerId = extras.getString("offer_id");
                offerType = extras.getString("type");

                driverRating = extras.getDouble("rating");
                offerAmount = extras.getDouble("offer");

                timeToPickup = extras.getInt("time_to_pickup");
                tripTime = extras.getInt("trip_time");

                distanceToPickup = extras.getDouble("distance_to_pickup");
                tripDistance = extras.getDouble("trip_distance");
                pickupAddress = extras.getString("pickup");
                pickupLat = extras.getDouble("pLat");
                pickupLng = extras.getDouble("pLng");

                dropOffAddress = extras.getString("dropOff");
                dropOffLat = extras.getDouble("dLat");
                dropOffLng = extras.getDouble("dLng");

                if (extras.containsKey("timeToAccept")){
                    // The extra is in seconds. For example, 15 becomes 15000 ms for
                    // startCountdown.
                    this.timeToAccept = extras.getInt("timeToAccept") * 1000;
                }

                // Binding runs before the countdown starts. Any exception thrown in this block
                // skips every later step in it, leaving the buttons inert and no timer running,
                // and the user is only told through the toast below.
                bindOfferDetails();
                setupCloseButton();
                setupRejectButton();
                setupAcceptButton();

                startCountdown();
            }
        }catch (Exception e){
            Log.e(logTag, "Error is "+e.getMessage());
            Toast.makeText(this, "An error has occurred, please reload page", Toast.LENGTH_SHORT).show();
        }

        // Overlay View button
        ImageView img = findViewById(R.id.btnOverlayView);
        img.setOnClickListener(this::onOverlayViewClicked);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.trip_map);

        if (mapFragment != null) {
            // onMapReady runs later, asynchronously, after the fields above have been filled, so
            // its markers use the bound coordinates.
            mapFragment.getMapAsync(this);
        }

        // Listens on the local broadcast action string shown, so other parts of the app can close
        // this screen. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("Maxymo"));

        // When AppConfig.launchUberOnOpen is set, takeUberScreenshot runs one second after
        // creation.
        if (AppConfig.launchUberOnOpen) {
            // The Handler is bound to the main thread's looper, so the capture request runs on the
            // UI thread one second after creation.
            new Handler().postDelayed(() -> {
                takeUberScreenshot();
            }, 1000);
        }

        // From Android 12 on, this hides non-system overlay windows from other apps while this
        // window is shown. onDestroy turns it back off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            getWindow().setHideOverlayWindows(true);
        }

    }

    /**
     * Closes the screen only when the "Command" extra equals "uber_trip_close". Any other or
     * missing command is ignored, and closing this way sends nothing and does not reset the offer.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null){
                Bundle extras = intent.getExtras();

                if (extras != null){
                    if(extras.containsKey("Command")) {
                        String command = extras.getString("Command");

                        if (command == null){
                            return;
                        }

                        if(command.equals("uber_trip_close")) {
                            finish();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cleared first so shared state stops reporting the offer screen even if a later step
        // fails.
        AppConfig.offerVisible = false;
        // A screen closed by a reject, a dismiss or the close command must not reset a later offer.
        if (countdown != null) countdown.cancel();

        try{
            // Wrapped so that a failed unregister cannot interrupt teardown.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        }catch (Exception e){

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            getWindow().setHideOverlayWindows(false);
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap gMap) {
        // Enable my location on map
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        gMap.setMyLocationEnabled(true);

        // Hide the my-location button
        gMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Add pickup and drop-off markers
        LatLng pickup = new LatLng(pickupLat, pickupLng);
        LatLng dropOff = new LatLng(dropOffLat, dropOffLng);

        BitmapDescriptor pickupIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        BitmapDescriptor dropOffIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);

        gMap.addMarker(new MarkerOptions().position(pickup).title(pickupAddress).icon(pickupIcon));
        gMap.addMarker(new MarkerOptions().position(dropOff).title(dropOffAddress).icon(dropOffIcon));

        // Set up bounds for the camera using a builder
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(pickup);
        builder.include(dropOff);

        // The driver's position is added to the bounds when it is known, so the camera frames the
        // start of the route as well. Otherwise only pickup and drop-off are framed.
        Location location = AppConfig.location;

        if (location != null){
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            builder.include(currentLocation);
        }

        // Define a padding in pixels (this will add padding around the bounds)
        int padding = 75;

        // Move the camera to the bounds with padding
        gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));

        //add route
        fetchRoute(gMap);
    }
}
