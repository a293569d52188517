package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's color resource ids, each read from R. */
public abstract class ColorIds {

  public static int actionBarBackground = R.color.actionBarBackground;
  public static int actionBarForeground = R.color.actionBarForeground;
  public static int actionBarText = R.color.actionBarText;
  public static int colorPrimary = R.color.colorPrimary;
  public static int primary = R.color.primary;
  public static int shiftDate = R.color.shiftDate;
  public static int statusBarColor = R.color.statusBarColor;
}
