package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps the StreamInfo under JSON key "GetVideo"; toString writes the whole object back to JSON
 * with a new Gson.
 */
public class VideoResponse {

    @SerializedName("GetVideo")
    public StreamInfo video;

    @Override
    public String toString() {
        Gson serializer = new Gson();
        return serializer.toJson(this);
    }
}
