/*
 * Stand-in for cn.jpush.android.data.JPushLocalNotification of the JPush SDK (not served by the
 * registries): the local notification that JPushInterface.addLocalNotification shows.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {

    private String title;
    private String content;
    private String extras;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * JSON text delivered back under JPushInterface.EXTRA_EXTRA.
     */
    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
