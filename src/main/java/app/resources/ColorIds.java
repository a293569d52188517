package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's color resource ids, each read from R. */
public abstract class ColorIds {

  public static int action_bar_background = R.color.action_bar_background;
  public static int action_bar_text = R.color.action_bar_text;
  public static int actionBarText = R.color.actionBarText;
  public static int buttonOff = R.color.buttonOff;
  public static int colorAccent = R.color.colorAccent;
  public static int colorInactive = R.color.colorInactive;
  public static int colorOff = R.color.colorOff;
  public static int colorOnAccent = R.color.colorOnAccent;
  public static int colorOnPrimary = R.color.colorOnPrimary;
  public static int colorPrimary = R.color.colorPrimary;
  public static int primary = R.color.primary;
  public static int selected = R.color.selected;
  public static int shiftDate = R.color.shiftDate;
  public static int statusBarColor = R.color.statusBarColor;
  public static int titleText = R.color.titleText;
  public static int unselected = R.color.unselected;
}
