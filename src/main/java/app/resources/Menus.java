package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's menu resource ids, each read from R. */
public abstract class Menus {

  public static int locations = R.menu.locations;
}
