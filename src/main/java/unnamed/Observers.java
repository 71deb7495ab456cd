package unnamed;

public class Observers {

    public interface Observer {
    }
}
