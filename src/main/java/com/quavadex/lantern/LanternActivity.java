/*
 * Lights the display and switches a lantern through a separate service, using two toggle buttons
 * whose selected flags hold the current state. Screen changes fade the background with a
 * transition and notify LanternServiceControl. Lantern changes send a toggle broadcast only when
 * the service's state differs from the request. A Handler hides the controls 1.8 s after the
 * screen lights, and the fade helper's visibility callback re-arms that delay. Both states are
 * saved to default preferences on stop, then switched off, and restored on every resume.
 */
package com.quavadex.lantern;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.quavadex.lantern.common.App;
import com.quavadex.lantern.common.util.FadeHelper;
import com.quavadex.lantern.common.util.LanternServiceControl;

public class LanternActivity extends Activity {

    /**
     * Static flag read by the nested visibility listener to decide whether to re-arm the
     * auto-hide. It is set by setScreenState and initViews, and cleared when a lantern toggle is
     * sent.
     */
    static boolean screenOn = false;
    FadeHelper fadeHelper;
    /**
     * Last applied screen state. setScreenState compares against it so that the fade and the
     * service calls run only on a real change.
     */
    boolean screenShowing;
    Button lanternButton;
    /**
     * Created on the main thread, so the hide runnable runs on the UI thread.
     */
    Handler handler = new Handler();
    Runnable hideRunnable = new HideScreenRunnable(this);

    private TransitionDrawable screenTransition;
    private Button screenButton;
    private String screenOnLabel;
    private String screenOffLabel;
    private String lanternOnLabel;
    private String lanternOffLabel;

    private void setScreenState(boolean show, boolean withAnimation) {
        final int duration = 100;
        updateScreenButton(show);
        // The button is refreshed on every call, but the fade and the notification run only on a
        // change. Calling twice with true would otherwise restart the transition.
        if (screenShowing != show) {
            if (show) {
                // Uses a 100 ms fade when animated and jumps instantly (0) otherwise, as on
                // create, resume and stop.
                screenTransition.startTransition(withAnimation ? duration : 0);
                LanternServiceControl.onScreenOn(this);
            } else {
                LanternServiceControl.onScreenOff(this);
                screenTransition.reverseTransition(withAnimation ? duration : 0);
            }
            screenOn = show;
            if (screenOn) {
                // Lighting the screen arms a hide after 1800 ms. Turning it off cancels any
                // pending hide, so the controls stay up.
                scheduleHide(1800);
            } else {
                handler.removeCallbacks(hideRunnable);
            }
            screenShowing = show;
        }
    }

    private void scheduleHide(int delay) {
        // Removing first keeps at most one hide pending, so each call pushes the deadline back
        // instead of queuing another.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delay);
    }

    private void updateScreenButton(boolean selected) {
        screenButton.setSelected(selected);
        // The label names the action a tap would take: while the button is selected it shows the
        // off label.
        screenButton.setText(selected ? screenOffLabel : screenOnLabel);
        // Keeps the display awake only while the lit screen is on.
        screenButton.setKeepScreenOn(selected);
    }

    private void updateLanternButton(boolean selected) {
        lanternButton.setSelected(selected);
        lanternButton.setText(selected ? lanternOffLabel : lanternOnLabel);
    }

    final void setLanternEnabled(boolean lanternOn) {
        updateLanternButton(lanternOn);
        // The broadcast toggles rather than sets, so it is sent only on a mismatch. For example,
        // requesting on while isOn() is already true sends nothing.
        if (getLanternService().isOn() != lanternOn) {
            // ask the service to flip the lantern state
            sendBroadcast(new Intent("com.quavadex.lantern.TOGGLE_LANTERN"));
            screenOn = false;
        }
    }

    private void initViews() {
        View controlsView = findViewById(R.id.fullscreen_content_controls);
        View contentView = findViewById(R.id.screen);
        screenTransition = (TransitionDrawable)contentView.getBackground();

        fadeHelper = FadeHelper.create(this, contentView, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        fadeHelper.setup();
        fadeHelper.setOnVisibilityChangeListener(new ControlsVisibilityListener(this, controlsView));

        contentView.setOnClickListener(new ScreenClickListener(this));

        screenButton = findViewById(R.id.screen_button);
        screenButton.setOnClickListener(new ScreenButtonListener(this));

        lanternButton = findViewById(R.id.lantern_button);
        lanternButton.setOnClickListener(new LanternButtonListener(this));
        // The button is removed when the service reports no lantern, and restorePreferences then
        // skips the lantern as well.
        lanternButton.setVisibility(getLanternService().isAvailable() ? View.VISIBLE : View.GONE);
        updateScreenButton(screenShowing);
        updateLanternButton(lanternButton.isSelected());
        screenOn = screenShowing;
    }

    private LanternService getLanternService() {
        return LanternService.LanternServiceFactory.getInstance(this);
    }

    private void savePreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.instance.getContext());
        final SharedPreferences.Editor editor = preferences.edit();
        // Both values are read from the buttons' selected flags.
        editor
                .putBoolean("screen", screenButton.isSelected())
                .putBoolean("lantern", lanternButton.isSelected());
        // apply writes asynchronously and exists from API 9; older versions fall back to the
        // blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Stored state is applied on resume alone: a pass on create too would send a second toggle
     * before the first one arrives.
     */
    private void restorePreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.instance.getContext());
        boolean screenOn = preferences.getBoolean("screen", false);
        boolean lanternOn = preferences.getBoolean("lantern", false);

        setScreenState(screenOn, false);
        if (getLanternService().isAvailable()) {
                // Saved state can only turn the lantern on. If the service is already on, true is
                // passed and no toggle is sent; if it is off and false was saved, nothing changes.
                setLanternEnabled(getLanternService().isOn() || lanternOn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        initViews();

        screenOnLabel = getResources().getString(R.string.screen_on);
        screenOffLabel = getResources().getString(R.string.screen_off);
        lanternOnLabel = getResources().getString(R.string.lantern_on);
        lanternOffLabel = getResources().getString(R.string.lantern_off);

        // The intent extra is applied first; restorePreferences in onResume then overrides it
        // with the saved value.
        boolean state = getIntent().getBooleanExtra("screen", false);
        setScreenState(state, false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lantern, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service from the factory once the activity is destroyed.
        getLanternService().release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id._action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restorePreferences();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving before the switch-off below stores the user's states rather than false, so the
        // next resume brings them back.
        savePreferences();
        setScreenState(false, false);
        setLanternEnabled(false);
    }

    /**
     * Asks the fade helper to hide; the visibility callback then hides the controls view.
     */
    record HideScreenRunnable(LanternActivity activity) implements Runnable {
        @Override
        public void run() {
            activity.fadeHelper.hide();
        }
    }

    record ControlsVisibilityListener(LanternActivity activity, View controls) implements FadeHelper.OnVisibilityChangeListener {
        @Override
        public void onVisibilityChange(boolean visible) {
            controls.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Reappearing controls are hidden again after 1800 ms, but only while the static
            // screen flag is set.
            if (visible && screenOn) {
                activity.scheduleHide(1800);
            }
        }
    }

    record ScreenClickListener(LanternActivity activity) implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            activity.fadeHelper.toggle();
        }
    }

    record ScreenButtonListener(LanternActivity activity) implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Inverts the button's selected flag, which is the current screen state, using the 100
            // ms fade.
            activity.setScreenState(!view.isSelected(), true);
        }
    }

    record LanternButtonListener(LanternActivity activity) implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Requests the opposite of the button's selected flag; a broadcast follows only if the
            // service disagrees.
            activity.setLanternEnabled(!view.isSelected());
        }
    }
}
