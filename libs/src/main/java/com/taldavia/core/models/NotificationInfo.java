/*
 * Sugar ORM record holding a notification's message, deeplink, big picture and cta flag, plus a
 * random int chosen by the four-argument constructor; the empty constructor leaves every field at
 * its default.
 */
package com.taldavia.core.models;

import com.orm.SugarRecord;

import java.util.Random;

public class NotificationInfo extends SugarRecord{

    String message;
    String deeplink;
    String bigPicture;
    boolean cta;
    int random;

    public NotificationInfo() {
    }

    public NotificationInfo(String message, String deeplink, String bigPicture, boolean cta) {
        this.message = message;
        this.deeplink = deeplink;
        this.bigPicture = bigPicture;
        this.cta = cta;

        int Low = -100000;
        int High = 99999;
        Random r = new Random();
        // nextInt(99999) yields 0 to 99998, and adding -100000 gives -100000 to -2, so the stored
        // value is always negative.
        random = r.nextInt(High) + Low;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }

    public boolean isCta() {
        return cta;
    }

    public void setCta(boolean cta) {
        this.cta = cta;
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }
}
