package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's string resource ids, each read from R. */
public abstract class StringIds {

  public static int currencyFormat = R.string.currencyFormat;
  public static int distanceFormat = R.string.distanceFormat;
  public static int moneyFormat = R.string.moneyFormat;
}
