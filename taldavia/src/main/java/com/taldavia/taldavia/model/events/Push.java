package com.taldavia.taldavia.model.events;

/**
 * A push notification event (received, opened or dismissed) as HawkEye records it.
 */
public class Push extends Event {

    // The service that delivered the push ("gcm")
    private String service;

    private int notificationId;

    // The text of the push
    private String content;

    // Whether the notification was shown
    private boolean isDisplayed;

    public Push() {}

    public String getService() { return service; }
    public void setService(String service) { this.service = service; }

    public int getNotificationId() { return notificationId; }
    public void setNotificationId(int notificationId) { this.notificationId = notificationId; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public boolean isDisplayed() { return isDisplayed; }
    public void setIsDisplayed(boolean isDisplayed) { this.isDisplayed = isDisplayed; }
}
