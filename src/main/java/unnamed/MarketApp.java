/*
 * Holds one app entry that Gson parses from the server's JSON, with each field bound to the JSON
 * key in its SerializedName. It carries the list data (id, title, logo, package name and download
 * count) and a nested MarketAppInfo that the detail screen uses.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class MarketApp {

    @SerializedName("app_id")
    String appId;

    @SerializedName("title")
    String title;

    @SerializedName("logo512x512")
    String logoUrl;

    @SerializedName("package_name")
    String packageName;

    @SerializedName("marketappinfo")
    MarketAppInfo marketAppInfo;

    /**
     * AppListAdapter reads this field directly, since it has no getter.
     */
    @SerializedName("downloaded")
    int downloaded;

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public MarketAppInfo getMarketAppInfo() {
        return marketAppInfo;
    }
}
