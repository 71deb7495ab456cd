/*
 * Gson model of a stream endpoint: server and port as strings, an integer error code, the user
 * stream id and an integer stream type.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class StreamInfo {
    @SerializedName("server")
    public String server;

    @SerializedName("port")
    public String port;

    @SerializedName("error")
    public int error;

    @SerializedName("user_stream_id")
    public String userStreamId;

    @SerializedName("stream_type")
    public int streamType;
}
