/*
 * Stores the running application in a static field when it is created, so code without a Context
 * can reach one.
 */
package com.quavadex.lantern.common;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Context getContext() {
        return this;
    }
}
