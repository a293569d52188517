/*
 * Holds the app's menu resource ids in static fields, so screens can inflate menus through this
 * class.
 */
package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's menu resource ids, each read from R. */
public abstract class Menus {

  public static int eventDetailsMenu = R.menu.event_details_menu;
  public static int locations = R.menu.locations;
  public static int menu_events = R.menu.menu_events;
  public static int summaryMenu = R.menu.summary_menu;
}
