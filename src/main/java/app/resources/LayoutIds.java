package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's layout resource ids, each read from R. */
public abstract class LayoutIds {

  public static int activity_dashboard = R.layout.activity_dashboard;
  public static int activity_login = R.layout.activity_login;
  public static int activity_main_selection = R.layout.activity_main_selection;
  public static int activityGeoFenceMap = R.layout.activity_geo_fence_map;
  public static int confirmSheet = R.layout.confirm_sheet;
  public static int dialogEditValue = R.layout.dialog_edit_value;
  public static int forgot_password = R.layout.forgot_password;
  public static int grubhubConnectionLayout = R.layout.grubhub_connection_layout;
  public static int grubhubFiltersLayout = R.layout.grubhub_filters_layout;
  public static int icFilters = R.layout.ic_filters;
  public static int icFiltersLocations = R.layout.ic_filters_locations;
  public static int inputDialog = R.layout.input_dialog;
  public static int lyftConnectionScreen = R.layout.lyft_connection_screen;
  public static int lyftFiltersActivity = R.layout.lyft_filters_activity;
  public static int lyftServices = R.layout.lyft_services;
  public static int multipleStopsSheet = R.layout.multiple_stops_sheet;
  public static int navAppSheet = R.layout.nav_app_sheet;
  public static int registerLayout = R.layout.register_layout;
  public static int setup_page_one = R.layout.setup_page_one;
  public static int storeListActivity = R.layout.store_list_activity;
  public static int storeListLayout = R.layout.store_list_layout;
  public static int storeOptionsSheet = R.layout.store_options_sheet;
  public static int storeRowLayout = R.layout.store_row_layout;
  public static int uber_auto_login_screen = R.layout.uber_auto_login_screen;
  public static int uber_services = R.layout.uber_services;
  public static int uberFilters = R.layout.uber_filters;
  public static int valueEditorLayout = R.layout.value_editor_layout;
  public static int valueEditorSheet = R.layout.value_editor_sheet;
  public static int vehicleFiltersSheet = R.layout.vehicle_filters_sheet;
}
