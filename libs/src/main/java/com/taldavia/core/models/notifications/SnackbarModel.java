/*
 * Snackbar record stored with Sugar ORM and passed as a Parcelable, built from a Notification's
 * message, deeplink, big picture, resource flag, uuid and priority, plus a SnackbarType. The type
 * is parceled by ordinal and exposed as its enum name through getType and setType.
 */
package com.taldavia.core.models.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

public class SnackbarModel extends SugarRecord implements Parcelable {

    public String id_name;

    public String message;
    public String link;
    public String icon;
    public boolean fromRessources;

    public String uuid;
    public int priority;

    private SnackbarType type;

    public SnackbarModel() {

    }


    /**
     * Reads n's values once, so later changes to n do not reach this model.
     */
    public SnackbarModel(String id_name, Notification n, SnackbarType type) {
        this.id_name = id_name;
        this.message = n.getMessage();
        this.link = n.getDeeplink();
        this.icon = n.getBigPicture();
        this.fromRessources = n.isFromRessources();

        this.uuid = n.getUuid();
        this.type = type;
        this.priority = n.getPriority();
    }

    protected SnackbarModel(Parcel in) {
        setId(in.readByte() == 0 ? null : in.readLong());
        id_name = in.readString();
        message = in.readString();
        link = in.readString();
        icon = in.readString();
        fromRessources = in.readByte() != 0;
        uuid = in.readString();
        // The ordinal indexes values(), so reordering or inserting SnackbarType constants changes
        // which type an existing parcel decodes to.
        type = SnackbarType.values()[in.readInt()];
        priority = in.readInt();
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
        dest.writeString(id_name);
        dest.writeString(message);
        dest.writeString(link);
        dest.writeString(icon);
        dest.writeByte((byte) (fromRessources ? 1 : 0));
        dest.writeString(uuid);
        // type must be set before parceling, since its ordinal is written without a null check.
        dest.writeInt(type.ordinal());
        dest.writeInt(priority);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SnackbarModel> CREATOR = new Parcelable.Creator<SnackbarModel>() {
        @Override
        public SnackbarModel createFromParcel(Parcel in) {
            return new SnackbarModel(in);
        }

        @Override
        public SnackbarModel[] newArray(int size) {
            return new SnackbarModel[size];
        }
    };

    /**
     * Returns null when no type is set.
     */
    public String getType() {
        return type != null ? type.name() : null;
    }

    /**
     * valueOf accepts only an exact constant name; a null or unknown string throws.
     */
    public void setType(String type) {
        this.type = SnackbarType.valueOf(type);
    }

    public SnackbarType getTypeSnackbar() {
        return type;
    }
}
