/*
 * Runs the launcher activity under Robolectric with native graphics, and checks the screen light,
 * the auto-hiding controls, the flash lantern, state kept across a relaunch, and the about screen.
 * Each test starts with a fresh service singleton and a device that reports a flash, then launches
 * the class named by the package's launch intent. Timed behaviour is driven by idling the main
 * looper for a set number of milliseconds. The lantern counts as lit when the shared service holds
 * a camera in torch mode.
 */
package com.quavadex.lantern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanternActivityTest {

    ActivityController<LanternActivity> controller;
    LanternActivity activity;

    @Before
    public void launchApp() throws Exception {
        // Clearing the static singleton stops a lantern left on by an earlier test from carrying
        // into this one.
        LanternService.LanternServiceFactory.instance = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        controller = launch();
        activity = controller.get();
    }

    ActivityController<LanternActivity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quavadex.lantern");
        return Robolectric.buildActivity((Class<LanternActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    boolean led() {
        var camera = LanternService.LanternServiceFactory.instance.camera;
        // Off means no camera is held at all, because release sets the field to null.
        return camera != null && "torch".equals(camera.getParameters().getFlashMode());
    }

    Bitmap draw(View view) {
        // The view must already be laid out; otherwise width and height are 0 and createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void start() throws Exception {
        assertTrue(activity.lanternButton.isShown());
        // The screenshot goes to target/lantern.png, relative to the working directory.
        draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/lantern.png"));
    }

    @Test
    public void screenLight() throws Exception {
        View screen = activity.findViewById(R.id.screen);
        // The first click turns the screen white at brightness 1 (full override), and the second
        // turns it black at -1 (no override).
        for (int color : new int[] {Color.WHITE, Color.BLACK}) {
            activity.findViewById(R.id.screen_button).performClick();
            draw(screen);
            // 200 ms of looper time lets the timed colour change finish before the corner pixel is
            // read.
            idle(200);
            assertEquals(color, draw(screen).getPixel(0, 0));
            assertEquals(color == Color.WHITE ? 1 : -1, activity.getWindow().getAttributes().screenBrightness, 0);
        }
    }

    @Test
    public void autoHideAndTap() throws Exception {
        View controls = activity.findViewById(R.id.fullscreen_content_controls);
        View screen = activity.findViewById(R.id.screen);
        screen.performClick();
        assertFalse(controls.isShown());
        // A visibility of 0 mimics the system bringing the bars back, and that must show the
        // controls again.
        screen.dispatchSystemUiVisibilityChanged(0);
        assertTrue(controls.isShown());
        activity.findViewById(R.id.screen_button).performClick();
        // 1800 ms after the screen light turns on, both bar flags must be set.
        idle(1800);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN, screen.getSystemUiVisibility());
        screen.performClick();
        // After a tap the controls stay for 1700 ms and are gone by 1800 ms, so the hide delay
        // lies between those two times.
        idle(1700);
        assertTrue(controls.isShown());
        idle(100);
        assertFalse(controls.isShown());
    }

    @Test
    public void lantern() throws Exception {
        activity.lanternButton.performClick();
        // idle(0) runs tasks already posted without moving the clock forward.
        idle(0);
        assertTrue(led());
        assertEquals("Lantern off", activity.lanternButton.getText().toString());
        activity.lanternButton.performClick();
        idle(0);
        assertFalse(led());
        // With the flash feature removed, a new launch must hide the lantern button.
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera.flash", false);
        assertFalse(launch().get().lanternButton.isShown());
    }

    /** Stop's toggle comes after destroy's release; a launch toggles once. */
    @Test
    public void savedState() throws Exception {
        activity.lanternButton.performClick();
        idle(0);
        // Tearing down the activity while the lantern is on must leave no camera held.
        controller.pause().stop().destroy();
        idle(0);
        assertFalse(led());
        activity = launch().get();
        idle(0);
        assertTrue(led());
        assertTrue(activity.lanternButton.isSelected());
    }

    @Test
    public void about() throws Exception {
        // The about menu item must start an activity whose whole content is a TextView showing the
        // about string.
        shadowOf(activity).clickMenuItem(R.id._action_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getText(R.string.about), ((TextView) shadowOf(about).getContentView()).getText());
    }
}
