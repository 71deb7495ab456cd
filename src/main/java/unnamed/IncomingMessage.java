package unnamed;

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
