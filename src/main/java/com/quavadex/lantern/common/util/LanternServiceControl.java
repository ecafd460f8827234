/*
 * Forces full window brightness while the screen light is on, and hands brightness back to the
 * system when it is off, by rewriting the window's layout attributes.
 */
package com.quavadex.lantern.common.util;

import android.app.Activity;
import android.view.WindowManager.LayoutParams;

public final class LanternServiceControl {

    public static void onScreenOn(Activity activity) {
        setBrightness(activity, LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public static void onScreenOff(Activity activity) {
        setBrightness(activity, LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private static void setBrightness(Activity activity, float brightness) {
        LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        // Editing the attributes object has no effect until it is set back on the window.
        activity.getWindow().setAttributes(params);
    }
}
