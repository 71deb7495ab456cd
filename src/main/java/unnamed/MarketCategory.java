package unnamed;

public class MarketCategory {

    @ban(a = "header")
    String header;

    @ban(a = "category_id")
    String categoryId;

}
