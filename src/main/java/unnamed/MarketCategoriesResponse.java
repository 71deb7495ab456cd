package unnamed;

import java.util.List;

public class MarketCategoriesResponse {

	@ban(a="marketcategory")
	List<MarketCategory> categories;

	public List<MarketCategory> getCategories() {
		return categories;
	}

}
