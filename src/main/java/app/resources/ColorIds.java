package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's color resource ids, each read from R. */
public abstract class ColorIds {

  public static int colorOffline = R.color.colorOffline;
  public static int colorOnline = R.color.colorOnline;
  public static int colorOnRide = R.color.colorOnRide;
  public static int colorPrimary = R.color.colorPrimary;
  public static int colorStart = R.color.colorStart;
  public static int colorStop = R.color.colorStop;
  public static int colorWaiting = R.color.colorWaiting;
  public static int notificationColor = R.color.notificationColor;
  public static int primary = R.color.primary;
  public static int shiftDate = R.color.shiftDate;
  public static int statusBarColor = R.color.statusBarColor;
}
