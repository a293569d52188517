package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's color resource ids, each read from R. */
public abstract class ColorIds {

  public static int barBackground = R.color.barBackground;
  public static int barForeground = R.color.barForeground;
  public static int black = R.color.black;
  public static int colorPrimary = R.color.colorPrimary;
  public static int primary = R.color.primary;
  public static int shiftDate = R.color.shiftDate;
  public static int statusBarColor = R.color.statusBarColor;
}
