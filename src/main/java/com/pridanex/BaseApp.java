package com.pridanex;

import android.app.Application;

/**
 * Base application of the games built on this shell.
 */
public class BaseApp extends Application {

    @Override
    public void onCreate() {
        // Subclasses that override onCreate should call through here so the framework setup still
        // runs.
        super.onCreate();
    }
}
