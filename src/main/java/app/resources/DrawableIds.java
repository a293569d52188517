/*
 * Holds drawable resource ids in static fields so other code can use them through this class
 * instead of R.
 */
package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's drawable resource ids, each read from R. */
public abstract class DrawableIds {

  /**
   * back_arrow and backArrow both read R.drawable.back_arrow, so either name gives the same image.
   */
  public static int back_arrow = R.drawable.back_arrow;
  public static int backArrow = R.drawable.back_arrow;
  public static int backIcon = R.drawable.back_icon;
  public static int grubhubIcon = R.drawable.grubhub_icon;
  public static int homeIndicator = R.drawable.home_indicator;
  public static int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;
  public static int linkIcon = R.drawable.link_icon;
  public static int lyftIcon = R.drawable.lyft_icon;
  public static int navIcon = R.drawable.nav_icon;
  public static int navigationIcon = R.drawable.navigation_icon;
  public static int notificationBackground = R.drawable.notification_background;
  public static int notificationIcon = R.drawable.notification_icon;
  public static int shiftDate = R.drawable.shift_date;
  public static int statusIconAuto = R.drawable.status_icon_auto;
  public static int statusIconDefault = R.drawable.status_icon_default;
  public static int uberIcon = R.drawable.uber_icon;
  public static int upIndicator = R.drawable.up_indicator;
}
