/*
 * Returns what FriendsStore.removeBlocked gives for the profiles, used as the adapter's display
 * list.
 */
package unnamed;

import java.util.List;

public class DefaultItemTransformer implements ItemTransformer {

	@Override
	public List<UserProfile> transform(List<UserProfile> profiles) {
		return FriendsStore.removeBlocked(profiles);
	}
}
