package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LastMessage implements Serializable {

    @SerializedName("sender_id")
    long senderId;

    @SerializedName("sender_name")
    String senderName;

    @SerializedName("sender_avatar")
    String senderAvatar;

    @SerializedName("im_time")
    long time;

    @SerializedName("im_id")
    long id;

    @SerializedName("im_text")
    String text;

    public LastMessage(long senderId, String senderName, String senderAvatar, long time, long id, String text) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.time = time;
        this.id = id;
        this.text = text;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    /** Epoch seconds. */
    public long getTime() {
        return time;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
