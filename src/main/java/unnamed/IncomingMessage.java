package unnamed;

/**
 * A message someone sent to the user: an element of GetImSendersList, or built from a push
 * and handed to MessagesFragment as the "last_im" extra. The store reads it as a LastMessage
 * (sender/text), the messages list as user/name/avatar/message.
 */
public class IncomingMessage extends LastMessage {

    public IncomingMessage(String senderId, String senderName, String senderAvatar, String text, long time) {
        super(Long.parseLong(senderId), senderName, senderAvatar, time, 0, text);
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
