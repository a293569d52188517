package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's layout resource ids, each read from R. */
public abstract class LayoutIds {

  public static int activity_dashboard = R.layout.activity_dashboard;
  public static int activity_events = R.layout.activity_events;
  public static int activity_login = R.layout.activity_login;
  public static int fragmentContainer = R.layout.fragment_container;
  public static int activity_main_selection = R.layout.activity_main_selection;
  public static int activityAccount = R.layout.activity_account;
  public static int activityDidi = R.layout.activity_didi;
  public static int activityQuicklaunchOptions = R.layout.activity_quicklaunch_options;
  public static int activitySidebarOptions = R.layout.activity_sidebar_options;
  public static int activitySoundVoice = R.layout.activity_sound_voice;
  public static int activityStripePayment = R.layout.activity_stripe_payment;
  public static int activitySummary = R.layout.activity_summary;
  public static int activityTripMap = R.layout.activity_trip_map;
  public static int activityZoomy = R.layout.activity_zoomy;
  public static int advancedOptions = R.layout.advanced_options;
  public static int calendarSheet = R.layout.calendar_sheet;
  public static int dialogSubscriptionSuccess = R.layout.dialog_subscription_success;
  public static int eventDetails = R.layout.event_details;
  public static int faqLayout = R.layout.faq_layout;
  public static int forgot_password = R.layout.forgot_password;
  public static int historyAdapterLayout = R.layout.history_adapter_layout;
  public static int historyRowLayout = R.layout.history_row_layout;
  public static int horizontalSidebarLayout = R.layout.horizontal_sidebar_layout;
  public static int inputDialog = R.layout.input_dialog;
  public static int newProfileDialog = R.layout.new_profile_dialog;
  public static int notifications = R.layout.notifications;
  public static int notificationsLayout = R.layout.notifications_layout;
  public static int olaActivity = R.layout.ola_activity;
  public static int overlayLayout = R.layout.overlay_layout;
  public static int overlayOnTrip = R.layout.overlay_on_trip;
  public static int overlayOptionsLayout = R.layout.overlay_options_layout;
  public static int paymentMethods = R.layout.payment_methods;
  public static int paymentSheet = R.layout.payment_sheet;
  public static int profileItem = R.layout.profile_item;
  public static int profileOptionsSheet = R.layout.profile_options_sheet;
  public static int profilesLayout = R.layout.profiles_layout;
  public static int referralLayout = R.layout.referral_layout;
  public static int registerLayout = R.layout.register_layout;
  public static int setup_page_one = R.layout.setup_page_one;
  public static int shift_edit_summary = R.layout.shift_edit_summary;
  public static int shift_summary = R.layout.shift_summary;
  public static int shiftList = R.layout.shift_list;
  public static int shiftSheet = R.layout.shift_sheet;
  public static int subscriptionSelection = R.layout.subscription_selection;
  public static int transparentLayout = R.layout.transparent_layout;
  public static int tripListLayout = R.layout.trip_list_layout;
  public static int tripRowLayout = R.layout.trip_row_layout;
  public static int verticalSidebarLayout = R.layout.vertical_sidebar_layout;
}
