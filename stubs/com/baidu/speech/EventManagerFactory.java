/*
 * Stand-in for the Baidu speech SDK (com.baidu.speech), which no registry serves. It recognises
 * nothing: each command is answered, on the main thread, with the SDK's event sequence for it.
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new EventManager(name);
    }
}
