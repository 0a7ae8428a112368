/* Stand-in for the JPush client SDK (see JPushInterface): a custom (pass-through) message. */
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String messageId;
    public String message;
    public String extra;
}
