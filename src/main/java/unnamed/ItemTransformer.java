/*
 * Turns the adapter's source profiles into the list it displays.
 */
package unnamed;

import java.util.List;

public interface ItemTransformer {
	List<UserProfile> transform(List<UserProfile> profiles);
}
