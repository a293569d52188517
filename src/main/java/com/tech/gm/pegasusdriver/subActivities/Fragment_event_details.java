package com.tech.gm.pegasusdriver.subActivities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.tech.gm.pegasusdriver.utility.Functions;

import java.util.Locale;
import java.util.Objects;

import com.google.android.gms.maps.model.MarkerOptions;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.Menus;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.state.AppConfig;

/*
Fragment_event_details. Receives event data in a string, splits it into its discrete data
and populates the correct text views. Only shows a single point event location.
 */
public class Fragment_event_details extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

	TextView titleView, dateView, locationView, phoneView, addressView, distanceView;
	SupportMapFragment mapFragment;
	/**
	 * These start at 0.0, so if parsing fails the map marker and navigation point to 0,0.
	 */
	double latitude = 0.0, longitude = 0.0, eventLatitude = 0.0, eventLongitude = 0.0;
	/**
	 * Both default to 1 when the caller sends nothing, and both are passed back unchanged on exit.
	 */
	int currentDay = 1, currentFrame = 1;
	String address;
	final Functions functions = new Functions();

	public void onClick(View v) {
		if (v.getId() == ResourceIds.address) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Event Address", address);

			// If no clipboard service is returned, nothing is copied and no toast appears. address
			// stays null when no eventData was parsed.
			if (clipboard != null) {
				clipboard.setPrimaryClip(clip);
				Toast.makeText(this, "Event address copied to clipboard.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.eventDetails);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(ResourceIds.map);
		// Without the map fragment, onMapReady never runs and no marker is drawn.
		if (mapFragment != null)
			mapFragment.getMapAsync(this);

		titleView = findViewById(ResourceIds.eventDetailsTitle);
		dateView = findViewById(ResourceIds.eventDetailsDate);
		locationView = findViewById(ResourceIds.eventDetailsCity);
		phoneView = findViewById(ResourceIds.eventDetailsPhone);
		addressView = findViewById(ResourceIds.address);
		addressView.setOnClickListener(this);
		distanceView = findViewById(ResourceIds.distance);

		try  {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));

			} catch (Exception ignore){}

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle("Event Details");
			ab.setDisplayHomeAsUpEnabled(true);

			ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.primary, null)));
			SpannableString s = new SpannableString(ab.getTitle());
			s.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.onPrimary, null)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ab.setTitle(s);

			final Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.backArrow, null);
			if (drawable != null) {
				drawable.setColorFilter(getResources().getColor(ColorIds.onPrimary, null), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(drawable);
			}
		}

		// Any malformed extra, such as too few fields, a bad number or a missing lat or lng,
		// silently stops the rest of this block. Views filled before the failure keep their text.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String eventData = extras.getString("eventData");

				if (eventData != null) {
					// Fields by index, as EventDatabase.getEvents joins them: 0 id, 1 name, 2
					// start time, 3 stop time, 4 date, 5 location, 6 address, 7 venue, 8 logo.
					// Events carry no phone, so that line shows the start and stop times. The -1
					// limit keeps trailing empty fields, such as a blank venue or logo.
					String[] eventDataSplit = eventData.split("~", -1);
					String id = eventDataSplit[0];
					String venue = eventDataSplit[7];
					String eventDate = eventDataSplit[4];
					String title = eventDataSplit[1];
					String location = eventDataSplit[5];
					address = eventDataSplit[6];
					String timeRange = eventDataSplit[2] + " - " + eventDataSplit[3];

					titleView.setText(title);
					dateView.setText(eventDate);
					locationView.setText(venue);
					phoneView.setText(timeRange);
					addressView.setText(address);

					// location must be "lat,lng"; for example "51.5,-0.12" gives 51.5 and -0.12.
					// parseDouble always expects '.' as the decimal mark.
					String[] loc = location.split(",");
					eventLatitude = Double.parseDouble(loc[0]);
					eventLongitude = Double.parseDouble(loc[1]);
				}

				//Used to return to corrent day/frame
				currentDay = extras.getInt("currentDay", 1);
				currentFrame = extras.getInt("currentFrame", 1);

				String latString = extras.getString("lat");
				// lat and lng are required; if either is missing, requireNonNull throws and no
				// distance is shown.
				latitude = Double.parseDouble(Objects.requireNonNull(latString));

				String lngString = extras.getString("lng");
				longitude = Double.parseDouble(Objects.requireNonNull(lngString));

				//Calculate distance to event in km/miles depending on the showKm setting.
				Location myLocation = new Location("gps");
				myLocation.setLatitude(latitude);
				myLocation.setLongitude(longitude);

				Location eventLocation = new Location("gps");
				eventLocation.setLatitude(eventLatitude);
				eventLocation.setLongitude(eventLongitude);

				// distanceTo returns metres. Miles are computed first, and the km text is derived
				// from the unrounded miles value. "%.2f" uses the device locale, so 3.14159 shows
				// as "3.14" or "3,14".
				double distance = functions.metersToMiles(myLocation.distanceTo(eventLocation));
				String distanceString = String.format(Locale.getDefault(), "%.2f", distance);

				if (AppConfig.showKm) {
					String kmDistance = functions.milesToKm(String.valueOf(distance));
					distanceView.setText(getString(StringIds.distanceKm, kmDistance));
				} else {
					distanceView.setText(getString(StringIds.distanceMiles, distanceString));
				}
			}
		} catch (Exception ignore) {}

		 // Sets refreshOnReturn and returns the received day and frame, the same as the home
		 // button.
		 OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			 @Override
			 public void handleOnBackPressed() {
				 AppConfig.refreshOnReturn = true;
				 Intent returnIntent = new Intent();
				 returnIntent.putExtra("currentDay", currentDay);
				 returnIntent.putExtra("currentFrame", currentFrame);
				 setResult(RESULT_OK, returnIntent);
				 finish();

			 }
		 };

		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(Menus.eventDetailsMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			AppConfig.refreshOnReturn = true;
			Intent returnIntent = new Intent();
			returnIntent.putExtra("currentDay", currentDay);
			returnIntent.putExtra("currentFrame", currentFrame);
			setResult(RESULT_OK, returnIntent);
			finish();
			return true;
		}
		if (id == ResourceIds.menuEventDetailsNavigate) {
			try {
				// Concatenating the doubles uses '.' whatever the locale. If the Maps app is not
				// installed, startActivity throws and the toast is shown instead.
				Uri gMapIntentUri = Uri.parse("google.navigation:q=" + eventLatitude + "," + eventLongitude);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gMapIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				startActivity(mapIntent);
			} catch (Exception e) {
				Toast.makeText(this, "Unable to navigate to address.", Toast.LENGTH_SHORT).show();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Resuming clears refreshOnReturn; only leaving through back or home sets it again.
		AppConfig.refreshOnReturn = false;
		AppConfig.activityResumed = true;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		MarkerOptions eventBuilder = new MarkerOptions();
		LatLng event = new LatLng(eventLatitude, eventLongitude);

		//Add event marker
		eventBuilder.position(event);
		map.addMarker(eventBuilder);

		//Disble map clicks
		View mapParent = mapFragment.getView();
		if (mapParent != null) {
			mapParent.setClickable(false);
		}

		map.getUiSettings().setAllGesturesEnabled(false);

		//Add event marker
		eventBuilder.position(event);
		map.addMarker(eventBuilder);
		// The camera centres on the event at zoom 16.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(event, 16));
	}
}
