package unnamed;

public class MarketApp {

    @ban(a = "app_id")
    String appId;

    @ban(a = "title")
    String title;

    @ban(a = "logo512x512")
    String logoUrl;

    @ban(a = "package_name")
    String packageName;

    @ban(a = "marketappinfo")
    MarketAppInfo marketAppInfo;

    @ban(a = "downloaded")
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
