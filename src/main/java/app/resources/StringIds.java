package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's string resource ids, each read from R. */
public abstract class StringIds {

  public static int daysHoursMinutes = R.string.daysHoursMinutes;
  public static int hoursMinutes = R.string.hoursMinutes;
  public static int kmValue = R.string.kmValue;
  public static int milesValue = R.string.milesValue;
  public static int shift_distance = R.string.shift_distance;
  public static int shift_distance_metric = R.string.shift_distance_metric;
  public static int shift_earnings = R.string.shift_earnings;
  public static int shift_speed_imperial = R.string.shift_speed_imperial;
  public static int shift_speed_metric = R.string.shift_speed_metric;
  public static int subtitleFormat = R.string.subtitleFormat;
  public static int tripTitle = R.string.tripTitle;
  public static int welcomeFormat = R.string.welcomeFormat;
}
