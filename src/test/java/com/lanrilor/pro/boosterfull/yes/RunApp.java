/*
 * Runs the app from its launcher as MainActivityTest does, but prints what a user would see and
 * renders the panel to an image instead of asserting. The overlay permission is granted first so
 * the activity takes the service branch. The recorded service intent is then created and started
 * by hand, since Robolectric does not run services itself.
 */
package com.lanrilor.pro.boosterfull.yes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The README's start: runs the app in Robolectric from its launcher, as a user taps it, and shows
 * what the user then sees. Not a test: `mvn -B -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * A JUnit test only so that Robolectric supplies the Android environment; it asserts nothing.
     */
    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The user grants the overlay permission in the phone's settings, then taps the icon.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).create();
        // Android creates and starts the service that MainActivity asked for.
        Intent started = shadowOf(app).getNextStartedService();
        Pro_equserv service = Robolectric.buildService(Pro_equserv.class, started).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " [" + notification.actions[0].title + "]");

        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        View panel = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        int[] labels = {R.id.slider_label_1, R.id.slider_label_2, R.id.slider_label_3, R.id.slider_label_4, R.id.slider_label_5};
        int[] bars = {R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4, R.id.slider_5};
        // Only bands whose label is visible exist on the phone, so hidden ones are skipped;
        // progress 50 out of 100 means level 0.
        for (int n = 0; n < 5; n++) {
            TextView label = panel.findViewById(labels[n]);
            if (label.getVisibility() == View.VISIBLE) {
                System.out.println("Band " + label.getText() + ": " + ((SeekBar) panel.findViewById(bars[n])).getProgress() + "/100");
            }
        }

        // No real window lays the panel out, so it is measured with no size limit and laid out at
        // its natural size; a zero size would make createBitmap throw.
        panel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
        // Drawing real pixels into the bitmap relies on the class's native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        // The path is relative to the working directory, under Maven the project folder, so the
        // image lands in target.
        try (OutputStream out = new FileOutputStream("target/overlay.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Panel drawn to target/overlay.png");
    }
}
