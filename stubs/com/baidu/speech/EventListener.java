/* Stand-in for the Baidu speech SDK (see EventManagerFactory). */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
