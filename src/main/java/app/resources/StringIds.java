package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's string resource ids, each read from R. */
public abstract class StringIds {

  public static int accountActiveUntil = R.string.accountActiveUntil;
  public static int accountExpired = R.string.accountExpired;
  public static int accountNoPeriod = R.string.accountNoPeriod;
  public static int accountPlan = R.string.accountPlan;
  public static int cardExpiry = R.string.cardExpiry;
  public static int cardHolderMissing = R.string.cardHolderMissing;
  public static int cardMonthInvalid = R.string.cardMonthInvalid;
  public static int cardNumber = R.string.cardNumber;
  public static int cardNumberInvalid = R.string.cardNumberInvalid;
  public static int cardYearInvalid = R.string.cardYearInvalid;
  public static int noPaymentMethod = R.string.noPaymentMethod;
  public static int priceFormat = R.string.priceFormat;
}
