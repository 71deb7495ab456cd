/*
 * One category parsed from JSON: its tab header and the id sent when its apps are requested.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class MarketCategory {

    @SerializedName("header")
    String header;

    @SerializedName("category_id")
    String categoryId;

}
