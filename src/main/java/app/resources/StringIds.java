package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's string resource ids, each read from R. */
public abstract class StringIds {

  public static int acceptBlocked = R.string.acceptBlocked;
  public static int amountFormat = R.string.amountFormat;
  public static int amountValue = R.string.amountValue;
  public static int banOverrideFormat = R.string.banOverrideFormat;
  public static int connected = R.string.connected;
  public static int distanceFormat = R.string.distanceFormat;
  public static int distanceKmFormat = R.string.distanceKmFormat;
  public static int distanceMilesFormat = R.string.distanceMilesFormat;
  public static int enabled = R.string.enabled;
  public static int kilometersValue = R.string.kilometersValue;
  public static int milesValue = R.string.milesValue;
  public static int minutesFormat = R.string.minutesFormat;
  public static int minutesValue = R.string.minutesValue;
  public static int noneText = R.string.noneText;
  public static int notConnected = R.string.notConnected;
  public static int off = R.string.off;
  public static int on = R.string.on;
  public static int onText = R.string.onText;
  public static int secondsFormat = R.string.secondsFormat;
  public static int secondsValue = R.string.secondsValue;
  public static int splitNotAllowed = R.string.splitNotAllowed;
  public static int splitRequired = R.string.splitRequired;
  public static int surgeValue = R.string.surgeValue;
  public static int unset = R.string.unset;
}
