/* Stand-in for the Getui push SDK's notification message (com.igexin.sdk.message); the stand-in sends none. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
