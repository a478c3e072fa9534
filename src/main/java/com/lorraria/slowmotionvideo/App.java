/*
 * Holds process-wide handles that are set once in onCreate: the Application instance, its
 * application context, and a Handler bound to the main looper. All three stay null until onCreate
 * runs.
 */
package com.lorraria.slowmotionvideo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class App extends Application {

    private static App instance;
    public synchronized static App getInstance() {
        return instance;
    }

    public volatile static Handler mainHandler;
    public volatile static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        appContext = getApplicationContext();
        mainHandler = new Handler(appContext.getMainLooper());
    }

}
