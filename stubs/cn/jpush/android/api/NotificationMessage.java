/* Stand-in for the JPush client SDK (see JPushInterface): a notification message. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
}
