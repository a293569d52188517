package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's drawable resource ids, each read from R. */
public abstract class DrawableIds {

  public static int homeIndicator = R.drawable.home_indicator;
  public static int shiftDate = R.drawable.shift_date;
}
