package unnamed;

public class VideoResponse {

    @JsonName("GetVideo")
    public StreamInfo video;

    @Override
    public String toString() {
        JsonSerializer serializer = new JsonSerializer();
        return serializer.serialize(this);
    }
}
