package com.quavadex.lantern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.quavadex.lantern.common.App;

/** The camera's flash in torch mode, held only while it is on. */
public class LanternService {

    /** Keeps the one instance, and flips it on TOGGLE_LANTERN. */
    public static class LanternServiceFactory extends BroadcastReceiver {
        static LanternService instance;

        public static LanternService getInstance(Context context) {
            if (instance == null) {
                instance = new LanternService();
            }
            return instance;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            getInstance(context).toggle();
        }
    }

    Camera camera;
    private boolean on;

    public boolean isAvailable() {
        return App.instance.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean isOn() {
        return on;
    }

    void toggle() {
        on = !on;
        if (on) {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
        } else {
            release();
        }
    }

    /** Leaves isOn(): a toggle sent before must switch the lantern off, not on. */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
