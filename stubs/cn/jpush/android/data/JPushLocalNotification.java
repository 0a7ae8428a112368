/* Stand-in for the JPush client SDK (see cn.jpush.android.api.JPushInterface): a local notification. */
package cn.jpush.android.data;

/**
 * Holds only title, content and id, unlike the SDK's class.
 */
public class JPushLocalNotification {
    private String title;
    private String content;
    private long notificationId;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setContent(String content) { this.content = content; }
    public String getContent() { return content; }
    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }
    public long getNotificationId() { return notificationId; }
}
