/*
 * Presents the support menu, where each entry opens an in-app help screen, a browser page or a
 * mail app. The exiting flag ties click handling to the lifecycle. Entries and the up button that
 * stay inside the app set it before leaving. onStop restarts the sidebar overlay service only when
 * the flag is false and docking is online, and onResume clears it. onResume also reloads settings
 * and stops a running overlay while this screen is visible.
 */
package com.tech.gm.pegasusdriver.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;

import com.tech.gm.pegasusdriver.R;
import app.state.AppConfig;

import com.tech.gm.pegasusdriver.utility.Functions;

public class Support extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

	//Resources

	LinearLayout aboutSection, termsButton, contactSection, topSection, emailSupportButton, notWorkingButton, animationsButton,
			updatingButton, minRequirementsButton, requestHistoryButton, notificationsButton,billingButton;

	androidx.appcompat.app.ActionBar actionBar;

	//Classes

	final String LOG_TAG = "MAXYMO_SUPPORT";
	/**
	 * Set true just before leaving for another screen of this app; read and reset in onStop, and
	 * cleared again in onResume.
	 */
	boolean exiting = false;
	final Functions functions = new Functions();

	//Methods

	private void sendSupportEmail() {

		// The ACTION_SENDTO selector with a bare mailto URI limits the chooser to apps that handle
		// email, while the SEND intent carries the recipient, subject and body.
		Intent emailIntent = new Intent( Intent.ACTION_SEND);
		Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
		selectorIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[]{"support@helpdesk.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Maxymo Support Issue");
		String emailMessage = "==========\nPlease leave the info below to better assist us in resolving your issue.\n\n";
		// The body pre-fills the user name, account id, SDK level, device model and app version so
		// support has these details without asking.
		emailMessage += "User Name: " + AppConfig.userName + "\n";
		emailMessage += "Account Id: " + AppConfig.userId + "\n";
		emailMessage += "Android: v" + Build.VERSION.SDK_INT + "\n";
		emailMessage += "Device: " + Build.MODEL + "\n";
		emailMessage += "Maxymo version: 510/1.8.9.94\n";
		emailMessage += "==========\n";
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
		emailIntent.setSelector(selectorIntent);
		Intent mailer = Intent.createChooser(emailIntent, "Contact Support");

		// If no activity can take the chooser, a long toast gives the address to write to by hand.
		try {
			startActivity(mailer);
		} catch (Exception e) {
			android.widget.Toast.makeText(this, "Error sending email, please email us at support@helpdesk.example", android.widget.Toast.LENGTH_LONG).show();
		}
	}

	private void closeScreen() {
		finish();
	}

	//UI

	@Override
	public void onClick(View view) {

		int id = view.getId();

		// Each branch matches one view id; any other id does nothing.
		if (id == R.id.faqButton ) {

			exiting = true;
			startActivity(new Intent(this, com.tech.gm.pegasusdriver.support.Notifications.class));

		} else if (id == R.id.buttonSendEmail) {

			// Email opens an outside mail app without setting exiting, so onStop restarts the
			// overlay.
			sendSupportEmail();

		} else if (id == R.id.termsButton) {

			// The terms page opens in whatever app handles the link; like email it leaves exiting
			// false, so onStop restarts the overlay, and a failure only shows a short toast.
			try {
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						android.net.Uri.parse("https://helpdesk.example/users/terms.php")));
			} catch (Exception e) {
				android.widget.Toast.makeText(this, "Error opening helpdesk.example/users/terms.php", android.widget.Toast.LENGTH_SHORT).show();
			}

		} else if (id == R.id.notWorking) {

			exiting = true;

			// The FAQ screen is shared by several entries; the command extra picks which topic it
			// shows, here not_working.
			Intent not_working = new Intent(this, com.tech.gm.pegasusdriver.support.FAQ.class);
			not_working.putExtra("command", "not_working");
			startActivity(not_working);

		} else if (id == R.id.changeAnimations) {

			exiting = true;

			// Same FAQ screen with the animations topic; the branches below follow the same
			// pattern with their own command values.
			Intent animations = new Intent(this, com.tech.gm.pegasusdriver.support.FAQ.class);
			animations.putExtra("command", "animations");
			startActivity(animations);

		} else if (id == R.id.updating) {

			exiting = true;

			Intent updating = new Intent(this, com.tech.gm.pegasusdriver.support.FAQ.class);
			updating.putExtra("command", "updating");
			startActivity(updating);

		} else if (id == R.id.minRequirements) {

			exiting = true;

			Intent min_requirements = new Intent(this, com.tech.gm.pegasusdriver.support.FAQ.class);
			min_requirements.putExtra("command", "min_requirements");
			startActivity(min_requirements);

		} else if (id == R.id.requestHistory) {

			exiting = true;
			// Opens the request history screen inside the app, which is why exiting is set first.
			startActivity(new Intent(this, RequestHistory.class));

		} else if (id == R.id.billing) {

			exiting = true;

			Intent billing = new Intent(this, com.tech.gm.pegasusdriver.support.FAQ.class);
			billing.putExtra("command", "billing");
			startActivity(billing);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		try {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.bar_background));
		} catch (Exception ignored) {}

		actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle("Support");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bar_background, null))); //bar color

			SpannableString title = new SpannableString(actionBar.getTitle());
			title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bar_text, null)), 0, title.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			actionBar.setTitle(title);

			Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.back_arrow, null);

			if (upArrow != null) {
				upArrow.setColorFilter(getResources().getColor(R.color.bar_text, null), PorterDuff.Mode.SRC_ATOP);
				getSupportActionBar().setHomeAsUpIndicator(upArrow);
			}
		}

		// The three section layouts are looked up but get no click listener; only the entries
		// below react to taps.
		topSection = findViewById(R.id.topSection);
		contactSection = findViewById(R.id.contactSection);
		aboutSection = findViewById(R.id.aboutSection);
		billingButton = findViewById(R.id.billing);
		billingButton.setOnClickListener(this);
		notWorkingButton = findViewById(R.id.notWorking);
		notWorkingButton.setOnClickListener(this);
		animationsButton = findViewById(R.id.changeAnimations);
		animationsButton.setOnClickListener(this);
		updatingButton = findViewById(R.id.updating);
		updatingButton.setOnClickListener(this);
		minRequirementsButton = findViewById(R.id.minRequirements);
		minRequirementsButton.setOnClickListener(this);
		requestHistoryButton = findViewById(R.id.requestHistory);
		requestHistoryButton.setOnClickListener(this);
		notificationsButton = findViewById(R.id.faqButton);
		notificationsButton.setOnClickListener(this);
		emailSupportButton = findViewById(R.id.buttonSendEmail);
		emailSupportButton.setOnClickListener(this);
		termsButton = findViewById(R.id.termsButton);
		termsButton.setOnClickListener(this);

		//OnBackPressedCallback

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				Support.this.finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ((item.getItemId()) == android.R.id.home)
		{
			// Set before finishing so onStop does not restart the overlay when the user leaves by
			// the up button.
			exiting = true;
			closeScreen();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Cleared on each return, so only a navigation made during this visit can keep the overlay
		// from restarting.
		exiting = false;
		AppConfig.inForeground = true;
		// Settings are loaded before dockingOnline is read below.
		functions.loadSettings(this);
		// Hide the sidebar overlay while this screen is shown
		if (AppConfig.dockingOnline )
				if (functions.isServiceRunning(this, com.tech.gm.pegasusdriver.overlay.SidebarOverlay.class ))
					stopService(new Intent(this, com.tech.gm.pegasusdriver.overlay.SidebarOverlay.class ));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Bring the sidebar overlay back unless another screen of the app was opened
		if (!exiting && AppConfig.dockingOnline ) startService(new Intent( this, com.tech.gm.pegasusdriver.overlay.SidebarOverlay.class));
		// Reset after every stop so the next visit starts with the overlay restart enabled again.
		exiting = false;
	}
}
