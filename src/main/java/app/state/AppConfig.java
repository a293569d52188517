/*
 * Holds the app's whole shared state as public static fields: settings, login and account values,
 * per-platform offer filters, overlay and tracking switches, package names of other apps, and
 * server and routing addresses. There are no methods, so other classes read and write these fields
 * directly, and the section comments name the preferences key or screen that fills some of them.
 * Static initializers run once, top to bottom, when the class is first touched, so a field built
 * from another (the account URLs and notificationsUrl from apiBaseUrl and phpExtension) takes the
 * value in force at that moment. Nothing here synchronizes access, so values shared between
 * services, overlays and screens carry no visibility or ordering guarantee across threads.
 */
package app.state;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONObject;

import app.database.RouteDatabase;
import app.map.MapMarker;

/**
 * Abstract and holding only static members, so it is never created with new; every field is
 * reached as AppConfig.name and lives as long as the process does. When the process restarts,
 * every field returns to the initializer written here, so a value that must outlive the process
 * has to be written to one of the preferences stores and read back.
 */
public abstract class AppConfig
{

    /**
     * Starts as an empty JSONObject rather than null, so lookups can run before anything has been
     * loaded into it. The org.json JSONObject is not synchronized, so writers on different threads
     * need to share some outside lock.
     */
    public static JSONObject jsonSettings = new JSONObject();
    /**
     * A second, distinct empty JSONObject; the two initializers create separate objects, so a key
     * put into jsonSettings never appears here and the reverse.
     */
    public static JSONObject jsonState = new JSONObject();

    /**
     * Null until some other class assigns it, so any call through this field before that point
     * throws NullPointerException.
     */
    public static RouteDatabase routeDatabase;

    /**
     * Ten raw-typed lists, storedList1 to storedList10, all null until assigned. A raw ArrayList
     * accepts any element type, so a reader must cast each element it takes out, and a wrong cast
     * fails only at run time with ClassCastException.
     */
    public static ArrayList storedList1;
    public static ArrayList storedList2;
    public static ArrayList storedList3;
    public static ArrayList storedList4;
    public static ArrayList storedList5;
    public static ArrayList storedList6;
    public static ArrayList storedList7;
    public static ArrayList storedList8;
    public static ArrayList storedList9;
    public static ArrayList storedList10;
    /**
     * Unlike the ten lists above, created empty when the class loads, so callers can add to it
     * straight away. ArrayList is not synchronized: adding from a background thread while another
     * thread iterates can throw ConcurrentModificationException or lose elements.
     */
    public static ArrayList eventList = new ArrayList();

    /**
     * Numbered switches flag1 to flag146. A static boolean with no initializer starts false in
     * Java, so most of them start off and only those written with = true start on. They are plain
     * fields, not preference reads, so a value set at run time is gone after a process restart
     * unless some caller saves it.
     */
    public static boolean flag1;
    public static boolean flag2;
    public static boolean flag3;
    public static boolean flag4 = true;
    public static boolean flag5;
    public static boolean flag6;
    public static boolean flag7;
    public static boolean flag8;
    public static boolean flag9;
    public static boolean flag10;
    public static boolean flag11;
    public static boolean flag12;
    public static boolean flag13;
    public static boolean flag14;
    public static boolean flag15;
    public static boolean flag16;
    public static boolean flag17;
    public static boolean flag18;
    public static boolean flag19;
    public static boolean flag20;
    public static boolean flag21;
    public static boolean flag22;
    public static boolean flag23;
    public static boolean flag24;
    public static boolean flag25;
    public static boolean flag26;
    public static boolean flag27;
    public static boolean flag28;
    public static boolean flag29;
    public static boolean flag30;
    public static boolean flag31;
    public static boolean flag32;
    public static boolean flag33;
    public static boolean flag34;
    public static boolean flag35;
    public static boolean flag36;
    public static boolean flag37;
    public static boolean flag38;
    public static boolean flag39;
    public static boolean flag40;
    public static boolean flag41;
    public static boolean flag42;
    public static boolean flag43;
    public static boolean flag44 = true;
    public static boolean flag45;
    public static boolean flag46;
    public static boolean flag47;
    public static boolean flag48;
    public static boolean flag49;
    public static boolean flag50;
    public static boolean flag51;
    public static boolean flag52;
    public static boolean flag53 = true;
    public static boolean flag54;
    public static boolean flag55;
    public static boolean flag56;
    public static boolean flag57;
    public static boolean flag58;
    public static boolean flag59;
    public static boolean flag60 = true;
    public static boolean flag61;
    public static boolean flag62;
    public static boolean flag63;
    public static boolean flag64;
    public static boolean flag65;
    public static boolean flag66;
    public static boolean flag67 = true;
    public static boolean flag68;
    public static boolean flag69;
    public static boolean flag70 = true;
    public static boolean flag71;
    public static boolean flag72;
    public static boolean flag73;
    public static boolean flag74;
    public static boolean flag75;
    public static boolean flag76 = true;
    public static boolean flag77 = true;
    public static boolean flag78 = true;
    public static boolean flag79 = true;
    public static boolean flag80 = true;
    public static boolean flag81;
    public static boolean flag82;
    public static boolean flag83;
    public static boolean flag84;
    public static boolean flag85;
    public static boolean flag86;
    public static boolean flag87;
    public static boolean flag88;
    public static boolean flag89;
    public static boolean flag90;
    public static boolean flag91;
    public static boolean flag92;
    public static boolean flag93 = true;
    public static boolean flag94 = true;
    public static boolean flag95 = true;
    public static boolean flag96;
    public static boolean flag97 = true;
    public static boolean flag98;
    public static boolean flag99;
    public static boolean flag100 = true;
    public static boolean flag101 = true;
    public static boolean flag102;
    public static boolean flag103;
    public static boolean flag104;
    public static boolean flag105 = true;
    public static boolean flag106;
    public static boolean flag107;
    public static boolean flag108;
    public static boolean flag109;
    public static boolean flag110;
    public static boolean flag111;
    public static boolean flag112;
    public static boolean flag113 = true;
    public static boolean flag114;
    public static boolean flag115;
    public static boolean flag116;
    public static boolean flag117;
    public static boolean flag118;
    public static boolean flag119 = true;
    public static boolean flag120;
    public static boolean flag121;
    public static boolean flag122 = true;
    public static boolean flag123;
    public static boolean flag124;
    public static boolean flag125;
    public static boolean flag126;
    public static boolean flag127;
    public static boolean flag128;
    public static boolean flag129;
    public static boolean flag130;
    public static boolean flag131 = true;
    public static boolean flag132;
    public static boolean flag133;
    public static boolean flag134;
    public static boolean flag135;
    public static boolean flag136;
    public static boolean flag137;
    public static boolean flag138;
    public static boolean flag139;
    public static boolean flag140;
    public static boolean flag141;
    public static boolean flag142;
    public static boolean flag143 = true;
    public static boolean flag144;
    public static boolean flag145;
    public static boolean flag146;

    /**
     * Numbered amounts; a double with no initializer starts at 0.0. Double division by zero does
     * not throw, so a reader dividing by one of the zero-default amounts gets Infinity, or NaN for
     * 0.0 / 0.0, and that value then spreads silently through later arithmetic.
     */
    public static double amount1;
    public static double amount2;
    public static double amount3;
    public static double amount4;
    public static double amount5;
    public static double amount6;
    public static double amount7;
    public static double amount8;
    public static double amount9;
    public static double amount10;
    public static double amount11;
    public static double amount12;
    public static double amount13;
    public static double amount14;
    public static double amount15;
    public static double amount16;
    public static double amount17;
    public static double amount18;
    public static double amount19;
    public static double amount20;
    public static double amount21;
    public static double amount22;
    public static double amount23;
    public static double amount24;
    /**
     * From here to amount149 the defaults repeat in fifteen groups of 4.0, 0, 1.0, 0, 45.0, 45.0,
     * starting at amount25, 34, 42, 51, 59, 68, 76, 85, 93, 102, 110, 119, 127, 136 and 144.
     * Between groups the zero fields alternate between three and two (amount31 to amount33, then
     * amount40 and amount41), so offsets from one group to the next are 9 and 8 in turn, not a
     * constant step.
     */
    public static double amount25 = 4.0;
    public static double amount26;
    public static double amount27 = 1.0;
    public static double amount28;
    public static double amount29 = 45.0;
    public static double amount30 = 45.0;
    public static double amount31;
    public static double amount32;
    public static double amount33;
    public static double amount34 = 4.0;
    public static double amount35;
    public static double amount36 = 1.0;
    public static double amount37;
    public static double amount38 = 45.0;
    public static double amount39 = 45.0;
    public static double amount40;
    public static double amount41;
    public static double amount42 = 4.0;
    public static double amount43;
    public static double amount44 = 1.0;
    public static double amount45;
    public static double amount46 = 45.0;
    public static double amount47 = 45.0;
    public static double amount48;
    public static double amount49;
    public static double amount50;
    public static double amount51 = 4.0;
    public static double amount52;
    public static double amount53 = 1.0;
    public static double amount54;
    public static double amount55 = 45.0;
    public static double amount56 = 45.0;
    public static double amount57;
    public static double amount58;
    public static double amount59 = 4.0;
    public static double amount60;
    public static double amount61 = 1.0;
    public static double amount62;
    public static double amount63 = 45.0;
    public static double amount64 = 45.0;
    public static double amount65;
    public static double amount66;
    public static double amount67;
    public static double amount68 = 4.0;
    public static double amount69;
    public static double amount70 = 1.0;
    public static double amount71;
    public static double amount72 = 45.0;
    public static double amount73 = 45.0;
    public static double amount74;
    public static double amount75;
    public static double amount76 = 4.0;
    public static double amount77;
    public static double amount78 = 1.0;
    public static double amount79;
    public static double amount80 = 45.0;
    public static double amount81 = 45.0;
    public static double amount82;
    public static double amount83;
    public static double amount84;
    public static double amount85 = 4.0;
    public static double amount86;
    public static double amount87 = 1.0;
    public static double amount88;
    public static double amount89 = 45.0;
    public static double amount90 = 45.0;
    public static double amount91;
    public static double amount92;
    public static double amount93 = 4.0;
    public static double amount94;
    public static double amount95 = 1.0;
    public static double amount96;
    public static double amount97 = 45.0;
    public static double amount98 = 45.0;
    public static double amount99;
    public static double amount100;
    public static double amount101;
    public static double amount102 = 4.0;
    public static double amount103;
    public static double amount104 = 1.0;
    public static double amount105;
    public static double amount106 = 45.0;
    public static double amount107 = 45.0;
    public static double amount108;
    public static double amount109;
    public static double amount110 = 4.0;
    public static double amount111;
    public static double amount112 = 1.0;
    public static double amount113;
    public static double amount114 = 45.0;
    public static double amount115 = 45.0;
    public static double amount116;
    public static double amount117;
    public static double amount118;
    public static double amount119 = 4.0;
    public static double amount120;
    public static double amount121 = 1.0;
    public static double amount122;
    public static double amount123 = 45.0;
    public static double amount124 = 45.0;
    public static double amount125;
    public static double amount126;
    public static double amount127 = 4.0;
    public static double amount128;
    public static double amount129 = 1.0;
    public static double amount130;
    public static double amount131 = 45.0;
    public static double amount132 = 45.0;
    public static double amount133;
    public static double amount134;
    public static double amount135;
    public static double amount136 = 4.0;
    public static double amount137;
    public static double amount138 = 1.0;
    public static double amount139;
    public static double amount140 = 45.0;
    public static double amount141 = 45.0;
    public static double amount142;
    public static double amount143;
    public static double amount144 = 4.0;
    public static double amount145;
    public static double amount146 = 1.0;
    public static double amount147;
    public static double amount148 = 45.0;
    public static double amount149 = 45.0;
    public static double amount150;
    public static double amount151;
    public static double amount152;
    public static double amount153;
    public static double amount154;
    public static double amount155;
    public static double amount156;

    /**
     * Numbered integers; an int with no initializer starts at 0. int arithmetic wraps silently: a
     * counter incremented past 2147483647 becomes -2147483648 without any exception.
     */
    public static int count1;
    public static int count2;
    public static int count3;
    public static int count4;
    public static int count5;
    public static int count6;
    public static int count7;
    public static int count8;
    public static int count9;
    public static int count10;
    public static int count11;
    public static int count12;
    public static int count13;
    public static int count14;
    public static int count15;
    public static int count16;
    public static int count17;
    public static int count18;
    public static int count19;
    public static int count20;
    /**
     * From count21 to count67, sixteen fields start at 45 and the rest at 0. The 45s fall mostly
     * three apart (21, 25, 28, 31 and so on), with a gap of four before count25 and before count59
     * and a gap of two before count61, so the position of a 45 cannot be computed from its number.
     */
    public static int count21 = 45;
    public static int count22;
    public static int count23;
    public static int count24;
    public static int count25 = 45;
    public static int count26;
    public static int count27;
    public static int count28 = 45;
    public static int count29;
    public static int count30;
    public static int count31 = 45;
    public static int count32;
    public static int count33;
    public static int count34 = 45;
    public static int count35;
    public static int count36;
    public static int count37 = 45;
    public static int count38;
    public static int count39;
    public static int count40 = 45;
    public static int count41;
    public static int count42;
    public static int count43 = 45;
    public static int count44;
    public static int count45;
    public static int count46 = 45;
    public static int count47;
    public static int count48;
    public static int count49 = 45;
    public static int count50;
    public static int count51;
    public static int count52 = 45;
    public static int count53;
    public static int count54;
    public static int count55 = 45;
    public static int count56;
    public static int count57;
    public static int count58;
    public static int count59 = 45;
    public static int count60;
    public static int count61 = 45;
    public static int count62;
    public static int count63;
    public static int count64 = 45;
    public static int count65;
    public static int count66;
    public static int count67 = 45;
    public static int count68;

    /**
     * Nine long fields starting at 0. If one of them holds a millisecond timestamp, subtracting it
     * from System.currentTimeMillis() while it is still 0 gives the whole time since the Unix
     * epoch rather than a short interval, so a zero value needs handling before such arithmetic.
     */
    public static long time1;
    public static long time2;
    public static long time3;
    public static long time4;
    public static long time5;
    public static long time6;
    public static long time7;
    public static long time8;
    public static long time9;

    /**
     * Free-text fields start as the empty string rather than null, so isEmpty() and equals() can
     * be called on them before anything is assigned; a test for "no value yet" on these has to
     * test for empty, because a null test never fires.
     */
    public static String text1 = "";
    public static String text2 = "";
    public static String text3 = "";
    public static String text4 = "";
    public static String text5 = "";
    /**
     * Here the unset value is the literal NO_PHONE_NUMBER, not the empty string, so isEmpty()
     * reports the unset state as a real number; a presence check has to compare with this exact
     * text. A caller that stores "" instead creates a second unset form that the literal check
     * does not catch.
     */
    public static String phoneNumber = "NO_PHONE_NUMBER";
    public static String text6 = "";
    public static String text7 = "";
    /**
     * Same pattern as phoneNumber: NO_CODE_FOUND marks absence. The comparison must use equals()
     * rather than ==, because a string read from preferences or a server is a different object
     * from this literal even when the characters match.
     */
    public static String accessCode = "NO_CODE_FOUND";
    /**
     * These dates, like firstStoredDate, secondStoredDate and lastUploadDate, are text with
     * slashes, so String.compareTo orders them by character and not by time: in month-first form
     * "12/31/2019" sorts after "01/01/2020". Parse them with the matching pattern before comparing
     * or computing a span between two of them.
     */
    public static String referenceDate = "01/01/2019";
    public static String text8 = "";
    public static String text9 = "";
    /**
     * selection1 to selection11 share the NONE marker for "nothing chosen"; a reader must compare
     * with NONE, since an empty string here would count as a chosen value.
     */
    public static String selection1 = "NONE";
    public static String selection2 = "NONE";
    public static String selection3 = "NONE";
    public static String selection4 = "NONE";
    public static String selection5 = "NONE";
    /**
     * Starts as the word default, a non-empty value, so a check based on isEmpty() treats the name
     * as already set.
     */
    public static String defaultName = "default";
    /**
     * Held as text so its leading zeros survive; converting it to an int would turn 0000 into 0
     * and lose its four-character length, which a digit-by-digit comparison would then get wrong.
     */
    public static String pinCode = "0000";
    public static String text10 = "";
    public static String text11 = "";
    public static String text12 = "";
    public static String text13 = "";
    public static String text14 = "";
    public static String text15 = "";
    public static String text16 = "";
    public static String selection6 = "NONE";
    /**
     * serviceProvider and navigationProvider both start as google but are separate fields;
     * assigning one leaves the other unchanged, so code that must keep them together has to set
     * both.
     */
    public static String serviceProvider = "google";
    public static String placeholderText = "DUH";
    /**
     * Starts as day; nothing restricts the text, so any other spelling a caller stores is kept as
     * is, and comparisons must match the exact text and case because String.equals is
     * case-sensitive.
     */
    public static String themeMode = "day";
    /**
     * A literal in code, independent of the version the Android build declares for the package, so
     * the two stay in step only if both are edited together.
     */
    public static String versionText = "0.1";
    /**
     * Unit label as text, separate from the showKm boolean further down; nothing in this class
     * links the two, so switching units means updating both, or labels and distances disagree.
     */
    public static String speedUnit = "MPH";
    public static String selection7 = "NONE";
    public static String selection8 = "NONE";
    public static String text17 = "";
    /**
     * Same default as sidebarStyle further down, horizontal, but an unrelated field: writing one
     * does not change the other.
     */
    public static String layoutOrientation = "horizontal";
    public static String firstStoredDate = "01/01/2000";
    public static String secondStoredDate = "01/01/2000";
    public static String text18 = "";
    public static String text19 = "";
    public static String text20 = "";
    public static String text21 = "";
    public static String text22 = "";
    public static String text23 = "";
    public static String text24 = "";
    /**
     * onlineStatus1 to onlineStatus8 all start as OFFLINE and are compared as text; a different
     * case such as Offline never matches, because String.equals is case-sensitive.
     */
    public static String onlineStatus1 = "OFFLINE";
    public static String navigationProvider = "google";
    public static String selection9 = "NONE";
    /**
     * statusText1 to statusText4 start as NO_STATUS, a non-empty marker, so a check for "no status
     * yet" must compare with that text rather than test for empty.
     */
    public static String statusText1 = "NO_STATUS";
    public static String text25 = "";
    public static String text26 = "";
    public static String text27 = "";
    public static String text28 = "";
    public static String text29 = "";
    public static String blankMarker = "BLANK";
    public static String text30 = "";
    /**
     * switchState1 to switchState8 start as OFF, while switchState9 to switchState23 further down
     * start as ON. The state is text, not a boolean, so a reader compares with these exact words;
     * Boolean.parseBoolean would read both ON and OFF as false.
     */
    public static String switchState1 = "OFF";
    public static String switchState2 = "OFF";
    public static String switchState3 = "OFF";
    public static String switchState4 = "OFF";
    public static String switchState5 = "OFF";
    public static String switchState6 = "OFF";
    public static String switchState7 = "OFF";
    public static String switchState8 = "OFF";
    public static String text31 = "";

    /**
     * One shared Intent, null until assigned; since a single field serves every caller, a second
     * assignment replaces the first before it is used, and the last writer wins.
     */
    public static Intent intent;

    /**
     * The most recent Location some caller stored, null before the first one, so readers must
     * check for null. The object itself is shared: a caller that changes its fields changes them
     * for every other reader too.
     */
    public static Location location;

    /**
     * Created once and never replaced in this class. StringBuilder is not synchronized and has no
     * size limit, so text appended from several threads can interleave or be lost, and the buffer
     * keeps growing until a caller clears it, for example with setLength(0).
     */
    public static StringBuilder logBuilder = new StringBuilder();

    /**
     * Null until created. As a static field it keeps its engine for the life of the process rather
     * than of one screen, so some owner has to call shutdown() once speech is no longer needed,
     * and calls made after that shutdown do not speak.
     */
    public static TextToSpeech textToSpeech;

    public static MapMarker mapMarker;

    /**
     * Null until assigned; a log call through this field before assignment throws
     * NullPointerException, so whatever sets it has to run before the first event is logged.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Two distinct SharedPreferences handles, both null until assigned. The section comments below
     * say which settings live in which store; reading a key from the wrong store returns the
     * default value the caller passes, not the stored setting, and gives no error.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences secondaryPreferences;

    /**
     * Declared with its fully qualified type name rather than an import; null until assigned, like
     * the other service handles in this class.
     */
    public static com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;


    // Package names of related apps, plus service and social links.
    // ****************** APP PACKAGES AND URLS *********************
    // The server's address: the system property "apiBaseUrl" points it at another server.
    public static String apiBaseUrl = System.getProperty("apiBaseUrl", "https://api.driverhub.example/v1/driver/");
    /**
     * Appended to endpoint names when URLs are built, as in notificationsUrl below. It has to stay
     * declared above every field whose initializer uses it: static initializers run in text order,
     * and a use above the declaration is either rejected by the compiler or, through a qualified
     * name, reads null and puts the text null into the URL.
     */
    public static String phpExtension = ".php";
    /**
     * Application ids of other apps on the device; each must match that app's id exactly,
     * character for character, or a lookup or launch for the package finds nothing.
     */
    public static String mapsPackage = "com.google.android.apps.maps";
    public static String wazePackage = "com.waze";
    /**
     * Unlike the dotted package names around it, this holds a short numeric string;
     * secondaryAppCode on the next line has the same form, so code treating every field in this
     * group as a package name would get no match for these two.
     */
    public static String driverAppPackage = "1006";
    public static String secondaryAppCode = "1005";
    public static String didiDriverPackage = "com.didiglobal.driver";
    public static String didiDriverAuPackage = "com.didiglobal.driver.au";
    public static String triplogPackage = "com.bizlog.triplog";
    public static String mileIqPackage = "com.mobiledatalabs.mileiq";
    public static String qbsePackage = "com.intuit.qbse";
    public static String everlancePackage = "com.everlance";
    public static String gridwisePackage = "com.gridwise.app";
    public static String stridePackage = "com.stridehealth.drive";

    /**
     * The channel and social entries here are complete web URLs with a scheme, while hurdlrHost
     * below is a bare host name and instashopperUrl uses a custom app scheme, so code building a
     * Uri from these fields cannot treat all three kinds alike.
     */
    public static String youtubeChannelUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
    public static String youtubePackage = "com.google.android.youtube";
    public static String twitterUrl = "https://twitter.com/example_dev";
    public static String facebookGroupUrl = "https://www.facebook.com/groups/example-group/";
    public static String hurdlrHost = "app.hurdlr.com";

    public static String doordashDriverPackage = "com.doordash.driverapp";
    public static String grubhubDriverPackage = "com.grubhub.driver";
    public static String justEatCourierPackage = "com.justeat.courier.uk";
    public static String instashopperUrl = "instashopper://lfw";
    public static String instacartShopperPackage = "com.instacart.shopper";
    public static String delcoCourierPackage = "com.delco.courier";

    public static String consumerPackage = "ai.beans.consumer";
    public static String pandoraPackage = "com.pandora.android";
    public static String spotifyPackage = "com.spotify.music";
    public static String lyftDriverPackage = "com.lyft.android.driver";
    public static String lyftDriverBetaPackage = "com.lyft.android.driver.beta";
    public static String uberDriverPackage = "com.ubercab.driver";
    public static String zoomyDriverPackage = "nz.co.zoomy.driver";
    public static String olaDriverPackage = "com.olacabs.oladriver";
    /**
     * pegasusPlayStoreUrl on the next line repeats this same package id inside its query string as
     * a separate literal; changing one leaves the other pointing at the old id.
     */
    public static String pegasusDriverPackage = "com.example.driverapp";
    public static String pegasusPlayStoreUrl = "https://play.google.com/store/apps/details?id=com.example.driverapp";
    public static String muverDriverPackage = "taxi.muver.driver";
    public static String mystroPackage = "partners.driver.mystro";
    public static String dashUtilityPackage = "com.mt.dashutility";
    public static String gbandroidPackage = "gbis.gbandroid";
    public static String logmatePackage = "nz.co.logmate.app";



    // ***********************************************************

    public static boolean flag147 = false;
    public static double amount157 = 0.0;
    public static boolean flag148 = false;
    public static boolean flag149 = false;
    public static boolean flag150 = false;
    /**
     * flag151 to flag163 start true as one unbroken run, while most of the flags around them in
     * this stretch start false; an explicit = false on a boolean has the same effect as writing no
     * initializer.
     */
    public static boolean flag151 = true;
    public static boolean flag152 = true;
    public static boolean flag153 = true;
    public static boolean flag154 = true;
    public static boolean flag155 = true;
    public static boolean flag156 = true;
    public static boolean flag157 = true;
    public static boolean flag158 = true;
    public static boolean flag159 = true;
    public static boolean flag160 = true;
    public static boolean flag161 = true;
    public static boolean flag162 = true;
    public static boolean flag163 = true;
    public static boolean flag164 = false;
    public static boolean flag165 = true;
    public static boolean flag166 = true;
    public static boolean flag167 = false;
    public static boolean flag168 = false;
    public static boolean flag169 = false;
    public static boolean flag170 = false;
    public static boolean flag171 = true;
    public static boolean flag172 = true;
    public static boolean flag173 = false;
    public static boolean flag174 = false;
    public static boolean flag175 = false;
    public static int count69 = 0;
    public static int count70 = 0;
    public static int count71 = 0;
    public static boolean flag176 = false;
    public static boolean flag177 = false;
    public static boolean flag178 = false;
    public static boolean flag179 = true;
    public static boolean flag180 = false;
    public static boolean flag181 = false;
    public static String text32 = "";
    public static String statusText2 = "NO_STATUS";
    public static boolean flag182 = false;
    public static boolean flag183 = true;
    public static boolean flag184 = true;
    public static boolean flag185 = false;
    public static boolean flag186 = false;
    public static boolean flag187 = false;
    public static boolean flag188 = false;
    /**
     * From here to switchState23 the fields repeat a block shape: one zero amount, then two
     * sub-groups each made of a few counts mixing 0, 45 and 1 followed by nine amounts (50.0, 0,
     * 0, 60.0, 60.0, 1.0, 1.0, 0, 0), then an ON switchState and the false flags that open the
     * next block. The counts differ slightly between blocks, so match fields by name, never by
     * position from a block's start.
     */
    public static double amount158 = 0.0;
    public static int count72 = 0;
    public static int count73 = 45;
    public static int count74 = 1;
    public static int count75 = 0;
    public static double amount159 = 50.0;
    public static double amount160 = 0.0;
    public static double amount161 = 0.0;
    public static double amount162 = 60.0;
    public static double amount163 = 60.0;
    public static double amount164 = 1.0;
    public static double amount165 = 1.0;
    public static double amount166 = 0.0;
    public static double amount167 = 0.0;
    public static int count76 = 0;
    public static int count77 = 45;
    public static int count78 = 0;
    public static int count79 = 1;
    public static double amount168 = 50.0;
    public static double amount169 = 0.0;
    public static double amount170 = 0.0;
    public static double amount171 = 60.0;
    public static double amount172 = 60.0;
    public static double amount173 = 1.0;
    public static double amount174 = 1.0;
    public static double amount175 = 0.0;
    public static double amount176 = 0.0;
    /**
     * First of fifteen switchState fields, switchState9 to switchState23, that start ON, each
     * closing one block of the repeated shape; they differ from switchState1 to switchState8 near
     * the top, which start OFF.
     */
    public static String switchState9 = "ON";
    public static boolean flag189 = false;
    public static boolean flag190 = false;
    public static boolean flag191 = false;
    public static double amount177 = 0.0;
    public static int count80 = 0;
    public static int count81 = 0;
    public static int count82 = 45;
    public static int count83 = 1;
    public static double amount178 = 50.0;
    public static double amount179 = 0.0;
    public static double amount180 = 0.0;
    public static double amount181 = 60.0;
    public static double amount182 = 60.0;
    public static double amount183 = 1.0;
    public static double amount184 = 1.0;
    public static double amount185 = 0.0;
    public static double amount186 = 0.0;
    public static int count84 = 0;
    public static int count85 = 0;
    public static int count86 = 45;
    public static int count87 = 1;
    public static double amount187 = 50.0;
    public static double amount188 = 0.0;
    public static double amount189 = 0.0;
    public static double amount190 = 60.0;
    public static double amount191 = 60.0;
    public static double amount192 = 1.0;
    public static double amount193 = 1.0;
    public static double amount194 = 0.0;
    public static double amount195 = 0.0;
    public static String switchState10 = "ON";
    public static boolean flag192 = false;
    public static boolean flag193 = false;
    public static boolean flag194 = false;
    public static double amount196 = 0.0;
    public static int count88 = 0;
    public static int count89 = 0;
    public static int count90 = 45;
    public static int count91 = 1;
    public static double amount197 = 50.0;
    public static double amount198 = 0.0;
    public static double amount199 = 0.0;
    public static double amount200 = 60.0;
    public static double amount201 = 60.0;
    public static double amount202 = 1.0;
    public static double amount203 = 1.0;
    public static double amount204 = 0.0;
    public static double amount205 = 0.0;
    public static int count92 = 0;
    public static int count93 = 0;
    public static int count94 = 45;
    public static int count95 = 1;
    public static double amount206 = 50.0;
    public static double amount207 = 0.0;
    public static double amount208 = 0.0;
    public static double amount209 = 60.0;
    public static double amount210 = 60.0;
    public static double amount211 = 1.0;
    public static double amount212 = 1.0;
    public static double amount213 = 0.0;
    public static double amount214 = 0.0;
    public static String switchState11 = "ON";
    /**
     * Between switchState11 and the next block sits a group of another shape: seven false flags,
     * then two runs of amount 1.0, amount 0.5, count 45, one amount (45.0 in the first run, 60.0
     * in the second) and a zero amount, with a zero count between the runs.
     */
    public static boolean flag195 = false;
    public static boolean flag196 = false;
    public static boolean flag197 = false;
    public static boolean flag198 = false;
    public static boolean flag199 = false;
    public static boolean flag200 = false;
    public static boolean flag201 = false;
    public static double amount215 = 1.0;
    public static double amount216 = 0.5;
    public static int count96 = 45;
    public static double amount217 = 45.0;
    public static double amount218 = 0.0;
    public static int count97 = 0;
    public static double amount219 = 1.0;
    public static double amount220 = 0.5;
    public static int count98 = 45;
    public static double amount221 = 60.0;
    public static double amount222 = 0.0;
    public static boolean flag202 = false;
    public static boolean flag203 = false;
    public static double amount223 = 0.0;
    public static double amount224 = 0.0;
    public static double amount225 = 0.0;
    public static double amount226 = 0.0;
    public static int count99 = 45;
    public static boolean flag204 = false;
    public static boolean flag205 = false;
    public static boolean flag206 = false;
    public static double amount227 = 0.0;
    public static int count100 = 0;
    public static int count101 = 0;
    public static int count102 = 45;
    public static int count103 = 1;
    public static double amount228 = 50.0;
    public static double amount229 = 0.0;
    public static double amount230 = 0.0;
    public static double amount231 = 60.0;
    public static double amount232 = 60.0;
    public static double amount233 = 1.0;
    public static double amount234 = 1.0;
    public static double amount235 = 0.0;
    public static double amount236 = 0.0;
    public static int count104 = 0;
    public static int count105 = 0;
    public static int count106 = 45;
    public static int count107 = 1;
    public static double amount237 = 50.0;
    public static double amount238 = 0.0;
    public static double amount239 = 0.0;
    public static double amount240 = 60.0;
    public static double amount241 = 60.0;
    public static double amount242 = 1.0;
    public static double amount243 = 1.0;
    public static double amount244 = 0.0;
    public static double amount245 = 0.0;
    public static String switchState12 = "ON";
    public static boolean flag207 = false;
    public static boolean flag208 = false;
    public static boolean flag209 = false;
    public static double amount246 = 0.0;
    public static int count108 = 0;
    public static int count109 = 0;
    public static int count110 = 45;
    public static int count111 = 1;
    public static double amount247 = 50.0;
    public static double amount248 = 0.0;
    public static double amount249 = 0.0;
    public static double amount250 = 60.0;
    public static double amount251 = 60.0;
    public static double amount252 = 1.0;
    public static double amount253 = 1.0;
    public static double amount254 = 0.0;
    public static double amount255 = 0.0;
    public static int count112 = 0;
    public static int count113 = 0;
    public static int count114 = 45;
    public static int count115 = 1;
    public static double amount256 = 50.0;
    public static double amount257 = 0.0;
    public static double amount258 = 0.0;
    public static double amount259 = 60.0;
    public static double amount260 = 60.0;
    public static double amount261 = 1.0;
    public static double amount262 = 1.0;
    public static double amount263 = 0.0;
    public static double amount264 = 0.0;
    public static String switchState13 = "ON";
    public static boolean flag210 = false;
    public static boolean flag211 = false;
    public static boolean flag212 = false;
    /**
     * In this block each sub-group has a single zero count before the 45 where the blocks around
     * it have two, so every later field of the block sits one place earlier than in its
     * neighbours.
     */
    public static double amount265 = 0.0;
    public static int count116 = 0;
    public static int count117 = 45;
    public static int count118 = 1;
    public static double amount266 = 50.0;
    public static double amount267 = 0.0;
    public static double amount268 = 0.0;
    public static double amount269 = 60.0;
    public static double amount270 = 60.0;
    public static double amount271 = 1.0;
    public static double amount272 = 1.0;
    public static double amount273 = 0.0;
    public static double amount274 = 0.0;
    public static int count119 = 0;
    public static int count120 = 45;
    public static int count121 = 1;
    public static double amount275 = 50.0;
    public static double amount276 = 0.0;
    public static double amount277 = 0.0;
    public static double amount278 = 60.0;
    public static double amount279 = 60.0;
    public static double amount280 = 1.0;
    public static double amount281 = 1.0;
    public static double amount282 = 0.0;
    public static double amount283 = 0.0;
    public static String switchState14 = "ON";
    public static boolean flag213 = false;
    public static boolean flag214 = false;
    public static boolean flag215 = false;
    public static double amount284 = 0.0;
    public static int count122 = 0;
    public static int count123 = 0;
    public static int count124 = 45;
    public static int count125 = 1;
    public static double amount285 = 50.0;
    public static double amount286 = 0.0;
    public static double amount287 = 0.0;
    public static double amount288 = 60.0;
    public static double amount289 = 60.0;
    public static double amount290 = 1.0;
    public static double amount291 = 1.0;
    public static double amount292 = 0.0;
    public static double amount293 = 0.0;
    public static int count126 = 0;
    public static int count127 = 0;
    public static int count128 = 45;
    public static int count129 = 1;
    public static double amount294 = 50.0;
    public static double amount295 = 0.0;
    public static double amount296 = 0.0;
    public static double amount297 = 60.0;
    public static double amount298 = 60.0;
    public static double amount299 = 1.0;
    public static double amount300 = 1.0;
    public static double amount301 = 0.0;
    public static double amount302 = 0.0;
    public static String switchState15 = "ON";
    public static boolean flag216 = false;
    public static boolean flag217 = false;
    public static boolean flag218 = false;
    public static double amount303 = 0.0;
    public static int count130 = 0;
    public static int count131 = 0;
    public static int count132 = 45;
    public static int count133 = 1;
    public static double amount304 = 50.0;
    public static double amount305 = 0.0;
    public static double amount306 = 0.0;
    public static double amount307 = 60.0;
    public static double amount308 = 60.0;
    public static double amount309 = 1.0;
    public static double amount310 = 1.0;
    public static double amount311 = 0.0;
    public static double amount312 = 0.0;
    public static int count134 = 0;
    public static int count135 = 0;
    public static int count136 = 45;
    public static int count137 = 1;
    public static double amount313 = 50.0;
    public static double amount314 = 0.0;
    public static double amount315 = 0.0;
    public static double amount316 = 60.0;
    public static double amount317 = 60.0;
    public static double amount318 = 1.0;
    public static double amount319 = 1.0;
    public static double amount320 = 0.0;
    public static double amount321 = 0.0;
    public static String switchState16 = "ON";
    public static boolean flag219 = false;
    public static boolean flag220 = false;
    public static boolean flag221 = false;
    public static double amount322 = 0.0;
    public static int count138 = 0;
    public static int count139 = 0;
    public static int count140 = 45;
    public static int count141 = 1;
    public static double amount323 = 50.0;
    public static double amount324 = 0.0;
    public static double amount325 = 0.0;
    public static double amount326 = 60.0;
    public static double amount327 = 60.0;
    public static double amount328 = 1.0;
    public static double amount329 = 1.0;
    public static double amount330 = 0.0;
    public static double amount331 = 0.0;
    public static int count142 = 0;
    public static int count143 = 0;
    public static int count144 = 45;
    public static int count145 = 1;
    public static double amount332 = 50.0;
    public static double amount333 = 0.0;
    public static double amount334 = 0.0;
    public static double amount335 = 60.0;
    public static double amount336 = 60.0;
    public static double amount337 = 1.0;
    public static double amount338 = 1.0;
    public static double amount339 = 0.0;
    public static double amount340 = 0.0;
    public static String switchState17 = "ON";
    public static boolean flag222 = false;
    public static boolean flag223 = false;
    public static boolean flag224 = false;
    public static double amount341 = 0.0;
    public static int count146 = 0;
    public static int count147 = 0;
    public static int count148 = 45;
    public static int count149 = 1;
    public static double amount342 = 50.0;
    public static double amount343 = 0.0;
    public static double amount344 = 0.0;
    public static double amount345 = 60.0;
    public static double amount346 = 60.0;
    public static double amount347 = 1.0;
    public static double amount348 = 1.0;
    public static double amount349 = 0.0;
    public static double amount350 = 0.0;
    public static int count150 = 0;
    public static int count151 = 0;
    public static int count152 = 45;
    public static int count153 = 1;
    public static double amount351 = 50.0;
    public static double amount352 = 0.0;
    public static double amount353 = 0.0;
    public static double amount354 = 60.0;
    public static double amount355 = 60.0;
    public static double amount356 = 1.0;
    public static double amount357 = 1.0;
    public static double amount358 = 0.0;
    public static double amount359 = 0.0;
    public static String switchState18 = "ON";
    public static boolean flag225 = false;
    public static boolean flag226 = false;
    public static boolean flag227 = false;
    public static double amount360 = 0.0;
    public static int count154 = 0;
    public static int count155 = 0;
    public static int count156 = 45;
    public static int count157 = 1;
    public static double amount361 = 50.0;
    public static double amount362 = 0.0;
    public static double amount363 = 0.0;
    public static double amount364 = 60.0;
    public static double amount365 = 60.0;
    public static double amount366 = 1.0;
    public static double amount367 = 1.0;
    public static double amount368 = 0.0;
    public static double amount369 = 0.0;
    public static int count158 = 0;
    public static int count159 = 0;
    public static int count160 = 45;
    public static int count161 = 1;
    public static double amount370 = 50.0;
    public static double amount371 = 0.0;
    public static double amount372 = 0.0;
    public static double amount373 = 60.0;
    public static double amount374 = 60.0;
    public static double amount375 = 1.0;
    public static double amount376 = 1.0;
    public static double amount377 = 0.0;
    public static double amount378 = 0.0;
    public static String switchState19 = "ON";
    /**
     * This block opens with four false flags, flag228 to flag231, where the neighbouring blocks
     * open with three.
     */
    public static boolean flag228 = false;
    public static boolean flag229 = false;
    public static boolean flag230 = false;
    public static boolean flag231 = false;
    public static double amount379 = 0.0;
    public static int count162 = 0;
    public static int count163 = 0;
    public static int count164 = 45;
    public static int count165 = 1;
    public static double amount380 = 50.0;
    public static double amount381 = 0.0;
    public static double amount382 = 0.0;
    public static double amount383 = 60.0;
    public static double amount384 = 60.0;
    public static double amount385 = 1.0;
    public static double amount386 = 1.0;
    public static double amount387 = 0.0;
    public static double amount388 = 0.0;
    public static int count166 = 0;
    public static int count167 = 0;
    public static int count168 = 45;
    public static int count169 = 1;
    public static double amount389 = 50.0;
    public static double amount390 = 0.0;
    public static double amount391 = 0.0;
    public static double amount392 = 60.0;
    public static double amount393 = 60.0;
    public static double amount394 = 1.0;
    public static double amount395 = 1.0;
    public static double amount396 = 0.0;
    public static double amount397 = 0.0;
    public static String switchState20 = "ON";
    public static boolean flag232 = false;
    public static boolean flag233 = false;
    public static boolean flag234 = false;
    public static double amount398 = 0.0;
    public static int count170 = 0;
    public static int count171 = 0;
    public static int count172 = 45;
    public static int count173 = 1;
    public static double amount399 = 50.0;
    public static double amount400 = 0.0;
    public static double amount401 = 0.0;
    public static double amount402 = 60.0;
    public static double amount403 = 60.0;
    public static double amount404 = 1.0;
    public static double amount405 = 1.0;
    public static double amount406 = 0.0;
    public static double amount407 = 0.0;
    public static int count174 = 0;
    public static int count175 = 0;
    public static int count176 = 45;
    public static int count177 = 1;
    public static double amount408 = 50.0;
    public static double amount409 = 0.0;
    public static double amount410 = 0.0;
    public static double amount411 = 60.0;
    public static double amount412 = 60.0;
    public static double amount413 = 1.0;
    public static double amount414 = 1.0;
    public static double amount415 = 0.0;
    public static double amount416 = 0.0;
    public static String switchState21 = "ON";
    public static boolean flag235 = false;
    public static boolean flag236 = false;
    public static boolean flag237 = false;
    public static double amount417 = 0.0;
    public static int count178 = 0;
    public static int count179 = 0;
    public static int count180 = 45;
    public static int count181 = 1;
    public static double amount418 = 50.0;
    public static double amount419 = 0.0;
    public static double amount420 = 0.0;
    public static double amount421 = 60.0;
    public static double amount422 = 60.0;
    public static double amount423 = 1.0;
    public static double amount424 = 1.0;
    public static double amount425 = 0.0;
    public static double amount426 = 0.0;
    public static int count182 = 0;
    public static int count183 = 0;
    public static int count184 = 45;
    public static int count185 = 1;
    public static double amount427 = 50.0;
    public static double amount428 = 0.0;
    public static double amount429 = 0.0;
    public static double amount430 = 60.0;
    public static double amount431 = 60.0;
    public static double amount432 = 1.0;
    public static double amount433 = 1.0;
    public static double amount434 = 0.0;
    public static double amount435 = 0.0;
    public static String switchState22 = "ON";
    public static boolean flag238 = false;
    public static boolean flag239 = false;
    public static boolean flag240 = false;
    public static double amount436 = 0.0;
    public static int count186 = 0;
    public static int count187 = 0;
    public static int count188 = 45;
    public static int count189 = 1;
    public static double amount437 = 50.0;
    public static double amount438 = 0.0;
    public static double amount439 = 0.0;
    public static double amount440 = 60.0;
    public static double amount441 = 60.0;
    public static double amount442 = 1.0;
    public static double amount443 = 1.0;
    public static double amount444 = 0.0;
    public static double amount445 = 0.0;
    public static int count190 = 0;
    public static int count191 = 0;
    public static int count192 = 45;
    public static int count193 = 1;
    public static double amount446 = 50.0;
    public static double amount447 = 0.0;
    public static double amount448 = 0.0;
    public static double amount449 = 60.0;
    public static double amount450 = 60.0;
    public static double amount451 = 1.0;
    public static double amount452 = 1.0;
    public static double amount453 = 0.0;
    public static double amount454 = 0.0;
    public static String switchState23 = "ON";
    public static double amount455 = 0.0;
    public static String statusText3 = "NO_STATUS";
    public static int count194 = 0;
    public static boolean flag241 = false;
    public static boolean flag242 = false;
    public static boolean flag243 = false;
    public static boolean flag244 = false;
    public static boolean flag245 = false;
    public static boolean flag246 = false;
    public static boolean flag247 = false;
    public static int count195 = 45;
    public static boolean flag248 = false;
    public static int count196 = 0;
    public static double amount456 = 0.0;
    public static boolean flag249 = true;
    public static boolean flag250 = false;
    public static boolean flag251 = false;
    public static boolean flag252 = false;
    public static boolean flag253 = false;
    public static boolean flag254 = false;
    public static boolean flag255 = false;
    public static boolean flag256 = false;
    public static boolean flag257 = false;
    public static boolean flag258 = true;
    public static boolean flag259 = false;
    public static boolean flag260 = false;
    public static boolean flag261 = false;
    public static boolean flag262 = false;
    public static boolean flag263 = false;
    /**
     * Rates held as text with two decimals: 8.00, 7.00, 2.00 and 1.00 here, then 25.00 for both
     * rateText5 and rateText6. Any arithmetic on them needs parsing first, and Double.parseDouble
     * throws NumberFormatException on text that is not a number.
     */
    public static String rateText1 = "8.00";
    public static String rateText2 = "7.00";
    public static String rateText3 = "2.00";
    public static String rateText4 = "1.00";
    public static int count197 = 0;
    public static String rateText5 = "25.00";
    public static String rateText6 = "25.00";
    public static String statusText4 = "NO_STATUS";
    public static double amount457 = 0.0;
    public static double amount458 = 0.0;
    public static double amount459 = 0.0;
    public static int count198 = 0;
    public static int count199 = 0;
    public static int count200 = 0;
    public static int count201 = 0;
    public static int count202 = 45;
    public static int count203 = 45;
    public static boolean flag264 = false;
    public static boolean flag265 = false;
    public static boolean flag266 = false;
    public static boolean flag267 = false;
    public static boolean flag268 = false;
    public static boolean flag269 = false;
    public static boolean flag270 = false;
    public static boolean flag271 = false;
    public static boolean flag272 = false;
    public static boolean flag273 = false;
    public static boolean flag274 = false;
    public static boolean flag275 = true;
    public static double amount460 = 0.0;
    public static String selection10 = "NONE";
    public static String selection11 = "NONE";
    public static int count204 = 0;
    public static int count205 = 5;
    public static double amount461 = 4.5;
    public static double amount462 = 0.0;
    public static boolean flag276 = false;
    public static boolean flag277 = false;
    public static boolean flag278 = false;
    public static boolean flag279 = false;
    public static boolean flag280 = true;
    public static boolean flag281 = false;
    public static boolean flag282 = false;
    public static boolean flag283 = false;
    public static boolean flag284 = false;
    public static boolean flag285 = true;
    public static String onlineStatus2 = "OFFLINE";
    public static boolean flag286 = false;
    public static boolean flag287 = false;
    public static boolean flag288 = false;
    public static boolean flag289 = true;
    public static boolean flag290 = false;
    public static boolean flag291 = false;
    public static double amount463 = 0.0;
    public static double amount464 = 0.0;
    public static double amount465 = 0.0;
    public static double amount466 = 0.0;
    public static double amount467 = 0.0;
    public static double amount468 = 0.0;
    public static int count206 = 0;
    public static int count207 = 0;
    public static int count208 = 0;
    public static boolean flag292 = false;
    public static boolean flag293 = false;
    public static boolean flag294 = false;
    public static boolean flag295 = false;
    public static boolean flag296 = false;
    public static boolean flag297 = false;
    public static boolean flag298 = false;
    public static boolean flag299 = false;
    public static boolean flag300 = false;
    public static String onlineStatus3 = "OFFLINE";
    public static String onlineStatus4 = "OFFLINE";
    public static String onlineStatus5 = "OFFLINE";
    public static String onlineStatus6 = "OFFLINE";
    public static String onlineStatus7 = "OFFLINE";
    public static String onlineStatus8 = "OFFLINE";
    public static String text33 = "";
    public static String text34 = "";

    /**
     * The preferences file name as text. SharedPreferences stores are keyed by name, so opening
     * one with any other string gives a different, initially empty store that holds none of the
     * saved settings.
     */
    public static String settingsPreferencesName = "maxymoSettings";

    // ****************** ACCOUNT *********************
    // Every command goes to the server's one address; the command parameter names the job.
    public static String loginUrl = apiBaseUrl;
    /**
     * Like loginUrl above, this copies apiBaseUrl's value once, during class initialization;
     * setting apiBaseUrl afterwards leaves all three account URLs on the old address. By default
     * all three hold the same string, so the command sent with each request, not the URL, tells
     * them apart.
     */
    public static String registerUrl = apiBaseUrl;
    public static String validationEndpoint = apiBaseUrl;

    /**
     * Account fields start empty, except the email and password fields, which start with the
     * no_email and no_pass markers; a check for a stored login has to compare with those markers,
     * since isEmpty() is false on them.
     */
    public static String deviceId = "";
    public static String userId = "";
    public static String userName = "";
    public static String userEmail = "no_email";
    public static String userPassword = "no_pass";
    public static String country = "";
    public static String language = "";
    /**
     * Plain in-memory state: after a process restart these read false until something sets them
     * again, whatever the server or the preferences stores hold.
     */
    public static boolean isLoggedIn = false;
    public static boolean loggedInAnotherDevice = false;
    public static boolean rememberLogin = false;
    public static boolean appResumed = false;
    /**
     * A count that starts at 0 on every start of the process; nothing in this class restores it,
     * so any limit based on it applies per process, not per device.
     */
    public static int codeRequestCount = 0;

    // ****************** SUBSCRIPTION AND PAYMENTS *********************
    // "install" (no trial yet), "trial", "monthly", "yearly" or "life": the server's, loaded by loadSettings.
    public static String accountStatus = "install";
    // This install's push messaging token, sent with the subscription commands.
    public static String firebaseToken = "";

    // ****************** OVERLAYS, GPS TRACKING AND APP SWITCHING *********************
    // Notification channel of the tracking services; its id is also the notification id.
    public static String notificationChannelId = "1001";
    /**
     * Plain flag starting false; a service on another thread that writes it gives no guarantee
     * that a reader on the main thread sees the new value at once, since the field is not
     * volatile.
     */
    public static boolean gpsIsOnline = false;
    /**
     * Two separate lists created empty at class load, so points added to routePoints never appear
     * in rideRoutePoints. ArrayList is unsynchronized, so a location callback adding points while
     * a map draws them needs a shared lock or a copy of the list.
     */
    public static ArrayList<LatLng> routePoints = new ArrayList<>();
    public static ArrayList<LatLng> rideRoutePoints = new ArrayList<>();
    /**
     * Integers, so a speed computed as a double has to be cast to fit here and the cast truncates:
     * 37.9 becomes 37. An int average such as tempSpeeds / speedCount also truncates, and with
     * speedCount still 0 integer division throws ArithmeticException.
     */
    public static int topSpeed = 0;
    public static int speedCount = 0;
    public static int tempSpeeds = 0;

    // Driver platforms: app state for AppNavigator ("START", "STOP", "ON_RIDE", "WAITING",
    // "OFFLINE", ...), shown and tracked, and launch bookkeeping.
    public static boolean uberRideActive = false, lyftRideActive = false, grubhubRideActive = false,
            didiRideActive = false, olaRideActive = false, zoomyRideActive = false;
    /**
     * Per-platform states as text. Every one starts as OFFLINE except pegasusState, which starts
     * empty, so a check that tests only for OFFLINE reads that platform as being in some other
     * state.
     */
    public static String uberState = "OFFLINE", lyftState = "OFFLINE", grubhubState = "OFFLINE",
            instacartState = "OFFLINE", didiState = "OFFLINE", olaState = "OFFLINE", zoomyState = "OFFLINE",
            doordashState = "OFFLINE", justEatState = "OFFLINE", pegasusState = "";
    /**
     * Each name in these comma lists carries its own = false, because Java applies an initializer
     * only to the variable it is written beside; a name added without one still starts false, as
     * boolean statics default to false.
     */
    public static boolean uberPending = false, lyftPending = false, grubhubPending = false,
            didiPending = false, olaPending = false, zoomyPending = false;
    /**
     * Seven names here against six in the RideActive and Pending lists above: pegasusFlag has no
     * matching Pending or RideActive field, and the ten State strings add instacart, doordash and
     * justEat, so code walking platforms through these lists cannot assume one shared set of
     * names.
     */
    public static boolean uberFlag = false, lyftFlag = false, grubhubFlag = false, didiFlag = false,
            olaFlag = false, zoomyFlag = false, pegasusFlag = false;
    public static boolean uberActive = false, lyftBetaActive = false, olaActive = false, didiActive = false;
    public static String lyftBetaMode = "";
    /**
     * Starts as NONE, not OFFLINE like the per-platform states above, so a reader treating both
     * kinds of state the same way has to handle both markers.
     */
    public static String currentAppState = "NONE";
    /**
     * Launch bookkeeping switches, all false at start; they are independent booleans, so nothing
     * here prevents launchBlocked and launchScheduled from being true at the same time.
     */
    public static boolean rideSessionActive = false, launchBlocked = false, launchScheduled = false,
            launchReplace = false, navigationPaused = false;

    public static boolean showUnlockHint = true;
    public static boolean playbackPaused = false;

    public static boolean actionTaken = false;
    public static boolean debugEnabled = false;
    public static String activeOverlayStore = "";
    public static String currentRiderName = "";
    /**
     * Per-type minimums per hour, per mile and for rating, all 0. The groups are not uniform: the
     * VIP group has uberVipHourGate where the others have MinPerHour, and the Eats and Green
     * groups have no rating field, so code looping over types cannot assume three identically
     * named fields per type.
     */
    public static double uberEatsMinPerHour = 0, uberEatsMinPerMile = 0, uberXMinPerHour = 0,
            uberXMinPerMile = 0, uberXMinRating = 0, uberXlMinPerHour = 0, uberXlMinPerMile = 0,
            uberXlMinRating = 0, uberComfortMinPerHour = 0, uberComfortMinPerMile = 0,
            uberComfortMinRating = 0, uberGoMinPerHour = 0, uberGoMinPerMile = 0, uberGoMinRating = 0,
            uberAssistMinPerHour = 0, uberAssistMinPerMile = 0, uberAssistMinRating = 0,
            uberGreenMinPerHour = 0, uberGreenMinPerMile = 0, uberBlackMinPerHour = 0, uberBlackMinPerMile = 0,
            uberBlackMinRating = 0, uberLuxMinPerHour = 0, uberLuxMinPerMile = 0, uberLuxMinRating = 0,
            uberPoolMinPerHour = 0, uberPoolMinPerMile = 0, uberPoolMinRating = 0, uberPetMinPerHour = 0,
            uberPetMinPerMile = 0, uberPetMinRating = 0, uberSelectMinPerHour = 0, uberSelectMinPerMile = 0,
            uberSelectMinRating = 0, uberSuvMinPerHour = 0, uberSuvMinPerMile = 0, uberSuvMinRating = 0,
            uberPremierMinPerHour = 0, uberPremierMinPerMile = 0, uberPremierMinRating = 0,
            uberVipHourGate = 0, uberVipMinPerMile = 0, uberVipMinRating = 0;
    /**
     * These two minimums are text, "0", while the minimums on the next line are doubles. Comparing
     * a text minimum with an offer amount needs parsing first; comparing numbers as strings orders
     * "10" before "9".
     */
    public static String grubhubMinOffer = "0", grubhubMinPerMile = "0";
    public static double instacartMinPerHour = 0, instacartMinPerMile = 0, instacartMinOffer = 0, didiMinRating = 0;

    // ****************** PLATFORM FILTERS AND ZONES *********************
    public static boolean lyftBringToScreen = false;
    /**
     * Display and behaviour switches for this platform, all off by default.
     * lyftAcceptMultipleStops and lyftDeclineMultipleStops are separate booleans, so nothing in
     * this class stops both being true at once.
     */
    public static boolean lyftLastRideMode = false;
    public static boolean lyftKeepOnline = false;
    public static boolean lyftShowOverlay = false;
    public static boolean lyftShowPerMileOverlay = false;
    public static boolean lyftClearBlockers = false;
    public static boolean lyftAcceptMultipleStops = false;
    public static boolean lyftDeclineMultipleStops = false;
    // "" (none), "google" or "waze".
    public static String lyftNavApp = "";
    // A notice shown on the Lyft screen; nothing sets it, so it stays off.
    public static boolean lyftNoticeEnabled = false;
    public static String lyftNoticeText = "";
    // Which vehicle rows LyftFilters shows; set on LyftServices.
    public static boolean lyftStandardAvailable = true;
    /**
     * Eight availability flags, one per vehicle type that has a filter block below, with the
     * Standard flag pairing with the block whose names carry no type after the lyft prefix; all
     * start true.
     */
    public static boolean lyftXlAvailable = true;
    public static boolean lyftComfortAvailable = true;
    public static boolean lyftLuxAvailable = true;
    public static boolean lyftLuxBlackAvailable = true;
    public static boolean lyftLuxBlackXlAvailable = true;
    public static boolean lyftGreenAvailable = true;
    public static boolean lyftPreferredAvailable = true;
    // The filters of each vehicle type: lyft + type + setting, under the key prefix + suffix that
    // LyftFilters writes ("LYFT", "LYFT_XL", ...). AutoOfferHandler reads the same fields.
    public static boolean lyftEnabled = false;
    /**
     * The block starting at lyftEnabled sets the shape every vehicle type repeats: three switches,
     * the long-trips text, an accept set of three int times and eight double limits, an
     * AutoDecline-prefixed copy of those eleven, and a decline override amount, 27 fields in all.
     * All limits start at 0 and the long-trips text at ON.
     */
    public static boolean lyftAutoAcceptEnabled = false;
    public static boolean lyftAutoDeclineEnabled = false;
    /**
     * Long-trips setting as text, starting ON in all eight types; compared as text, so a reader
     * must match the exact word and case rather than parse a boolean.
     */
    public static String lyftLongTrips = "ON";
    /**
     * Pickup, travel and allowed times are ints, so a limit such as 7.5 cannot be held and an
     * assignment from a double must cast and truncate; the distance, money and rating limits are
     * doubles and keep fractions.
     */
    public static int lyftPickupTime = 0;
    public static int lyftMinTravelTime = 0;
    public static int lyftMaxTimeAllowed = 0;
    public static double lyftUpfrontEarnings = 0.0;
    public static double lyftMinPerHour = 0.0;
    public static double lyftMinPerMile = 0.0;
    public static double lyftMinRating = 0.0;
    public static double lyftMinSurgeAmount = 0.0;
    public static double lyftMaxDistanceToPickup = 0.0;
    public static double lyftMaxDistanceToDropOff = 0.0;
    public static double lyftMaxDistanceAllowed = 0.0;
    public static int lyftAutoDeclinePickupTime = 0;
    public static int lyftAutoDeclineMinTravelTime = 0;
    public static int lyftAutoDeclineMaxTimeAllowed = 0;
    public static double lyftAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftAutoDeclineMinPerHour = 0.0;
    public static double lyftAutoDeclineMinPerMile = 0.0;
    public static double lyftAutoDeclineMinRating = 0.0;
    public static double lyftAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftDeclineOverrideAmount = 0.0;
    /**
     * Start of the XL block: the same 27 names as the base block with Xl after the lyft prefix and
     * the same defaults; Comfort, Lux, LuxBlack, LuxBlackXl, Green and Preferred repeat this
     * further down.
     */
    public static boolean lyftXlEnabled = false;
    public static boolean lyftXlAutoAcceptEnabled = false;
    public static boolean lyftXlAutoDeclineEnabled = false;
    public static String lyftXlLongTrips = "ON";
    public static int lyftXlPickupTime = 0;
    public static int lyftXlMinTravelTime = 0;
    public static int lyftXlMaxTimeAllowed = 0;
    public static double lyftXlUpfrontEarnings = 0.0;
    public static double lyftXlMinPerHour = 0.0;
    public static double lyftXlMinPerMile = 0.0;
    public static double lyftXlMinRating = 0.0;
    public static double lyftXlMinSurgeAmount = 0.0;
    public static double lyftXlMaxDistanceToPickup = 0.0;
    public static double lyftXlMaxDistanceToDropOff = 0.0;
    public static double lyftXlMaxDistanceAllowed = 0.0;
    public static int lyftXlAutoDeclinePickupTime = 0;
    public static int lyftXlAutoDeclineMinTravelTime = 0;
    public static int lyftXlAutoDeclineMaxTimeAllowed = 0;
    public static double lyftXlAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftXlAutoDeclineMinPerHour = 0.0;
    public static double lyftXlAutoDeclineMinPerMile = 0.0;
    public static double lyftXlAutoDeclineMinRating = 0.0;
    public static double lyftXlAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftXlAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftXlAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftXlAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftXlDeclineOverrideAmount = 0.0;
    public static boolean lyftComfortEnabled = false;
    public static boolean lyftComfortAutoAcceptEnabled = false;
    public static boolean lyftComfortAutoDeclineEnabled = false;
    public static String lyftComfortLongTrips = "ON";
    public static int lyftComfortPickupTime = 0;
    public static int lyftComfortMinTravelTime = 0;
    public static int lyftComfortMaxTimeAllowed = 0;
    public static double lyftComfortUpfrontEarnings = 0.0;
    public static double lyftComfortMinPerHour = 0.0;
    public static double lyftComfortMinPerMile = 0.0;
    public static double lyftComfortMinRating = 0.0;
    public static double lyftComfortMinSurgeAmount = 0.0;
    public static double lyftComfortMaxDistanceToPickup = 0.0;
    public static double lyftComfortMaxDistanceToDropOff = 0.0;
    public static double lyftComfortMaxDistanceAllowed = 0.0;
    public static int lyftComfortAutoDeclinePickupTime = 0;
    public static int lyftComfortAutoDeclineMinTravelTime = 0;
    public static int lyftComfortAutoDeclineMaxTimeAllowed = 0;
    public static double lyftComfortAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftComfortAutoDeclineMinPerHour = 0.0;
    public static double lyftComfortAutoDeclineMinPerMile = 0.0;
    public static double lyftComfortAutoDeclineMinRating = 0.0;
    public static double lyftComfortAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftComfortAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftComfortAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftComfortAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftComfortDeclineOverrideAmount = 0.0;
    public static boolean lyftLuxEnabled = false;
    public static boolean lyftLuxAutoAcceptEnabled = false;
    public static boolean lyftLuxAutoDeclineEnabled = false;
    public static String lyftLuxLongTrips = "ON";
    public static int lyftLuxPickupTime = 0;
    public static int lyftLuxMinTravelTime = 0;
    public static int lyftLuxMaxTimeAllowed = 0;
    public static double lyftLuxUpfrontEarnings = 0.0;
    public static double lyftLuxMinPerHour = 0.0;
    public static double lyftLuxMinPerMile = 0.0;
    public static double lyftLuxMinRating = 0.0;
    public static double lyftLuxMinSurgeAmount = 0.0;
    public static double lyftLuxMaxDistanceToPickup = 0.0;
    public static double lyftLuxMaxDistanceToDropOff = 0.0;
    public static double lyftLuxMaxDistanceAllowed = 0.0;
    public static int lyftLuxAutoDeclinePickupTime = 0;
    public static int lyftLuxAutoDeclineMinTravelTime = 0;
    public static int lyftLuxAutoDeclineMaxTimeAllowed = 0;
    public static double lyftLuxAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftLuxAutoDeclineMinPerHour = 0.0;
    public static double lyftLuxAutoDeclineMinPerMile = 0.0;
    public static double lyftLuxAutoDeclineMinRating = 0.0;
    public static double lyftLuxAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftLuxAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftLuxAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftLuxAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftLuxDeclineOverrideAmount = 0.0;
    public static boolean lyftLuxBlackEnabled = false;
    public static boolean lyftLuxBlackAutoAcceptEnabled = false;
    public static boolean lyftLuxBlackAutoDeclineEnabled = false;
    public static String lyftLuxBlackLongTrips = "ON";
    public static int lyftLuxBlackPickupTime = 0;
    public static int lyftLuxBlackMinTravelTime = 0;
    public static int lyftLuxBlackMaxTimeAllowed = 0;
    public static double lyftLuxBlackUpfrontEarnings = 0.0;
    public static double lyftLuxBlackMinPerHour = 0.0;
    public static double lyftLuxBlackMinPerMile = 0.0;
    public static double lyftLuxBlackMinRating = 0.0;
    public static double lyftLuxBlackMinSurgeAmount = 0.0;
    public static double lyftLuxBlackMaxDistanceToPickup = 0.0;
    public static double lyftLuxBlackMaxDistanceToDropOff = 0.0;
    public static double lyftLuxBlackMaxDistanceAllowed = 0.0;
    public static int lyftLuxBlackAutoDeclinePickupTime = 0;
    public static int lyftLuxBlackAutoDeclineMinTravelTime = 0;
    public static int lyftLuxBlackAutoDeclineMaxTimeAllowed = 0;
    public static double lyftLuxBlackAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftLuxBlackAutoDeclineMinPerHour = 0.0;
    public static double lyftLuxBlackAutoDeclineMinPerMile = 0.0;
    public static double lyftLuxBlackAutoDeclineMinRating = 0.0;
    public static double lyftLuxBlackAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftLuxBlackAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftLuxBlackAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftLuxBlackAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftLuxBlackDeclineOverrideAmount = 0.0;
    /**
     * LuxBlack and LuxBlackXl share a prefix, so a search or rename on lyftLuxBlack also hits
     * every lyftLuxBlackXl field, and one on lyftLux hits all three Lux-prefixed blocks.
     */
    public static boolean lyftLuxBlackXlEnabled = false;
    public static boolean lyftLuxBlackXlAutoAcceptEnabled = false;
    public static boolean lyftLuxBlackXlAutoDeclineEnabled = false;
    public static String lyftLuxBlackXlLongTrips = "ON";
    public static int lyftLuxBlackXlPickupTime = 0;
    public static int lyftLuxBlackXlMinTravelTime = 0;
    public static int lyftLuxBlackXlMaxTimeAllowed = 0;
    public static double lyftLuxBlackXlUpfrontEarnings = 0.0;
    public static double lyftLuxBlackXlMinPerHour = 0.0;
    public static double lyftLuxBlackXlMinPerMile = 0.0;
    public static double lyftLuxBlackXlMinRating = 0.0;
    public static double lyftLuxBlackXlMinSurgeAmount = 0.0;
    public static double lyftLuxBlackXlMaxDistanceToPickup = 0.0;
    public static double lyftLuxBlackXlMaxDistanceToDropOff = 0.0;
    public static double lyftLuxBlackXlMaxDistanceAllowed = 0.0;
    public static int lyftLuxBlackXlAutoDeclinePickupTime = 0;
    public static int lyftLuxBlackXlAutoDeclineMinTravelTime = 0;
    public static int lyftLuxBlackXlAutoDeclineMaxTimeAllowed = 0;
    public static double lyftLuxBlackXlAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftLuxBlackXlAutoDeclineMinPerHour = 0.0;
    public static double lyftLuxBlackXlAutoDeclineMinPerMile = 0.0;
    public static double lyftLuxBlackXlAutoDeclineMinRating = 0.0;
    public static double lyftLuxBlackXlAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftLuxBlackXlAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftLuxBlackXlAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftLuxBlackXlAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftLuxBlackXlDeclineOverrideAmount = 0.0;
    public static boolean lyftGreenEnabled = false;
    public static boolean lyftGreenAutoAcceptEnabled = false;
    public static boolean lyftGreenAutoDeclineEnabled = false;
    public static String lyftGreenLongTrips = "ON";
    public static int lyftGreenPickupTime = 0;
    public static int lyftGreenMinTravelTime = 0;
    public static int lyftGreenMaxTimeAllowed = 0;
    public static double lyftGreenUpfrontEarnings = 0.0;
    public static double lyftGreenMinPerHour = 0.0;
    public static double lyftGreenMinPerMile = 0.0;
    public static double lyftGreenMinRating = 0.0;
    public static double lyftGreenMinSurgeAmount = 0.0;
    public static double lyftGreenMaxDistanceToPickup = 0.0;
    public static double lyftGreenMaxDistanceToDropOff = 0.0;
    public static double lyftGreenMaxDistanceAllowed = 0.0;
    public static int lyftGreenAutoDeclinePickupTime = 0;
    public static int lyftGreenAutoDeclineMinTravelTime = 0;
    public static int lyftGreenAutoDeclineMaxTimeAllowed = 0;
    public static double lyftGreenAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftGreenAutoDeclineMinPerHour = 0.0;
    public static double lyftGreenAutoDeclineMinPerMile = 0.0;
    public static double lyftGreenAutoDeclineMinRating = 0.0;
    public static double lyftGreenAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftGreenAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftGreenAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftGreenAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftGreenDeclineOverrideAmount = 0.0;
    public static boolean lyftPreferredEnabled = false;
    public static boolean lyftPreferredAutoAcceptEnabled = false;
    public static boolean lyftPreferredAutoDeclineEnabled = false;
    public static String lyftPreferredLongTrips = "ON";
    public static int lyftPreferredPickupTime = 0;
    public static int lyftPreferredMinTravelTime = 0;
    public static int lyftPreferredMaxTimeAllowed = 0;
    public static double lyftPreferredUpfrontEarnings = 0.0;
    public static double lyftPreferredMinPerHour = 0.0;
    public static double lyftPreferredMinPerMile = 0.0;
    public static double lyftPreferredMinRating = 0.0;
    public static double lyftPreferredMinSurgeAmount = 0.0;
    public static double lyftPreferredMaxDistanceToPickup = 0.0;
    public static double lyftPreferredMaxDistanceToDropOff = 0.0;
    public static double lyftPreferredMaxDistanceAllowed = 0.0;
    public static int lyftPreferredAutoDeclinePickupTime = 0;
    public static int lyftPreferredAutoDeclineMinTravelTime = 0;
    public static int lyftPreferredAutoDeclineMaxTimeAllowed = 0;
    public static double lyftPreferredAutoDeclineUpfrontEarnings = 0.0;
    public static double lyftPreferredAutoDeclineMinPerHour = 0.0;
    public static double lyftPreferredAutoDeclineMinPerMile = 0.0;
    public static double lyftPreferredAutoDeclineMinRating = 0.0;
    public static double lyftPreferredAutoDeclineMinSurgeAmount = 0.0;
    public static double lyftPreferredAutoDeclineMaxDistanceToPickup = 0.0;
    public static double lyftPreferredAutoDeclineMaxDistanceToDropOff = 0.0;
    public static double lyftPreferredAutoDeclineMaxDistanceAllowed = 0.0;
    public static double lyftPreferredDeclineOverrideAmount = 0.0;
    // Whether the zones drawn on GeoFenceMapRadius are offered and applied.
    public static boolean geoFenceEnabled = true;
    // The offer's pickup and drop-off point, for the zone checks.
    public static double pickupLatitude = 0.0;
    /**
     * Each coordinate defaults to 0.0, and latitude 0, longitude 0 is itself a valid point, so an
     * unfilled pickup or drop-off looks like a real place to any distance or zone test.
     */
    public static double pickupLongitude = 0.0;
    public static double dropoffLatitude = 0.0;
    public static double dropoffLongitude = 0.0;
    // Blockers of the auto rules, set while offers are read.
    public static String appState = "";
    /**
     * These blockers start false, so no auto rule is blocked until offer reading sets one. Being
     * static, a blocker set during one offer stays set for the next offer until some code resets
     * it.
     */
    public static boolean concurrentRequestSeen = false;
    public static boolean concurrentOfferSeen = false;
    public static boolean autoAcceptBlocked = false;
    public static boolean autoDeclinePaused = false;

    /**
     * General offer switches, all false at start. The per-order, per-mile and distance limits
     * below are text such as 0.00, while overrideAmount is a double, so each text limit needs
     * parsing before it can be compared with an offer.
     */
    public static boolean bringToScreen = false;
    public static boolean overlayEnabled = false;
    public static boolean autoAcceptEnabled = false;
    public static boolean autoDeclineEnabled = false;
    public static boolean oneClickDecline = false;
    public static boolean declineMultiStop = false;
    public static boolean declineOrderPay = false;
    public static boolean acceptOrderPay = false;
    public static boolean acceptShopPay = false;
    public static boolean declineShopPay = false;
    public static String autoDeclinePerOrderAmount = "0.00";
    public static String autoDeclinePerMileAmount = "0.00";
    public static String autoAcceptMaxDistance = "0.00";
    public static String autoDeclineMaxDistance = "0.00";
    public static int autoDeclineDelaySeconds = 0;
    public static double overrideAmount = 0.0;
    public static boolean subScreenOpened = false;

    // Store rules (StoreList): delay in seconds and ban override amount, for Uber and Grubhub.
    public static int blockedStoreDelay = 0;
    public static double uberBanOverrideAmount = 0.0;
    public static int ghBlockedStoreDelay = 0;
    public static double ghBanOverrideAmount = 0.0;

    /**
     * These switches start false; minTip, maxDistance and btsMinOffer that follow are doubles and
     * maxItems and maxUnits ints, all starting at 0, so an item or unit limit cannot hold a
     * fraction.
     */
    public static boolean icBringToScreen = false;
    public static boolean icAccept = false;
    public static boolean icShowOverlay = false;
    public static double minTip = 0.0;
    public static double maxDistance = 0.0;
    public static double btsMinOffer = 0.0;
    public static int maxItems = 0;
    public static int maxUnits = 0;

    /**
     * The fifteen show flags start true and the fifteen matching Enabled flags below start false.
     * The two sets are independent fields, so turning a type's show flag off leaves its Enabled
     * flag as it was, and the reverse.
     */
    public static boolean showUberGo = true;
    public static boolean showUberGreen = true;
    public static boolean showUberX = true;
    public static boolean showUberXL = true;
    public static boolean showUberLux = true;
    public static boolean showUberSuv = true;
    public static boolean showUberEats = true;
    public static boolean showUberPool = true;
    public static boolean showUberPremier = true;
    public static boolean showUberBlack = true;
    public static boolean showUberSelect = true;
    public static boolean showUberVip = true;
    public static boolean showUberAssist = true;
    public static boolean showUberComfort = true;
    public static boolean showUberPet = true;
    public static boolean uberGoEnabled = false;
    public static boolean uberGreenEnabled = false;
    public static boolean uberXEnabled = false;
    public static boolean uberXlEnabled = false;
    public static boolean uberLuxEnabled = false;
    public static boolean uberSuvEnabled = false;
    public static boolean uberEatsEnabled = false;
    public static boolean uberPoolEnabled = false;
    public static boolean uberPremierEnabled = false;
    public static boolean uberBlackEnabled = false;
    public static boolean uberSelectEnabled = false;
    public static boolean uberVipEnabled = false;
    public static boolean uberAssistEnabled = false;
    public static boolean uberComfortEnabled = false;
    public static boolean uberPetEnabled = false;


    // ****************** GENERAL SETTINGS, PROFILES AND OPTIONS *********************
    // Each setting below is loaded by Functions.loadSettings from the key its screen writes.
    // Driver services (secondaryPreferences): a service whose driver app is not installed is off.
    public static boolean uberEnabled = false;
    /**
     * Distinct from lyftEnabled in the filter block above; the two are separate switches with
     * separate defaults, so setting one never changes the other.
     */
    public static boolean lyftServiceEnabled = false;
    public static boolean grubhubEnabled = false;
    public static boolean icEnabled = false;
    public static boolean didiEnabled = false;
    public static boolean olaEnabled = false;
    public static boolean zoomyEnabled = false;
    /** Whether Instacart is offered at all; nothing turns it off yet. */
    public static boolean icAvailable = true;

    // General (primaryApp, startDelay and the controllers: secondaryPreferences; the rest: preferences)
    /** The app brought to the front by default: "" for none, or Maxymo, Doordash, Uber, Lyft, Grub, Instacart, Zoomy, Didi, Ola. */
    public static String primaryApp = "";
    public static int startDelay = 0;
    public static boolean filterOnly = false;
    public static boolean autoAirport = false;
    public static boolean trackIncome = false;
    public static boolean goBackToMaxymo = false;
    public static boolean autoTimer = false;
    public static boolean showNotifications = false;
    public static boolean dasherPauseEnabled = false;
    public static boolean dasherSwitchEnabled = false;
    public static boolean justEatsPauseEnabled = false;
    public static boolean justEatsSwitchEnabled = false;
    public static boolean inGeneralSettings = false;
    public static boolean internalNavigation = false;
    public static boolean appInForeground = false;
    /** ONLINE, PAUSED or OFFLINE. */
    public static String driverStatus = "OFFLINE";

    // Ola and Zoomy (secondaryPreferences); a surge of 0 means that filter is off.
    public static double olaSurgeAutoAccept = 0.0;
    public static double olaSurgeAutoDecline = 0.0;
    public static int olaMaxPickupTimeAutoAccept = 0;
    public static int olaMaxPickupTimeAutoDecline = 0;
    public static boolean olaAutoAcceptEnabled = false;
    public static boolean olaAutoDeclineEnabled = false;
    public static int maxZoomyTime = 45;
    public static boolean acceptZoomyRide = false;
    public static boolean zoomyAutoDecline = false;
    public static boolean zoomyAutoNav = false;
    public static boolean zoomyOpen = false;

    // Option screens (preferences)
    public static boolean rsSounds = false;
    public static boolean maxymoSounds = false;
    /** Spotify, Quickbooks, DoorDash, Google, Waze, MileIQ, TripLog, YouTube, Stride, Vezma, Sherpa, Pandora, Hurdlr, Grub, or "" for none. */
    public static String quickLaunchApp = "";
    /** The sidebar overlay is on (shown while online); it needs the draw-over-apps permission. */
    public static boolean dockingOnline = false;
    /** "vertical" or "horizontal". */
    public static String sidebarStyle = "horizontal";
    /**
     * Sidebar buttons, thirteen show flags from showGoogle to showDuh, all starting false;
     * canTrackGps below starts true. Each is its own boolean, so counting how many buttons are on
     * means checking all thirteen by name.
     */
    public static boolean showGoogle = false;
    public static boolean showWaze = false;
    public static boolean showUber = false;
    public static boolean showLyft = false;
    public static boolean showMaxymo = false;
    public static boolean showZoomy = false;
    public static boolean showDidi = false;
    public static boolean showGrub = false;
    public static boolean showOla = false;
    public static boolean showDoordash = false;
    public static boolean showCamera = false;
    public static boolean showIc = false;
    public static boolean showDuh = false;
    public static boolean canTrackGps = true;
    public static boolean showMapIcons = false;
    /** Distances in kilometres rather than miles. */
    public static boolean showKm = false;
    public static boolean showPauseButton = false;
    public static boolean screenshotMap = false;
    public static boolean pictureInPicture = false;
    /** arrow, car, carPink or default. */
    public static String markerType = "default";
    /**
     * Starts false; as a plain static it stays true after being set until some code sets it back,
     * so whoever reacts to the marker change has to clear it or the change is seen again later.
     */
    public static boolean markerChanged = false;
    public static boolean appNotify = false;
    public static boolean tripNotify = false;
    public static boolean filtersPassedNotify = false;
    public static boolean filtersFailedNotify = false;
    public static boolean activityResumed = false;
    public static boolean overlayPreviewing = false;
    public static boolean testMode = false;


    // ****************** EARNINGS *********************
    // Trips are uploaded from this day on (MM/dd/yyyy); key "lastUploadDate" in preferences.
    public static String lastUploadDate = "01/01/1970";
    // The day the driver's status was last set (MM/dd/yyyy).
    public static String lastStatusDate = "";
    // When the online timer started, in epoch milliseconds; key "StartTime" in preferences.
    public static long startTime = 0;

    // ****************** EVENTS, SUPPORT, REFERRAL AND OFFERS *********************
    // Events: when the events near AppConfig.location were last fetched (epoch ms).
    public static long lastFetchTime = 0;
    /**
     * finishRequested and refreshOnReturn start false. As static fields they outlive any one
     * screen within the process, so a flag set just before one screen closes is still set when the
     * next screen opens.
     */
    public static boolean finishRequested = false;
    public static boolean refreshOnReturn = false;
    // Support, referral, news. The referral code comes with the account (key "referralCode").
    public static String referralCode = "";
    public static boolean inForeground = false;
    /**
     * Built once from apiBaseUrl + "notifications" + phpExtension when the class loads; the
     * default base ends in a slash, so the result is notifications.php directly under that path. A
     * later change to apiBaseUrl or phpExtension does not rebuild it.
     */
    public static String notificationsUrl = apiBaseUrl + "notifications" + phpExtension;
    public static int notificationTotal = 0;
    public static boolean newNotification = false;
    public static boolean notificationsVisible = false;
    // The warning about other driver-assist accessibility services (key "appBypassed").
    public static boolean appBypassed = false;
    /**
     * Starts false alongside appBypassed; both are in-memory flags, and only appBypassed has a
     * preferences key named above, so this one returns to false on every process start.
     */
    public static boolean warningActive = false;
    // The offer screen: its state, the reject acknowledgement and the colour thresholds per type (0 = off).
    public static boolean offerAccepted = false;
    /**
     * offerAccepted and offerVisible start false, and sendRejectAck on the next line is the one
     * switch in this group that starts true.
     */
    public static boolean offerVisible = false;
    public static boolean sendRejectAck = true;
    public static boolean launchUberOnOpen = false;
    public static String supportEmail = "";
    // The price limit per offer type (0 = off); the other limits are the overlays' uber<Type>Min* family.
    public static double uberXPriceThreshold = 0, xlPriceThreshold = 0, comfortPriceThreshold = 0,
            uberGoPriceThreshold = 0, assistPriceThreshold = 0, blackPriceThreshold = 0, luxPriceThreshold = 0,
            poolPriceThreshold = 0, petPriceThreshold = 0, selectPriceThreshold = 0, suvPriceThreshold = 0,
            premierPriceThreshold = 0, eatsPriceThreshold = 0, greenPriceThreshold = 0, vipPriceThreshold = 0;
    // The route drawn on the offer's map: an OSRM-style routing service (property "routeServiceUrl").
    public static String routeServiceUrl = System.getProperty("routeServiceUrl",
            "https://router.project-osrm.org/route/v1/driving/");

}
