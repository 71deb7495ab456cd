/*
 * Contract for objects that can be told to update themselves.
 */
package unnamed;

public interface Updatable {
    public void update();
}
