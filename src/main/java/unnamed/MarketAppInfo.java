package unnamed;

import com.google.gson.annotations.SerializedName;

public class MarketAppInfo {

    @SerializedName("id")
    String id;

    @SerializedName("image_url")
    String imageUrl;

    @SerializedName("title")
    String title;

    @SerializedName("teaser")
    String teaser;

    @SerializedName("description")
    String description;

    @SerializedName("download_count")
    String downloadCount;

    @SerializedName("market_url")
    String marketUrl;

    @SerializedName("download_url")
    String downloadUrl;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
