/*
 * A Gson wrapper whose "marketcategory" array becomes the list of categories shown as tabs.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MarketCategoriesResponse {

	@SerializedName("marketcategory")
	List<MarketCategory> categories;

	public List<MarketCategory> getCategories() {
		return categories;
	}

}
