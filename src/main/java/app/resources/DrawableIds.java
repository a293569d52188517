package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's drawable resource ids, each read from R. */
public abstract class DrawableIds {

  public static int backArrow = R.drawable.back_arrow;
  public static int backIcon = R.drawable.back_icon;
  public static int shiftDate = R.drawable.shift_date;
  public static int upIndicator = R.drawable.up_indicator;
}
