package unnamed;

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
