package unnamed;

public class KeyValueHolder {
    public static class KeyValueTag {
        @JsonName("value")
        public String value;
        @JsonName("tag")
        public String tag;
    }
}
