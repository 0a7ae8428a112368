/*
 * Stand-in for the Baidu speech SDK (see EventManagerFactory): "asr" answers asr.start with ready,
 * begin, end, a "no match" finish and exit; asr.stop with end, finish and exit; asr.cancel with exit;
 * asr.kws.load/unload with loaded/unloaded. "wp" answers wp.start with ready (or wp.error when the
 * kws-file is missing) and wp.stop with exit.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventManager {
    private static final String NO_MATCH = "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\",\"results_recognition\":[]}";
    private final String name;
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    EventManager(String name) {
        this.name = name;
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    private void emit(String event, String params) {
        main.post(() -> {
            for (EventListener l : new ArrayList<>(listeners)) l.onEvent(event, params, null, 0, 0);
        });
    }

    public void send(String command, String params, byte[] data, int offset, int length) {
        switch (command) {
            case "asr.start":
                emit("asr.ready", "{}");
                emit("asr.begin", "{}");
                emit("asr.end", "{}");
                emit("asr.finish", NO_MATCH);
                emit("asr.exit", "{}");
                break;
            case "asr.stop":
                emit("asr.end", "{}");
                emit("asr.finish", NO_MATCH);
                emit("asr.exit", "{}");
                break;
            case "asr.cancel":
                emit("asr.exit", "{}");
                break;
            case "asr.kws.load":
                emit("asr.loaded", "{}");
                break;
            case "asr.kws.unload":
                emit("asr.unloaded", "{}");
                break;
            case "wp.start":
                String file = "";
                try {
                    file = new JSONObject(params).optString("kws-file");
                } catch (Exception e) {
                }
                if (new File(file).isFile()) emit("wp.ready", "{}");
                else emit("wp.error", "{\"error\":11002,\"desc\":\"kws-file not found\"}");
                break;
            case "wp.stop":
                emit("wp.exit", "{}");
                break;
        }
    }
}
