/*
 * Boots the app under Robolectric with native graphics against the backend replacement, printing
 * the visible texts of the first screen and saving it as a PNG. The launcher activity comes from
 * the package manager, not from a name in the code, so whatever the manifest marks as launcher is
 * what opens. Backend.start() runs first because it sets the viggle.api.url property the app's
 * request layer reads. The screen is then walked depth-first for texts and drawn into a bitmap the
 * size of its decor view.
 */
package com.cydalor.viggle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (mvn -B test -Dtest=AppStart): starts the backend replacement,
 * then the app from the manifest's launcher, prints the screen that opens and saves a screenshot of
 * it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Backend.start() returns the server's URL, which is printed so the run shows where the
        // app is pointed.
        System.out.println("Backend replacement: " + Backend.start());
        Application app = RuntimeEnvironment.getApplication();
        // The component's class name is loaded by reflection and narrowed with asSubclass, so a
        // launcher that is not an Activity fails here with ClassCastException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // visible() attaches the window, which gives the decor view a laid-out size; without it
        // the width and height below would be zero and createBitmap would throw.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(screen);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // Quality 100 has no effect for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Hidden and gone views are skipped with their whole subtree, because the visibility check
     * comes before the recursion; buttons and edit fields are TextViews too, so their labels
     * print.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
