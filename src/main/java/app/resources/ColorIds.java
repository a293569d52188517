/*
 * Holds color resource ids in static fields so other code can reach them through this class
 * instead of R. Each value is read from R when the class loads, and the class is abstract so it is
 * never instantiated.
 */
package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's color resource ids, each read from R. */
public abstract class ColorIds {

  /**
   * The snake_case and camelCase names read different R fields: action_bar_background and
   * actionBarBackground are separate color resources, not aliases.
   */
  public static int action_bar_background = R.color.action_bar_background;
  public static int action_bar_text = R.color.action_bar_text;
  public static int actionBarBackground = R.color.actionBarBackground;
  public static int actionBarForeground = R.color.actionBarForeground;
  public static int actionBarText = R.color.actionBarText;
  public static int barBackground = R.color.barBackground;
  public static int barForeground = R.color.barForeground;
  public static int black = R.color.black;
  public static int buttonOff = R.color.buttonOff;
  public static int cardBackground = R.color.cardBackground;
  public static int colorAccent = R.color.colorAccent;
  public static int colorBad = R.color.colorBad;
  public static int colorGood = R.color.colorGood;
  public static int colorInactive = R.color.colorInactive;
  public static int colorNeutral = R.color.colorNeutral;
  public static int colorOff = R.color.colorOff;
  public static int colorOffline = R.color.colorOffline;
  public static int colorOnAccent = R.color.colorOnAccent;
  public static int colorOnline = R.color.colorOnline;
  public static int colorOnPrimary = R.color.colorOnPrimary;
  public static int colorOnRide = R.color.colorOnRide;
  public static int colorPrimary = R.color.colorPrimary;
  public static int colorStart = R.color.colorStart;
  public static int colorStop = R.color.colorStop;
  public static int colorWaiting = R.color.colorWaiting;
  public static int divider = R.color.divider;
  public static int highlight = R.color.highlight;
  public static int inactive = R.color.inactive;
  public static int notificationColor = R.color.notificationColor;
  public static int onPrimary = R.color.onPrimary;
  public static int primary = R.color.primary;
  public static int selected = R.color.selected;
  public static int shiftDate = R.color.shiftDate;
  public static int statusBarColor = R.color.statusBarColor;
  public static int text_dark_primary = R.color.text_dark_primary;
  /**
   * textPrimary and text_dark_primary are also separate resources.
   */
  public static int textPrimary = R.color.textPrimary;
  public static int titleText = R.color.titleText;
  public static int unselected = R.color.unselected;
}
