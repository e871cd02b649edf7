/*
 * Exercises the running service through its overlay panel: each test touches or sets a view and
 * checks the audio effect or window state that follows. The equalizer lives in the static field eq
 * and the bass boost in bb, so the helpers read them directly. ShadowPhoneEqualizer answers for
 * the phone: five bands, levels from -1500 to 1500 millibels. Slider progress 0 to 100 maps
 * linearly onto that range, so 0 gives -1500, 50 gives 0 and 75 gives 750.
 */
package com.lanrilor.pro.boosterfull.yes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import shadows.ShadowPhoneEqualizer;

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
        // The first view added to the window manager; bandsThePhoneLacksAreHidden adds a second.
        panel = panels().get(0);
    }

    @Test
    public void bandSlidersAreLabelledAndSetTheirBandsLevel() {
        // From ShadowPhoneEqualizer's centre frequencies; 3600000 milliHz, that is 3600 Hz, is
        // expected as "3kHz".
        String[] labels = {"60Hz", "230Hz", "910Hz", "3kHz", "14kHz"};
        for (int n = 0; n < 5; n++) {
            assertEquals(labels[n], ((TextView) panel.findViewById(LABELS[n])).getText().toString());
            assertEquals(View.VISIBLE, panel.findViewById(SLIDERS[n]).getVisibility());
        }
        slider(0).setProgress(75);
        slider(4).setProgress(0);

        // 75 is 25 steps above the midpoint 50, at 30 millibels a step, so 750.
        assertEquals(750, equalizer().getBandLevel((short) 0));
        assertEquals(-1500, equalizer().getBandLevel((short) 4));
    }

    @Test
    public void bandsThePhoneLacksAreHidden() {
        // The finally block restores five even if creation throws, so later tests see the usual
        // phone.
        ShadowPhoneEqualizer.numberOfBands = 3;
        try {
            // Created but never started, yet the test expects its panel already attached.
            service = Robolectric.buildService(Pro_equserv.class).create().get();
        } finally {
            ShadowPhoneEqualizer.numberOfBands = 5;
        }
        // The panel from startService is still at index 0, so this service's panel is second.
        panel = panels().get(1);
        for (int n = 0; n < 5; n++) {
            // Missing bands are GONE, not just invisible, so they take no room in the panel.
            int visibility = n < 3 ? View.VISIBLE : View.GONE;
            assertEquals(visibility, panel.findViewById(SLIDERS[n]).getVisibility());
            assertEquals(visibility, panel.findViewById(LABELS[n]).getVisibility());
        }
    }

    @Test
    public void bassBoostBarSetsStrengthAndZeroTurnsItOff() {
        SeekBar bass = panel.findViewById(R.id.bass_boost);
        bass.setProgress(600);
        assertTrue(bassBoost().getEnabled());
        assertEquals(600, bassBoost().getRoundedStrength());

        bass.setProgress(0);
        // Progress 0 disables the effect rather than leaving it on at strength 0.
        assertFalse(bassBoost().getEnabled());
    }

    @Test
    public void switchShowsAndTogglesTheEqualizer() {
        SwitchCompat enabled = panel.findViewById(R.id.enabledSwitch);
        assertTrue(enabled.isChecked());
        assertTrue(equalizer().getEnabled());

        enabled.setChecked(false);
        assertFalse(equalizer().getEnabled());
        enabled.setChecked(true);
        assertTrue(equalizer().getEnabled());
    }

    /**
     * With every Equalizer constructor throwing, the service must start without one and the switch
     * must toggle without stopping it.
     */
    @Test
    @Config(shadows = ShadowMissingEqualizer.class)
    public void switchOnAPhoneWithoutEqualizerLeavesTheServiceRunning() {
        controller.destroy();
        // The static field outlives the destroyed service, so without clearing it the new start
        // would still find the equalizer from the first start.
        ReflectionHelpers.setStaticField(Pro_equserv.class, "eq", null); // as in a new process
        startService();
        assertNull(equalizer());
        SwitchCompat enabled = panel.findViewById(R.id.enabledSwitch);
        enabled.toggle();
        // Ending checked means the switch began unchecked with no equalizer, and the toggle raised
        // no exception.
        assertTrue(enabled.isChecked());
    }

    /** A phone whose global equalizer cannot be created. */
    @Implements(Equalizer.class)
    public static class ShadowMissingEqualizer {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("no equalizer");
        }
    }

    @Test
    public void resetTapFlattensBandsTurnsBassOffAndMovesControls() {
        SeekBar bass = panel.findViewById(R.id.bass_boost);
        slider(1).setProgress(90);
        slider(3).setProgress(10);
        bass.setProgress(700);

        // A drag of 0 by 0 is a tap.
        drag(panel.findViewById(R.id.reset), 0, 0);

        for (short band = 0; band < 5; band++) {
            assertEquals(0, equalizer().getBandLevel(band));
            assertEquals(50, slider(band).getProgress());
        }
        assertFalse(bassBoost().getEnabled());
        assertEquals(0, bassBoost().getRoundedStrength());
        assertEquals(0, bass.getProgress());
    }

    @Test
    public void initEQ2FlattensTheRunningServicesBandsWithoutAnInstance() {
        slider(0).setProgress(100);
        slider(2).setProgress(20);

        // Called statically with only a context; it reaches the bands through the static
        // equalizer.
        Pro_equserv.initEQ2(service.getApplicationContext());

        for (short band = 0; band < 5; band++) {
            assertEquals(0, equalizer().getBandLevel(band));
        }
    }

    @Test
    public void closeTapRemovesPanelWhileServiceAndNotificationStay() {
        drag(panel.findViewById(R.id.close), 0, 0);

        assertTrue(panels().isEmpty());
        // Closing only detaches the panel: the service keeps running in the foreground with its
        // one notification.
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
        // The drags add up: 30 - 25 = 5 across and -45 + 5 = -40 down, so a button moves the
        // window just as a container does.
        assertEquals(x + 5, params().x);
        assertEquals(y - 40, params().y);
        assertEquals("a drag on reset is no reset tap", 600, bass.getProgress());
    }

    @Test
    public void stopActionEndsForegroundStateAndService() throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.actions[0].actionIntent.send();
        // The pending intent is delivered through the main looper, which must be idled before the
        // service's state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Robolectric does not destroy a service on stopSelf, so the test does before checking
        // that the panel and the stop receiver are gone.
        controller.destroy();
        assertTrue(panels().isEmpty());
        Intent stop = new Intent("stop.eqvolumbooster.proyes");
        assertTrue(shadowOf(service.getApplication()).getReceiversForIntent(stop).isEmpty());
    }

    private static final int[] SLIDERS = {R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4, R.id.slider_5};
    private static final int[] LABELS =
            {R.id.slider_label_1, R.id.slider_label_2, R.id.slider_label_3, R.id.slider_label_4, R.id.slider_label_5};

    private SeekBar slider(int band) {
        return panel.findViewById(SLIDERS[band]);
    }

    /** The equalizer that the running service made, which the app shares through a static field. */
    private static Equalizer equalizer() {
        // Read by name through reflection; null when no equalizer could be made.
        return ReflectionHelpers.getStaticField(Pro_equserv.class, "eq");
    }

    private BassBoost bassBoost() {
        return service.bb;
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
        // All three events start from (100, 100), so only the offset matters; the window moves by
        // how far the touch travels.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times 0, no meta state; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
