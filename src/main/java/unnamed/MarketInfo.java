/*
 * Gson model that pairs the JSON fields user_level, as an int, and market.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class MarketInfo{
    @SerializedName("user_level")
    public int userLevel;
    @SerializedName("market")
    public String market;
}
