/*
 * Application subclass that adds nothing beyond the base application's startup.
 */
package com.pridanex.play2math;

import com.pridanex.BaseApp;

public class App extends BaseApp {



    @Override
    public void onCreate() {
        super.onCreate();

    }
}
