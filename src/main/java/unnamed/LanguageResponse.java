package unnamed;

import java.util.List;

public class LanguageResponse {

    @JsonName("languagelist")
    public List<Language> languages;
}
