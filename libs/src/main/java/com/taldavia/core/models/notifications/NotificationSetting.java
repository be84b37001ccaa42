/*
 * Persists and parcels a notification rule as Sugar ORM records: a Notification, optional Wifi and
 * Duration settings, and scheduling fields. All three classes write a byte flagging whether an id
 * follows, then their fields, and their Parcel constructors read them back in the same order. save
 * swaps each child record for a freshly saved copy before saving the parent, and delete removes
 * the children that are present before the parent. The two-argument constructor copies a setting
 * while substituting another Notification.
 */
package com.taldavia.core.models.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class NotificationSetting extends SugarRecord implements Parcelable {

    /**
     * The -1 sentinel is the default for timerTime, openingDay, and Wifi's duringTime and
     * randomTime. The field is not final, so reassigning it changes the defaults of later
     * instances.
     */
    public static int NOT_SET = -1;
    public static int NEW_USER = 1;

    public String id_name;
    public Notification notification;
    public Wifi wifiConfiguration;
    public Duration durationConfiguration;

    public long timerTime = NOT_SET;
    public boolean isRandom = false;
    public int openingDay = NOT_SET;

    public boolean isNotFirstTime = false;

    public boolean secondOpen = false;

    public boolean isLocal = false;

    public NotificationSetting() {
    }

    /**
     * Reads must follow writeToParcel's order exactly.
     */
    protected NotificationSetting(Parcel in) {
        // Flag 0 means no id was written, so the id stays null and no long is consumed; flag 1
        // means a long id follows.
        setId(in.readByte() == 0 ? null : in.readLong());
        id_name = in.readString();
        // Children go through writeValue and readValue, which record the kind of each value, so a
        // null child comes back as null.
        notification = (Notification) in.readValue(Notification.class.getClassLoader());
        wifiConfiguration = (Wifi) in.readValue(Wifi.class.getClassLoader());
        durationConfiguration = (Duration) in.readValue(Duration.class.getClassLoader());
        timerTime = in.readLong();
        isRandom = in.readByte() != 0;
        openingDay = in.readInt();
        isNotFirstTime = in.readByte() != 0;
        secondOpen = in.readByte() != 0;
        isLocal = in.readByte() != 0;
    }


    /**
     * Copies n's fields but uses notif in place of n.notification.
     */
    public NotificationSetting(NotificationSetting n, Notification notif) {
        // Keeps n's id, so both objects map to one row. It also shares n's Wifi and Duration
        // objects instead of copying them.
        setId(n.getId());
        this.id_name = n.id_name;
        this.notification = notif;
        this.wifiConfiguration = n.wifiConfiguration;
        this.durationConfiguration = n.durationConfiguration;
        this.timerTime = n.timerTime;
        this.isRandom = n.isRandom;
        this.openingDay = n.openingDay;
        this.isNotFirstTime = n.isNotFirstTime;
        this.secondOpen = n.secondOpen;
        this.isLocal = n.isLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte each, 1 for true and 0 for false.
        if (this.getId() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.getId());
        }
        dest.writeString(id_name);
        dest.writeValue(notification);
        dest.writeValue(wifiConfiguration);
        dest.writeValue(durationConfiguration);
        dest.writeLong(timerTime);
        dest.writeByte((byte) (isRandom ? 1 : 0));
        dest.writeInt(openingDay);
        dest.writeByte((byte) (isNotFirstTime ? 1 : 0));
        dest.writeByte((byte) (secondOpen ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<NotificationSetting> CREATOR = new Parcelable.Creator<NotificationSetting>() {
        @Override
        public NotificationSetting createFromParcel(Parcel in) {
            return new NotificationSetting(in);
        }

        @Override
        public NotificationSetting[] newArray(int size) {
            return new NotificationSetting[size];
        }
    };

    /**
     * Each save copies the current Notification, saves the copy, deletes the old row and repoints
     * the field; Wifi and Duration get the same treatment only when non-null. Because the copy
     * constructors leave the id null, every save inserts new child rows. notification must be
     * non-null, since it is copied and deleted unconditionally. Children are saved before
     * super.save, so the parent is written with the new child objects.
     */
    @Override
    public long save() {
        Notification notif = new Notification(notification);
        notif.save();
        notification.delete();
        this.notification = notif;

        if (this.wifiConfiguration != null) {
            Wifi w = new Wifi(this.wifiConfiguration);
            w.save();
            this.wifiConfiguration.delete();
            this.wifiConfiguration = w;
        }

        if (this.durationConfiguration != null) {
            Duration d = new Duration(this.durationConfiguration);
            d.save();
            this.durationConfiguration.delete();
            this.durationConfiguration = d;
        }

        return super.save();
    }

    /**
     * Deletes each child that is set, then the parent; the returned value is the parent's delete
     * result alone.
     */
    @Override
    public boolean delete() {
        if (this.notification != null) this.notification.delete();
        if (this.wifiConfiguration != null) this.wifiConfiguration.delete();
        if (this.durationConfiguration != null) this.durationConfiguration.delete();

        return super.delete();
    }

    /**
     * Wifi timing settings; duringTime and randomTime start at NOT_SET, and endTime starts at
     * null.
     */
    public static class Wifi extends SugarRecord implements Parcelable {
        public String endTime;
        public long duringTime = NOT_SET;
        public int randomTime = NOT_SET;
        public boolean fromWifiDetected = false;

        public Wifi() {

        }

        /**
         * Copies field values but not the id, so saving the copy inserts a new row, which
         * NotificationSetting.save depends on.
         */
        public Wifi(Wifi w) {
            this.endTime = w.endTime;
            this.duringTime = w.duringTime;
            this.randomTime = w.randomTime;
            this.fromWifiDetected = w.fromWifiDetected;
        }

        /**
         * Same id-flag layout as the outer class, followed by the fields in writeToParcel's order.
         */
        protected Wifi(Parcel in) {
            setId(in.readByte() == 0 ? null : in.readLong());
            endTime = in.readString();
            duringTime = in.readLong();
            randomTime = in.readInt();
            fromWifiDetected = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (this.getId() == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(this.getId());
            }
            dest.writeString(endTime);
            dest.writeLong(duringTime);
            dest.writeInt(randomTime);
            dest.writeByte((byte) (fromWifiDetected ? 1 : 0));
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<Wifi> CREATOR = new Parcelable.Creator<Wifi>() {
            @Override
            public Wifi createFromParcel(Parcel in) {
                return new Wifi(in);
            }

            @Override
            public Wifi[] newArray(int size) {
                return new Wifi[size];
            }
        };
    }

    /**
     * Start and end bounds held as strings; nothing in this class parses them.
     */
    public static class Duration extends SugarRecord implements Parcelable {
        public String begin;
        public String end;

        public Duration() {

        }

        /**
         * As with Wifi, the id is left null, so a save creates a fresh row.
         */
        public Duration(Duration d) {
            this.begin = d.begin;
            this.end = d.end;
        }

        protected Duration(Parcel in) {
            setId(in.readByte() == 0 ? null : in.readLong());
            begin = in.readString();
            end = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (this.getId() == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(this.getId());
            }
            dest.writeString(begin);
            dest.writeString(end);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
            @Override
            public Duration createFromParcel(Parcel in) {
                return new Duration(in);
            }

            @Override
            public Duration[] newArray(int size) {
                return new Duration[size];
            }
        };
    }

}
