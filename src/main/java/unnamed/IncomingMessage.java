package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message someone sent to the user: an element of GetImSendersList, or built from a push
 * and handed to MessagesFragment as the "last_im" extra. The store reads it as sender/text,
 * the messages list as user/name/avatar/message.
 */
public class IncomingMessage implements Serializable {

    @SerializedName("sender_id")
    long senderId;

    @SerializedName("sender_name")
    String senderName;

    @SerializedName("sender_avatar")
    String senderAvatar;

    @SerializedName("im_text")
    String text;

    @SerializedName("im_time")
    long time;

    @SerializedName("im_id")
    long id;

    public IncomingMessage(String senderId, String senderName, String senderAvatar, String text, long time) {
        this.senderId = Long.parseLong(senderId);
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.text = text;
        this.time = time;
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

    public String getText() {
        return text;
    }

    /**
     * Epoch seconds.
     */
    public long getTime() {
        return time;
    }

    public long getId() {
        return id;
    }

    public String getUserId() {
        return String.valueOf(senderId);
    }

    public String getName() {
        return senderName;
    }

    public String getAvatar() {
        return senderAvatar;
    }

    public String getMessage() {
        return text;
    }
}
