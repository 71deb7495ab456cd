package unnamed;

/**
 * One row of FilterableAdapter: a name (country, language, city), its user count and its key.
 */
public class FilterItem {
    String name;
    String count;
    String key;

    public FilterItem(String name, String count, String key) {
        this.name = name;
        this.count = count;
        this.key = key;
    }
}
