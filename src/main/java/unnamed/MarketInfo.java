package unnamed;

public class MarketInfo{
    @JsonName("user_level")
    public int userLevel;
    @JsonName("market")
    public String market;
}
