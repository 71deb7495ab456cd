/*
 * Gson model that wraps the "countrylist" JSON array as a list of Country.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CountryResponse {

    @SerializedName("countrylist")
    public List<Country> countries;
}
