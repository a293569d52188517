package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's drawable resource ids, each read from R. */
public abstract class DrawableIds {

  public static int back_arrow = R.drawable.back_arrow;
  public static int backArrow = R.drawable.back_arrow;
  public static int navIcon = R.drawable.nav_icon;
  public static int navigationIcon = R.drawable.navigation_icon;
  public static int shiftDate = R.drawable.shift_date;
  public static int statusIconDefault = R.drawable.status_icon_default;
}
