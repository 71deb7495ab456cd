package unnamed;

import java.util.List;

public class MarketAppsResponse {
    @ban(a = "marketapps")
    List<MarketApp> apps;
}
