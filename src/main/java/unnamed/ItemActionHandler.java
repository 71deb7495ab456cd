/*
 * Called on an avatar tap with everything needed to act on the row and then update the adapter.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public interface ItemActionHandler {
	void handle(View v, UserProfile profile, int position, ContactListAdapter.ItemListener clickListener, List<UserProfile> displayItems, RecyclerView recyclerView, RecyclerView.Adapter adapter);
}
