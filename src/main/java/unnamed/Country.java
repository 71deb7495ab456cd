/*
 * Gson model for one country and its count, compared and hashed by countryId alone.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName("country")
    public String countryName;

    @SerializedName("count")
    public int count;

    @SerializedName("countryid")
    public String countryId = "";

    @Override
    public boolean equals(Object o) {
        if (o instanceof Country) {
            // countryId defaults to empty, so two countries without an id are equal.
            return ((Country) o).countryId.equals(this.countryId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.countryId.hashCode();
    }

    @Override
    public String toString() {
        // Example: name "Spain" with count 3 gives "Spain: 3"; a null name gives the localized
        // any-country text.
        if (this.countryName == null) {
            return LocalizedStrings.any_country;
        }
        return this.countryName + ": " + count;
    }
}
