/*
 * Runs a floating equalizer panel as a foreground service. On creation it inflates a layout into a
 * system overlay window, binds up to five band sliders and a bass slider to an Equalizer and a
 * BassBoost on audio session 0, and posts a notification whose Stop action sends a broadcast this
 * service listens for. Slider moves flow through onProgressChanged into the effects, while
 * updateUI reads the effects back into the sliders. The equalizer, band count and context are
 * static, so the static reset methods act on whatever equalizer the running service made. Dragging
 * either container or a button moves the whole window; a short tap on reset flattens the effects,
 * and a tap on close removes the window.
 */
package com.lanrilor.pro.boosterfull.yes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;

/**
 * Also serves as the seek bar listener for every band slider and for the bass slider, telling them
 * apart by object identity in onProgressChanged.
 */
public class Pro_equserv extends Service implements SeekBar.OnSeekBarChangeListener {

    private WindowManager windowManager;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams imageWindowParams;
    private int heightOfDev;
    private int widthOfDev;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    NotificationManager notificationManager;
    // Variable for notification
    String channelId="equstylerikowesome";
    String channelName="channekoqupaisywala";
    // Variable for notification
    PendingIntent stopPendingIntent;
    Intent stopIntent;
    private LinearLayout panelLayout;
    /**
     * Drag state shared by all four touch listeners: the raw touch position and window offset
     * captured on ACTION_DOWN, read on each move and on release.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    SeekBar bubbleSeekBar;
    SeekBar bubbleSeekBar2;
    TextView progressText;
    TextView progressText2;
    // Declare controls
    TextView bass_boost_label = null;
    SeekBar bass_boost = null;
    SwitchCompat enabled = null;
    Button reset = null;
    private static AudioManager audio = null;

    /**
     * Upper bound on the bands shown; the layout supplies exactly five sliders and labels, looked
     * up in addBubbleView.
     */
    static final int MAX_SLIDERS = 5;
    /**
     * Band count reported by the equalizer; static so setReset2 can loop over it without an
     * instance. It stays 0 until initializeEQ runs, so every band loop does nothing before then.
     */
    static int num_sliders;
    SeekBar[] sliders = new SeekBar[MAX_SLIDERS];
    TextView[] slider_labels = new TextView[MAX_SLIDERS];

    /**
     * Static, so it is set by init or initEQ2 from any caller and kept after this instance ends;
     * only the AudioManager lookup reads it.
     */
    private static Context context = null;
    private static boolean init = false;
    /**
     * Shared between the instance and the static reset methods; set in initializeEQ and cleared to
     * null in onDestroy.
     */
    private static Equalizer eq = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    View close;
    View layoutCon;
    View layoutCon2;

    @Override
    public void onCreate() {

        // Each setup step sits in its own try, so one failure still lets later steps run. The
        // order matters: getDisplaymetrics and addAllViews need windowManager, and
        // startNotification (called from addAllViews) needs notificationManager and
        // stopPendingIntent to exist first.
        try {
            init(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            editor=sharedPreferences.edit();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            notificationManager=(NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The action must match the IntentFilter registered in onStartCommand, otherwise the
            // notification's Stop button reaches no receiver; request code 4 with
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with that code.
            stopIntent =new Intent("stop.eqvolumbooster.proyes");
            stopPendingIntent=PendingIntent.getBroadcast(this,4,stopIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            windowManager= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            getDisplaymetrics();
            addAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the screen size in pixels, used only to place the overlay in addBubbleView; on
     * failure both values stay 0.
     */
    private void getDisplaymetrics(){
        try {
            DisplayMetrics metrics=new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            heightOfDev=metrics.heightPixels;
            widthOfDev=metrics.widthPixels;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from addBubbleView after the slider arrays are filled, because it registers listeners
     * and sets labels on those views. It creates the effects, reads the band count and level
     * range, hides sliders beyond the band count, then pushes the effects' current state into the
     * UI.
     */
    private void initializeEQ() {
        try {
            Log.e("numofBands","EQ CALLED");
            // Priority 0 on audio session 0, which attaches the equalizer to the global output mix
            // rather than to a single player.
            eq = new Equalizer(0, 0);
            if (eq != null) {
                eq.setEnabled(true);
                short numberOfBands = eq.getNumberOfBands();

                Log.e("numofBands", String.valueOf(eq.getNumberOfBands()));
                int center_freq;

                num_sliders = numberOfBands;

                // Level range in millibels, for example {-1500, 1500}; these replace the 0..100
                // defaults used by the slider mapping in both directions.
                short levelRange[] = eq.getBandLevelRange();

                min_level = levelRange[0];
                max_level = levelRange[1];

                // Bounded by both counts, so a device reporting more than five bands touches only
                // the five views that exist; each label comes from the band's center frequency in
                // milliHertz.
                for (short i = 0; i < num_sliders && i < MAX_SLIDERS; i++) {
                    // Register listener and band label
                    center_freq = eq.getCenterFreq(i);

                    sliders[i].setOnSeekBarChangeListener(this);
                    slider_labels[i].setText(formatBandLabel(center_freq));
                }
            }
            // Disable unused elements
            for (short i = (short) num_sliders; i < MAX_SLIDERS; i++) {
                // Runs from num_sliders up to MAX_SLIDERS: with three bands, sliders 3 and 4 and
                // their labels are hidden; with five or more bands, none are hidden.
                sliders[i].setVisibility(SeekBar.GONE);
                slider_labels[i].setVisibility(TextView.GONE);
            }

            bb = new BassBoost(0, 0);
            if (bb == null) {
                bass_boost.setVisibility(SeekBar.GONE);
                bass_boost_label.setVisibility(SeekBar.GONE);
            }
            // The band listeners are already set here, so each setProgress in updateSliders calls
            // onProgressChanged, which writes the slider's rounded level back to the equalizer;
            // the bass slider's listener is added only after this method returns.
            updateUI();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so other components can call it without the service; it stores the context and,
     * while init is false, fetches the AudioManager.
     */
    public static void init(Context con)
    {
        try {
            context = con;
            if (!init)
            {
                audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as init, then flattens every band through setReset2; if the service has not created the
     * equalizer yet, only the AudioManager step has any effect.
     */
    public static void initEQ2(Context con)
    {
        try {
            context = con;
            if (!init)
            {
                audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            setReset2();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The panel is added first so its views exist before listeners attach; a null view makes
     * setOnTouchListener throw, which skips every listener after it.
     */
    private void addAllViews() {

        try {
            addBubbleView();
            startNotification();
            // All four listeners follow one pattern: DOWN records the start, MOVE drags the whole
            // window, and UP checks for a tap. Only the reset and close listeners act on a tap.
            layoutCon.setOnTouchListener(new View.OnTouchListener() {
                // Per-listener flags: isLongclick is set by the runnable one second after DOWN and
                // cleared on UP, and inBound being true on UP stops the service.
                boolean isLongclick = false ,inBound=false;
                long time_start = 0,time_end = 0;
                Handler handler_longClick = new Handler();
                Runnable runnable_longClick = new Runnable() {
                    @Override
                    public void run()
                    {
                        isLongclick = true;
                    }
                };
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // These are the window's own layout params; their x and y are the window
                    // offset that the drag changes.
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) panelLayout.getLayoutParams();

                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    int x_cord_Destination, y_cord_Destination;

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            try {
                                time_start = System.currentTimeMillis();
                                handler_longClick.postDelayed(runnable_longClick, 1000);

                                x_init_cord = x_cord;
                                y_init_cord = y_cord;

                                x_init_margin = layoutParams.x;
                                y_init_margin = layoutParams.y;
                            }catch (Exception e){
                            }
                            return true;
                        // Raw coordinates are used because the view moves along with the finger,
                        // so view-relative positions would shift during the drag.
                        case MotionEvent.ACTION_MOVE:
                            try {
                                int x_diff_move = x_cord - x_init_cord;
                                int y_diff_move = y_cord - y_init_cord;

                                // New position is the start offset plus finger travel: with the
                                // window at x 100 and the finger pressed at raw x 500 then moved
                                // to 560, the window moves to x 160.
                                x_cord_Destination = x_init_margin + x_diff_move;
                                y_cord_Destination = y_init_margin + y_diff_move;

                                {
                                    layoutParams.x = x_cord_Destination;
                                    layoutParams.y = y_cord_Destination;

                                    // Applies the new position; a failure here is swallowed, so
                                    // the gesture continues.
                                    windowManager.updateViewLayout(panelLayout, layoutParams);
                                }

                            }catch (Exception e){
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            isLongclick = false;
                            if (inBound) {
                                inBound = false;
                                Pro_equserv.this.stopSelf();
                                return true;
                            }

                            int x_diff = x_cord - x_init_cord;
                            int y_diff = y_cord - y_init_cord;

                            // A release within 20 pixels of the press on both axes counts as a
                            // tap; for this container a tap takes no action.
                            if (Math.abs(x_diff) < 20 && Math.abs(y_diff) < 20) {

                            }
                            return true;
                    }
                    return false;
                }
            });
            // Same drag handling for the second container, so either area moves the panel.
            layoutCon2.setOnTouchListener(new View.OnTouchListener() {
                boolean isLongclick = false ,inBound=false;
                long time_start = 0,time_end = 0;
                Handler handler_longClick = new Handler();
                Runnable runnable_longClick = new Runnable() {
                    @Override
                    public void run()
                    {
                        isLongclick = true;
                    }
                };
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) panelLayout.getLayoutParams();

                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    int x_cord_Destination, y_cord_Destination;

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            try {
                                time_start = System.currentTimeMillis();
                                handler_longClick.postDelayed(runnable_longClick, 1000);

                                x_init_cord = x_cord;
                                y_init_cord = y_cord;

                                x_init_margin = layoutParams.x;
                                y_init_margin = layoutParams.y;
                            }catch (Exception e){
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            try {
                                int x_diff_move = x_cord - x_init_cord;
                                int y_diff_move = y_cord - y_init_cord;

                                x_cord_Destination = x_init_margin + x_diff_move;
                                y_cord_Destination = y_init_margin + y_diff_move;

                                {
                                    layoutParams.x = x_cord_Destination;
                                    layoutParams.y = y_cord_Destination;

                                    windowManager.updateViewLayout(panelLayout, layoutParams);
                                }

                            }catch (Exception e){
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            isLongclick = false;
                            if (inBound) {
                                inBound = false;
                                Pro_equserv.this.stopSelf();
                                return true;
                            }

                            int x_diff = x_cord - x_init_cord;
                            int y_diff = y_cord - y_init_cord;

                            if (Math.abs(x_diff) < 20 && Math.abs(y_diff) < 20) {

                            }
                            return true;
                    }
                    return false;
                }
            });
            // Reset button: a drag moves the panel, and a tap restores flat settings.
            reset.setOnTouchListener(new View.OnTouchListener() {
                boolean isLongclick = false ,inBound=false;
                long time_start = 0,time_end = 0;
                Handler handler_longClick = new Handler();
                Runnable runnable_longClick = new Runnable() {
                    @Override
                    public void run()
                    {
                        isLongclick = true;
                    }
                };
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) panelLayout.getLayoutParams();

                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    int x_cord_Destination, y_cord_Destination;

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            try {
                                time_start = System.currentTimeMillis();
                                handler_longClick.postDelayed(runnable_longClick, 1000);

                                x_init_cord = x_cord;
                                y_init_cord = y_cord;

                                x_init_margin = layoutParams.x;
                                y_init_margin = layoutParams.y;
                            }catch (Exception e){
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            try {
                                int x_diff_move = x_cord - x_init_cord;
                                int y_diff_move = y_cord - y_init_cord;

                                x_cord_Destination = x_init_margin + x_diff_move;
                                y_cord_Destination = y_init_margin + y_diff_move;

                                {
                                    layoutParams.x = x_cord_Destination;
                                    layoutParams.y = y_cord_Destination;

                                    windowManager.updateViewLayout(panelLayout, layoutParams);
                                }

                            }catch (Exception e){
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            isLongclick = false;
                            if (inBound) {
                                inBound = false;
                                Pro_equserv.this.stopSelf();
                                return true;
                            }

                            int x_diff = x_cord - x_init_cord;
                            int y_diff = y_cord - y_init_cord;

                            // For example, pressing at (300, 900) and releasing at (310, 905)
                            // gives differences under 20, so setReset runs; a release 25 pixels
                            // away counts as a drag and resets nothing.
                            if (Math.abs(x_diff) < 20 && Math.abs(y_diff) < 20) {
                                setReset();
                            }
                            return true;
                    }
                    return false;
                }
            });
            // Close button: a tap removes the overlay window through removePanel, while the
            // service and its notification keep running.
            close.setOnTouchListener(new View.OnTouchListener() {
                boolean isLongclick = false ,inBound=false;
                long time_start = 0,time_end = 0;
                Handler handler_longClick = new Handler();
                Runnable runnable_longClick = new Runnable() {
                    @Override
                    public void run()
                    {
                        isLongclick = true;
                    }
                };
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) panelLayout.getLayoutParams();

                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    int x_cord_Destination, y_cord_Destination;

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            try {
                                time_start = System.currentTimeMillis();
                                handler_longClick.postDelayed(runnable_longClick, 1000);

                                x_init_cord = x_cord;
                                y_init_cord = y_cord;

                                x_init_margin = layoutParams.x;
                                y_init_margin = layoutParams.y;
                            }catch (Exception e){
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            try {
                                int x_diff_move = x_cord - x_init_cord;
                                int y_diff_move = y_cord - y_init_cord;

                                x_cord_Destination = x_init_margin + x_diff_move;
                                y_cord_Destination = y_init_margin + y_diff_move;

                                {
                                    layoutParams.x = x_cord_Destination;
                                    layoutParams.y = y_cord_Destination;

                                    windowManager.updateViewLayout(panelLayout, layoutParams);
                                }

                            }catch (Exception e){
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            isLongclick = false;
                            if (inBound) {
                                inBound = false;
                                Pro_equserv.this.stopSelf();
                                return true;
                            }

                            int x_diff = x_cord - x_init_cord;
                            int y_diff = y_cord - y_init_cord;

                            if (Math.abs(x_diff) < 20 && Math.abs(y_diff) < 20) {
                                removePanel();
                            }
                            return true;
                    }
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the panel with no parent, since it goes straight into its own window, collects the
     * controls, sets up the effects, then adds the window. The second try still adds the window if
     * control setup failed.
     */
    private void addBubbleView()
    {
        try {
            panelLayout = (LinearLayout) inflater.inflate(R.layout.pro_equserv, null);
            // Get handles to all controls
            enabled = panelLayout.findViewById(R.id.enabledSwitch);
            reset = panelLayout.findViewById(R.id.reset);
            close=panelLayout.findViewById(R.id.close);
            bass_boost = panelLayout.findViewById(R.id.bass_boost);

            layoutCon=panelLayout.findViewById(R.id.layoutContainer);
            layoutCon2=panelLayout.findViewById(R.id.layoutContainer2);

            sliders[0] = panelLayout.findViewById(R.id.slider_1);
            slider_labels[0] = panelLayout.findViewById(R.id.slider_label_1);

            sliders[1] = panelLayout.findViewById(R.id.slider_2);
            slider_labels[1] = panelLayout.findViewById(R.id.slider_label_2);

            sliders[2] = panelLayout.findViewById(R.id.slider_3);
            slider_labels[2] = panelLayout.findViewById(R.id.slider_label_3);

            sliders[3] = panelLayout.findViewById(R.id.slider_4);
            slider_labels[3] = panelLayout.findViewById(R.id.slider_label_4);

            sliders[4] = panelLayout.findViewById(R.id.slider_5);
            slider_labels[4] = panelLayout.findViewById(R.id.slider_label_5);
            Log.e("numofBands","all find view done");

            // Must follow the findViewById calls, because initializeEQ dereferences the slider and
            // label arrays.
            initializeEQ();

            // Set callbacks
            bass_boost.setOnSeekBarChangeListener(this);
            // The switch turns the equalizer on or off without changing band levels; it does not
            // affect the bass boost.
            enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (eq != null)
                        eq.setEnabled(isChecked);
                }
            });
        }catch (Exception exception){
            exception.printStackTrace();
        }
        try {
            // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE covers
            // earlier versions. FLAG_NOT_FOCUSABLE keeps key input with the app behind the panel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imageWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            } else {
                imageWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            }

            // On a 1080 by 2340 screen this gives x = 540 - 320 = 220 and y = 1170 - 1200 = -30.
            imageWindowParams.x = widthOfDev/2-320;
            imageWindowParams.y = heightOfDev/2-1200;
            // Without permission to draw over other apps, addView throws; the catch only prints
            // the error, and the service runs without a panel.
            windowManager.addView(panelLayout, imageWindowParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // EQ enhancements
    BassBoost bb = null;
    /**
     * Band level bounds in millibels; the values 0 and 100 hold only until initializeEQ reads the
     * real range.
     */
    int min_level = 0, max_level = 100;



    /**
     * Runs for user drags and for setProgress calls from updateUI alike, because fromUser is not
     * checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (seekBar == bass_boost) {
                try {
                    // Progress 0 disables the effect; any positive value enables it, and the
                    // slider value is used directly as the strength.
                    bb.setEnabled(progress > 0);
                    bb.setStrength((short) progress);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (eq != null) {
                try {
                    // Maps 0..100 progress linearly onto the level range. With -1500..1500 and
                    // progress 75, level = -1500 + 3000*75/100 = 750; progress 50 gives 0, a flat
                    // band. Multiplying before dividing keeps integer precision.
                    int level = min_level + (max_level - min_level) * progress / 100;
                    // Finds the band by the slider's index in the array; sliders beyond
                    // num_sliders are never matched.
                    for (int s = 0; s < num_sliders; s++) {
                        if (sliders[s] == seekBar) {
                            eq.setBandLevel((short) s, (short) level);
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public String formatBandLabel(int milliHz) {
        return milliHzToString(milliHz);
    }

    /**
     * Takes milliHertz and uses integer division: 60000 gives "60Hz", 3600000 gives "3kHz", and
     * anything below 1000 gives an empty label.
     */
    public String milliHzToString(int milliHz) {
        if (milliHz < 1000)
            return "";
        else if (milliHz < 1000000)
            return (milliHz / 1000) + "Hz";
        else
            return (milliHz / 1000000) + "kHz";
    }

    /**
     * Reads each band's level back into its slider; if the equalizer is null, every slider is set
     * to 50.
     */
    public void updateSliders() {
        try {
            for (short s = 0; s < num_sliders; s++) {
                int level = (eq != null) ? eq.getBandLevel(s) : 0;
                // This reverses the mapping in onProgressChanged for a range centred on 0: level
                // 750 with a span of 3000 gives 750*100/3000 + 50 = 75. If max and min are equal,
                // the division throws and the catch leaves the remaining sliders unchanged.
                level = level * 100 / (max_level - min_level) + 50;
                sliders[s].setProgress(level);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Detaches only the overlay; the effects, the notification and the service keep running, and
     * onDestroy checks isAttachedToWindow so it does not remove the view twice.
     */
    private void removePanel(){
        try {
            if (Pro_equserv.this.windowManager != null && Pro_equserv.this.panelLayout != null)
                Pro_equserv.this.windowManager.removeView(Pro_equserv.this.panelLayout);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the effect's strength back into the bass slider, or 0 when there is no effect; once
     * that slider's listener is set, this setProgress also goes through onProgressChanged.
     */
    public void updateBassBoost() {

        try {
            if (bb != null) {
                bass_boost.setProgress(bb.getRoundedStrength());

            } else {
                bass_boost.setProgress(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs in order: sliders, bass, then the switch. A null equalizer makes the last step throw
     * after the first two have already run.
     */
    public void updateUI(){
        try {
            updateSliders();
            updateBassBoost();
            // When called from initializeEQ, the switch listener is not set yet; after that, this
            // also calls eq.setEnabled with the same value.
            enabled.setChecked(eq.getEnabled());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets every band to 0 mB and turns off bass boost, then refreshes the UI, so each band slider
     * lands on progress 50 and the bass slider on 0.
     */
    public void setReset()
    {
        try {
            if(eq != null)
            {
                for(short i=0; i < num_sliders; i++)
                {
                    eq.setBandLevel(i,(short)0);
                }
            }
            if(bb != null)
            {
                bb.setEnabled(false);
                bb.setStrength((short)0);
            }
            updateUI();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static variant for callers without an instance: it flattens the bands only, leaving bass
     * boost and the sliders as they are.
     */
    public static void setReset2()
    {
        try {
            if(eq != null)
            {
                for(short i=0; i < num_sliders; i++)
                {
                    eq.setBandLevel(i,(short)0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs when the notification's Stop action fires: it leaves the foreground, removing the
     * notification, then stops the service, which leads to onDestroy.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Pro_equserv.this.stopForeground(true);
            }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception em){
                    em.printStackTrace();
                }
            }
            try {
                Pro_equserv.this.stopSelf();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver is registered on each start command; START_STICKY asks the system to
        // recreate the service if it is killed, and onCreate then builds the panel again.
        registerReceiver(stopReceiver, new IntentFilter("stop.eqvolumbooster.proyes"));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // If onStartCommand never ran, the receiver is not registered and this call throws;
            // the catch lets teardown continue.
            unregisterReceiver(stopReceiver);
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception err){
                err.printStackTrace();
            }
        }
        try {
            try {
                // The close button may already have removed the panel; the isAttachedToWindow
                // check avoids a second removeView.
                if (windowManager != null && panelLayout != null && panelLayout.isAttachedToWindow())
                    windowManager.removeView(panelLayout);

            }catch (Exception er){
                er.printStackTrace();
            }
            try {
                // A service created again makes new effects, so the ones held now are released.
                if (eq != null)
                    eq.release();
                eq = null;
                if (bb != null)
                    bb.release();
            }catch (Exception er){
                er.printStackTrace();
            }
            stopSelf();
            super.onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * On O and later, a channel must exist before a notification can post to it, and creating an
     * existing channel again has no effect; low importance keeps the notification silent.
     */
    public void startNotification(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)

            {
                NotificationChannel channel =new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder=new NotificationCompat.Builder(getBaseContext(),channelId)
                    .addAction(R.drawable.pro_rem,getResources().getString(R.string.stop),stopPendingIntent)
                    .setContentTitle(getResources().getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.thumb_booster);
            // Foreground status makes the process, and with it the effects and overlay, less
            // likely to be stopped in the background; the notification's single action is the stop
            // broadcast prepared in onCreate.
            startForeground(947862252,builder.build());

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
