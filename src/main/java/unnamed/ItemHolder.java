package unnamed;

public class ItemHolder {
}
