package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's drawable resource ids, each read from R. */
public abstract class DrawableIds {

  public static int grubhubIcon = R.drawable.grubhub_icon;
  public static int lyftIcon = R.drawable.lyft_icon;
  public static int notificationIcon = R.drawable.notification_icon;
  public static int shiftDate = R.drawable.shift_date;
  public static int uberIcon = R.drawable.uber_icon;
}
