package unnamed;

public class Counter {
    public String getCount() {
        return count;
    }

    @Annotation
    @Label(name = "count")
    private String count;
}
