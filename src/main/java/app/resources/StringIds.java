package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's string resource ids, each read from R. */
public abstract class StringIds {

  public static int didiDisabledText = R.string.didiDisabledText;
  public static int didiEnabledText = R.string.didiEnabledText;
  public static int maxTimeFormat = R.string.maxTimeFormat;
  public static int minutesFormat = R.string.minutesFormat;
  public static int surgeFormat = R.string.surgeFormat;
  public static int toggleOffText = R.string.toggleOffText;
  public static int toggleOnText = R.string.toggleOnText;
  public static int zoomyDisabledText = R.string.zoomyDisabledText;
  public static int zoomyEnabledText = R.string.zoomyEnabledText;
}
