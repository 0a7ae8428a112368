/* Stand-in for the JPush client SDK (see JPushInterface): a notification message. */
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
}
