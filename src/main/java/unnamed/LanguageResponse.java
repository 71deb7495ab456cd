/*
 * Gson model that wraps the "languagelist" JSON array as a list of Language.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LanguageResponse {

    @SerializedName("languagelist")
    public List<Language> languages;
}
