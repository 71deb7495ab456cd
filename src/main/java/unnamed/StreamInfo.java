package unnamed;

public class StreamInfo {
    @JsonName("server")
    public String server;

    @JsonName("port")
    public String port;

    @JsonName("error")
    public int error;

    @JsonName("user_stream_id")
    public String userStreamId;

    @JsonName("stream_type")
    public int streamType;
}
