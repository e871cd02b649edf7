package com.lanrilor.pro.boosterfull.yes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Drives the service as Robolectric, its host, creates and starts it, through the panel's views. */
@RunWith(RobolectricTestRunner.class)
public class Pro_equservTest {
    private ServiceController<Pro_equserv> controller;
    private Pro_equserv service;
    private View panel;

    @Before
    public void startService() {
        controller = Robolectric.buildService(Pro_equserv.class).create().startCommand(0, 1);
        service = controller.get();
        panel = panels().get(0);
    }

    @Test
    public void closeTapRemovesPanelWhileServiceAndNotificationStay() {
        drag(panel.findViewById(R.id.close), 0, 0);

        assertTrue(panels().isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertFalse(shadowOf(service).isForegroundStopped());
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void draggingContainersOrAButtonMovesTheWindowAndIsNoTap() {
        SeekBar bass = panel.findViewById(R.id.bass_boost);
        bass.setProgress(600);
        int x = params().x, y = params().y;

        drag(panel.findViewById(R.id.layoutContainer), 30, -45);
        assertEquals(x + 30, params().x);
        assertEquals(y - 45, params().y);

        drag(panel.findViewById(R.id.reset), -25, 5);
        assertEquals(x + 5, params().x);
        assertEquals(y - 40, params().y);
        assertEquals("a drag on reset is no reset tap", 600, bass.getProgress());
    }

    @Test
    public void stopActionEndsForegroundStateAndService() throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(panels().isEmpty());
        Intent stop = new Intent("stop.eqvolumbooster.proyes");
        assertTrue(shadowOf(service.getApplication()).getReceiversForIntent(stop).isEmpty());
    }

    private List<View> panels() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) panel.getLayoutParams();
    }

    /** Down, move by (dx, dy) and up on the view: a tap where both are 0. */
    private static void drag(View view, int dx, int dy) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
