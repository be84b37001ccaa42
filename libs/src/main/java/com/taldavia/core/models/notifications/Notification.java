package com.taldavia.core.models.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/**
 * The content of a push: its message (or the name of a string resource when fromRessources), its
 * deeplink, its big picture URL, and the ids the push service gave it. Read by Gson from the
 * notification JSON under these field names, stored by Sugar ORM.
 */
public class Notification extends SugarRecord implements Parcelable {

    private String message;
    private String deeplink;
    private String bigPicture;
    private boolean fromRessources = false;
    private String uuid;
    /**
     * The priority a snackbar made from this notification gets; 1 like a snackbar on screen.
     */
    private int priority = 1;
    private String serviceId;

    public Notification() {
    }

    /**
     * Copies every field but the id, so saving the copy stores a new row.
     */
    public Notification(Notification n) {
        this.message = n.message;
        this.deeplink = n.deeplink;
        this.bigPicture = n.bigPicture;
        this.fromRessources = n.fromRessources;
        this.uuid = n.uuid;
        this.priority = n.priority;
        this.serviceId = n.serviceId;
    }

    protected Notification(Parcel in) {
        setId(in.readByte() == 0 ? null : in.readLong());
        message = in.readString();
        deeplink = in.readString();
        bigPicture = in.readString();
        fromRessources = in.readByte() != 0;
        uuid = in.readString();
        priority = in.readInt();
        serviceId = in.readString();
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

    public String getBigPicture() {
        return bigPicture;
    }

    public boolean isFromRessources() {
        return fromRessources;
    }

    public String getUuid() {
        return uuid;
    }

    public int getPriority() {
        return priority;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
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
        dest.writeString(message);
        dest.writeString(deeplink);
        dest.writeString(bigPicture);
        dest.writeByte((byte) (fromRessources ? 1 : 0));
        dest.writeString(uuid);
        dest.writeInt(priority);
        dest.writeString(serviceId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public static class Builder {
        private final Notification notification = new Notification();

        public Builder(String message) {
            notification.message = message;
        }

        public Builder setDeepLink(String deeplink) {
            notification.deeplink = deeplink;
            return this;
        }

        public Builder setbigPicture(String bigPicture) {
            notification.bigPicture = bigPicture;
            return this;
        }

        public Notification build() {
            return new Notification(notification);
        }
    }
}
