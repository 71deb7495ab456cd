package unnamed;

import java.util.List;

public class UserGalleryResponse {

    @JsonName("usergallery")
    public List<GalleryPhoto> photos;

    public static class GalleryPhoto {
        @JsonName("small")
        public String smallUrl;
    }
}
