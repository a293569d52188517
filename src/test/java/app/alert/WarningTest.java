package app.alert;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarningTest {
    @Test
    public void survivesAParcelRoundTrip() {
        Warning warning = new Warning("w1", "Low fuel", Warning.Severity.HIGH);
        Parcel parcel = Parcel.obtain();
        warning.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(warning, Warning.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
