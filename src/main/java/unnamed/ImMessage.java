/*
 * Holds one chat message, built either by Gson from JSON or by fromCursor from a database row. The
 * JSON keys and the column names differ: imTime versus im_time, and userId versus user_id.
 */
package unnamed;

import android.database.Cursor;
import com.google.gson.annotations.SerializedName;

public class ImMessage {

    /**
     * With no SerializedName, Gson maps this field to the key "id"; fromCursor fills it from the
     * "_id" column.
     */
    private long id;

    @SerializedName("status")
    private int status;

    @SerializedName("flag")
    private int flag;

    @SerializedName("userId")
    private String userId;

    @SerializedName("imTime")
    private long time;

    @SerializedName("im")
    private String message;

    public ImMessage(long id, String text, long time, String senderId, int flag, int status) {
        this.id = id;
        this.message = text;
        this.time = time;
        this.userId = senderId;
        this.flag = flag;
        this.status = status;

    }

    public static ImMessage fromCursor(Cursor unreadMessagesCursor) {
        // Reads the cursor's current row by column name, so the cursor must already sit on a row
        // that has all six columns.
        long id = unreadMessagesCursor.getLong(unreadMessagesCursor.getColumnIndex("_id"));
        int flag = unreadMessagesCursor.getInt(unreadMessagesCursor.getColumnIndex("flag"));
        int status = unreadMessagesCursor.getInt(unreadMessagesCursor.getColumnIndex("status"));
        String text = unreadMessagesCursor.getString(unreadMessagesCursor.getColumnIndex("im"));
        long time = unreadMessagesCursor.getLong(unreadMessagesCursor.getColumnIndex("im_time"));
        String senderId = unreadMessagesCursor.getString(unreadMessagesCursor.getColumnIndex("user_id"));
        return new ImMessage(id, text, time, senderId, flag, status);
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public int getFlag() {
        return flag;
    }

    public int getStatus() {
        return status;
    }
}
