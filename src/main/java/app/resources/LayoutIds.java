package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's layout resource ids, each read from R. */
public abstract class LayoutIds {

  public static int activity_dashboard = R.layout.activity_dashboard;
  public static int activity_login = R.layout.activity_login;
  public static int activity_main_selection = R.layout.activity_main_selection;
  public static int activityDidi = R.layout.activity_didi;
  public static int activityQuicklaunchOptions = R.layout.activity_quicklaunch_options;
  public static int activitySidebarOptions = R.layout.activity_sidebar_options;
  public static int activitySoundVoice = R.layout.activity_sound_voice;
  public static int activityZoomy = R.layout.activity_zoomy;
  public static int advancedOptions = R.layout.advanced_options;
  public static int forgot_password = R.layout.forgot_password;
  public static int inputDialog = R.layout.input_dialog;
  public static int newProfileDialog = R.layout.new_profile_dialog;
  public static int notifications = R.layout.notifications;
  public static int olaActivity = R.layout.ola_activity;
  public static int overlayOptionsLayout = R.layout.overlay_options_layout;
  public static int profileItem = R.layout.profile_item;
  public static int profileOptionsSheet = R.layout.profile_options_sheet;
  public static int profilesLayout = R.layout.profiles_layout;
  public static int registerLayout = R.layout.register_layout;
  public static int setup_page_one = R.layout.setup_page_one;
}
