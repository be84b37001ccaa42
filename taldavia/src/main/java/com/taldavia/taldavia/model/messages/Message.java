package com.taldavia.taldavia.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

/**
 * Parcelable so it can travel in Intents and Bundles. The parcel layout is the field order below.
 */
public class Message implements Parcelable {

    // 1. On retrouve l'identifiant de ce message
    String id;

    // 2. On a besoin de connaitre l'ordre du message à travers la liste au sein du serveur
    int order;

    // 3. Bien sûr, on retrouve un titre
    String title;

    // 4. Une date est aussi nécessaire !
    long date;

    // 5. On a pareillement besoin du nombre d'ouvertures minimum de l'application avant qu'on affiche le contenu du message
    int minOpenings = -1;

    // 6. Délai avant l'affichage de notification lorsque le nombre d'ouverture a été atteint
    int notificationDelay = -1;

    // 7. On a évidemment également besoin de l'URL de l'icône !
    String icon;

    // 8. Le champ de l'URL du contenu du message
    @JsonProperty("contentUrl")
    String contentURL;

    // 9. Traditionnel champ de l'action complémentaire !
    //      a. Appel vers le tutoriel
    //      b. Appel vers l'URL dans le navigateur
    String action;

    // 10. Le texte du bouton ! Tout de même utile...
    String actionText;

    // 11. Et bien sûr, le contenu associé à l'action
    String actionContent;

    // 12. Doit-on afficher la petite étoile indiquant la non-lecture du message ?
    boolean alreadyRead;

    // Message : action_tutorial
    public static final String ACTION_LAUNCH_TUTORIAL = "action_tutorial";

    // Message : action_url
    public static final String ACTION_URL = "action_url";

    // Message : action_poll
    public static final String ACTION_LAUNCH_POLL = "action_poll";

    // Message : action_plus_one
    public static final String ACTION_PLUS_ONE = "action_plus_one";

    /**
     * Cette classe comparatrice des messages les range selon leur état de lecture,
     * puis par date, puis par leur ordre.
     */
    public static class MessageComparator  implements Comparator<Message> {

        /**
         * Read messages come first. Then older dates come before newer ones, and then lower order
         * values. Comparing with < and > avoids the overflow a long subtraction cast to int could
         * cause. Example: read with date 200 sorts before unread with date 100.
         */
        @Override
        public int compare(Message t1, Message t2) {
            // Les messages lus passent avant les non lus
            return (t1.isAlreadyRead() && !t2.isAlreadyRead()) ? -1
                    : (!t1.isAlreadyRead() && t2.isAlreadyRead()) ?  1
                    // on compare ensuite par date
                    : t1.getDate() > t2.getDate() ? 1
                    : t1.getDate() < t2.getDate() ? -1
                    // et par ordre
                    : t1.getOrder() < t2.getOrder() ? -1
                    : t1.getOrder() > t2.getOrder() ? 1
                    : 0;
        }
    }

    /**
     * Constructeur vide
     */
    public Message() {}

    /**
     * Constructeur depuis un Parcel
     * @param in le Parcel à lire
     */
    protected Message(Parcel in) {
        // Reads must follow exactly the order and types written in writeToParcel. Adding, removing
        // or swapping a field on one side only corrupts every value after it.
        id = in.readString();
        order = in.readInt();
        title = in.readString();
        date = in.readLong();
        // The -1 field defaults are parcelled like any other value, so a message that never set
        // them still reads back -1.
        minOpenings = in.readInt();
        notificationDelay = in.readInt();
        icon = in.readString();
        contentURL = in.readString();
        action = in.readString();
        actionText = in.readString();
        actionContent = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false. Any non-zero value reads back
        // as true.
        alreadyRead = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(id);
        dest.writeInt(order);
        dest.writeString(title);
        dest.writeLong(date);
        dest.writeInt(minOpenings);
        dest.writeInt(notificationDelay);
        dest.writeString(icon);
        dest.writeString(contentURL);
        dest.writeString(action);
        dest.writeString(actionText);
        dest.writeString(actionContent);
        dest.writeByte((byte) (alreadyRead ? 1 : 0));
    }

    /**
     * Android looks up this exact public static field name to rebuild Message objects from a
     * Parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public long getDate() {
        return date;
    }
    public void setDate(long date) {
        this.date = date;
    }
    public int getMinOpenings() {
        return minOpenings;
    }
    public void setMinOpenings(int minOpenings) {
        this.minOpenings = minOpenings;
    }
    public int getNotificationDelay() {
        return notificationDelay;
    }
    public void setNotificationDelay(int notificationDelay) {
        this.notificationDelay = notificationDelay;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getContentURL() {
        return contentURL;
    }
    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public String getActionText() {
        return actionText;
    }
    public void setActionText(String actionText) {
        this.actionText = actionText;
    }
    public String getActionContent() {
        return actionContent;
    }
    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }
    public boolean isAlreadyRead() {
        return alreadyRead;
    }
    public void setAlreadyRead(boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }
}
