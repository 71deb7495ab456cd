package unnamed;

import java.util.List;

public class CountryResponse {

    @JsonName("countrylist")
    public List<Country> countries;
}
