package com.pridanex;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches App and AppActivity as Android's launcher does and prints
 * every script the engine stand-in receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Uses the manifest's launcher intent, so the start matches a tap on the app icon.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Shell.start(launcher);
        // Waits for the start script, so the printed list holds at least that one.
        Shell.await("window.android=");
        for (String script : Shell.scripts()) System.out.println("engine <- " + script);
    }
}
