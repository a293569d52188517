package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import app.state.AppConfig;

public class OnlineTimer extends Application {

    //Declare a variables
    private String tag = "RIDEHELPER_ONLINE_TIMER";
    /**
     * Each getElapsedText call overwrites these fields. The getters rely on that.
     */
    int hours = 0, minutes = 0, seconds = 0;
    public OnlineTimer instance;
    private Context context;


    //DECLARE METHODS
    public OnlineTimer(Context activity){
        context = activity;
    }


    /**
     * get the hours
     * @return hours
     */
    public int getHours() {
        // This call recomputes hours and minutes. On the first use it also records the start time.
        getElapsedText(); //Need to manually call to store startTime!!
        return hours;
    }


    /**
     * get the minutes
     * @return minutes
     */
    public int getMinutes() {
        getElapsedText(); //Need to manually call to store startTime!!
        return minutes;
    }


    public String getElapsedText() {
        //GetPreferences

        AppConfig.startTime = AppConfig.preferences.getLong("StartTime", 0);
        //If there isn't one, then store it
        if (AppConfig.startTime == 0) {
            // A stored value of 0 means no start time yet. The current time becomes the start and
            // is persisted.
            AppConfig.startTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = AppConfig.preferences.edit();
            editor.putLong("StartTime", AppConfig.startTime);
            editor.apply();

        }//END IF

        //Calculate the difference from starttime in seconds
        long difference = (System.currentTimeMillis() - AppConfig.startTime) / 1000;

        //Get the elapsed text
        seconds = (int) (difference);
        // Example: 3725 s gives 62 minutes and 1 hour. The minutes are then reduced to 2, so the
        // text is "01:02".
        minutes = seconds / 60;
        hours = minutes / 60;

        // Hours never wrap at 24. For example, 90000 s gives "25:00". %02d only sets a minimum
        // width, so 100 or more hours prints three digits.
        if (hours >= 1) {
            if (minutes > 59) {
                minutes = minutes % 60;
            }
        }

        //Build the HH:MM text
        String result = String.format(Locale.getDefault(), "%02d", hours) + ":" + String.format(Locale.getDefault(), "%02d", minutes);
        return result;//BUILD THE HOURS:MIN
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
