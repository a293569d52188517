package app.resources;

import com.tech.gm.pegasusdriver.R;

/** The app's string resource ids, each read from R. */
public abstract class StringIds {

  public static int accountActiveUntil = R.string.accountActiveUntil;
  public static int accountExpired = R.string.accountExpired;
  public static int accountNoPeriod = R.string.accountNoPeriod;
  public static int accountPlan = R.string.accountPlan;
  public static int animationsMessage = R.string.animationsMessage;
  public static int billingMessage = R.string.billingMessage;
  public static int cardExpiry = R.string.cardExpiry;
  public static int cardHolderMissing = R.string.cardHolderMissing;
  public static int cardMonthInvalid = R.string.cardMonthInvalid;
  public static int cardNumber = R.string.cardNumber;
  public static int cardNumberInvalid = R.string.cardNumberInvalid;
  public static int cardYearInvalid = R.string.cardYearInvalid;
  public static int currencyFormat = R.string.currencyFormat;
  public static int currencyValue = R.string.currencyValue;
  public static int daysHoursMinutes = R.string.daysHoursMinutes;
  public static int didiDisabledText = R.string.didiDisabledText;
  public static int didiEnabledText = R.string.didiEnabledText;
  public static int distanceFormat = R.string.distanceFormat;
  public static int distanceKm = R.string.distanceKm;
  public static int distanceMiles = R.string.distanceMiles;
  public static int hoursMinutes = R.string.hoursMinutes;
  public static int kmValue = R.string.kmValue;
  public static int maxTimeFormat = R.string.maxTimeFormat;
  public static int milesValue = R.string.milesValue;
  public static int minRequirementsMessage = R.string.minRequirementsMessage;
  public static int minutesFormat = R.string.minutesFormat;
  public static int moneyFormat = R.string.moneyFormat;
  public static int noPaymentMethod = R.string.noPaymentMethod;
  public static int notAvailable = R.string.notAvailable;
  public static int notWorkingMessage = R.string.notWorkingMessage;
  public static int payLabel = R.string.payLabel;
  public static int payLabelUs = R.string.payLabelUs;
  public static int pickupDistanceLabel = R.string.pickupDistanceLabel;
  public static int pickupTimeLabel = R.string.pickupTimeLabel;
  public static int priceFormat = R.string.priceFormat;
  public static int shift_distance = R.string.shift_distance;
  public static int shift_distance_metric = R.string.shift_distance_metric;
  public static int shift_earnings = R.string.shift_earnings;
  public static int shift_speed_imperial = R.string.shift_speed_imperial;
  public static int shift_speed_metric = R.string.shift_speed_metric;
  public static int subtitleFormat = R.string.subtitleFormat;
  public static int surgeFormat = R.string.surgeFormat;
  public static int timeValue = R.string.timeValue;
  public static int toggleOffText = R.string.toggleOffText;
  public static int toggleOnText = R.string.toggleOnText;
  public static int tripDistanceLabel = R.string.tripDistanceLabel;
  public static int tripTimeLabel = R.string.tripTimeLabel;
  public static int tripTitle = R.string.tripTitle;
  public static int updatingMessage = R.string.updatingMessage;
  public static int welcomeFormat = R.string.welcomeFormat;
  public static int zoomyDisabledText = R.string.zoomyDisabledText;
  public static int zoomyEnabledText = R.string.zoomyEnabledText;
}
