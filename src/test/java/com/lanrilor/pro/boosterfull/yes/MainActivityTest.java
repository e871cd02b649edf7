/*
 * Checks both branches of the launcher activity's start-up against Robolectric's shadows: each
 * test sets the overlay permission, creates the activity, then reads back what the activity asked
 * the application to start. Robolectric records a started service but does not run it, so the
 * first test builds the service from the recorded intent to reach the panel and notification that
 * follow.
 */
package com.lanrilor.pro.boosterfull.yes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start, from the launcher activity as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application records every intent the activity starts, for both tests to read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withOverlayPermissionStartsTheServiceThatShowsPanelAndNotification() {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).create();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Pro_equserv.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Pro_equserv service = Robolectric.buildService(Pro_equserv.class, started).create().startCommand(0, 1).get();

        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Exactly one view in the window manager, the panel.
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        // The notification's first action is the stop button.
        assertEquals(app.getString(R.string.stop), notification.actions[0].title);
    }

    @Test
    public void withoutOverlayPermissionOpensItsScreenAndStartsNoService() {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).create();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
        // Null here means the activity started no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
