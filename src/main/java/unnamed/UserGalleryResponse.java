/*
 * Gson model for one gallery page: the "usergallery" list, each entry carrying its small image
 * URL.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserGalleryResponse {

    @SerializedName("usergallery")
    public List<GalleryPhoto> photos;

    public static class GalleryPhoto {
        @SerializedName("small")
        public String smallUrl;
    }
}
