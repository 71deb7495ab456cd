package unnamed;

/**
 * What a ViewBinder gets besides the view it binds; subclasses carry the details.
 */
public class ItemHolder {
}
