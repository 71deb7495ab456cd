/*
 * Gson model for one language, its ISO 639-1 code and a count, compared and hashed by languageId
 * alone.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Language {
    @SerializedName("language_639_1")
    public String iso639_1Code;

    @SerializedName("language")
    public String languageName;

    @SerializedName("count")
    public int count;

    @SerializedName("language_id")
    public String languageId = "";

    @Override
    public boolean equals(Object o) {
        if (o instanceof Language) {
            // languageId defaults to empty, so two languages without an id are equal.
            return ((Language) o).languageId.equals(this.languageId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.languageId.hashCode();
    }

    @Override
    public String toString() {
        // Example: name "German" with count 7 gives "German: 7"; a null name gives the localized
        // any-language text.
        if (this.languageName == null) {
            return LocalizedStrings.any_language;
        }
        return this.languageName + ": " + count;
    }
}
