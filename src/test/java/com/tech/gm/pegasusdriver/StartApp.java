/*
 * Opens one or more activities by class name, or the launcher activity when no name is given, and
 * records what each shows. start splits the screen system property on commas and calls open for
 * each name. It catches every failure so the other screens still run, then fails once at the end
 * with the count. open grants the app's requested permissions and loads stored settings before
 * building the activity. It then prints the visible texts with printTexts, which EarningsStart
 * also uses, and saves the decor view as a PNG named after the class.
 */
package com.tech.gm.pegasusdriver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (not part of the test run): opens the launcher screen, or the screens named by
 * -Dscreen=CLASS[,CLASS...], against the in-process server stand-in, prints the texts on screen and saves a
 * screenshot to target/screenshots/NAME.png. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        // Screens open as a signed-in user with a running trial sees them.
        signInWithTrial();
        int failed = 0;
        // An unset property gives the empty string, which splits into one empty name and so opens
        // the launcher screen once; "A,B" opens A, then B.
        for (String screen : System.getProperty("screen", "").split(",")) {
            try {
                open(screen.trim());
            } catch (Exception | Error e) {
                failed++;
                System.out.println("!! " + screen + " did not open: " + e);
                e.printStackTrace(System.out);
            }
        }
        if (failed > 0) {
            throw new AssertionError(failed + " screen(s) did not open");
        }
    }

    void open(String screen) throws Exception {
        // A screen opened by name finds the stored settings loaded, as the sign-in leaves them, and
        // the permissions that the app asks for granted.
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the package's manifest requests, through the shadow application.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        new com.tech.gm.pegasusdriver.utility.Functions().loadSettings(app);
        // An empty name takes the package's launcher intent; any other name must be a fully
        // qualified class name that Class.forName can load.
        final Intent intent = screen.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tech.gm.pegasusdriver")
                : new Intent().setClassName("com.tech.gm.pegasusdriver", screen);
        // asSubclass throws ClassCastException when the named class is not an Activity, and the
        // loop in start counts that as a failure.
        final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> true);
        final View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which the qualifiers in @Config fix.
        final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        final File file = new File("target/screenshots/" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so texts inside a gone or
        // invisible container are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with text is printed, including buttons and edit fields; empty
        // ones print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in their order within the group, so the output
            // follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
