package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's layout resource ids, each read from R. */
public abstract class LayoutIds {

  public static int activity_dashboard = R.layout.activity_dashboard;
  public static int activity_login = R.layout.activity_login;
  public static int activity_main_selection = R.layout.activity_main_selection;
  public static int forgot_password = R.layout.forgot_password;
  public static int horizontalSidebarLayout = R.layout.horizontal_sidebar_layout;
  public static int overlayLayout = R.layout.overlay_layout;
  public static int overlayOnTrip = R.layout.overlay_on_trip;
  public static int registerLayout = R.layout.register_layout;
  public static int setup_page_one = R.layout.setup_page_one;
  public static int transparentLayout = R.layout.transparent_layout;
  public static int verticalSidebarLayout = R.layout.vertical_sidebar_layout;
}
