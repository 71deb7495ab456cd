/*
 * A Gson wrapper for one category's app list, read from the "marketapps" key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MarketAppsResponse {
    @SerializedName("marketapps")
    List<MarketApp> apps;
}
