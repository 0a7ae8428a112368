package com.pridanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pridanex.play2math.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Test helper: starts the app as Android does and reads what the engine stand-in was handed. */
public final class Shell {
    private Shell() {
    }

    public static ActivityController<AppActivity> start(Intent intent) {
        // Clearing the log first keeps scripts() and await from matching a script an earlier
        // test's engine was handed.
        ShadowLog.clear();
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    public static AppActivity launch() {
        return start(null).get();
    }

    /** Runs what is queued on the main looper (the engine's GL thread here). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until a script containing text arrives, or fails after ten seconds. */
    public static String await(String text) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give the ten-second limit; time spent idling comes on top.
        for (int i = 0; i < 500; i++) {
            idle();
            for (String s : scripts()) if (s.contains(text)) return s;
            Thread.sleep(20);
        }
        throw new AssertionError("no script with " + text + " in " + scripts());
    }

    /** Idles until the activity starts one with action, or fails after two seconds. */
    public static Intent awaitStarted(Activity activity, String action) throws InterruptedException {
        // 100 rounds of 20 ms give the two-second limit.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    public static List<String> scripts() {
        List<String> out = new ArrayList<>();
        // Every script handed to the bridge is logged under its tag, so the log order is the order
        // the JS received them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) out.add(item.msg);
        return out;
    }
}
