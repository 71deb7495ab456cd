/*
 * Opens a popup with a single unblock entry on the tapped avatar. Choosing it calls
 * FriendsStore.unblockFriend, shows a Snackbar on the RecyclerView and removes the row from the
 * adapter's display list.
 */
package unnamed;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

public class UnblockMenuHandler implements ItemActionHandler {
	@Override
	public void handle(final View v, final UserProfile profile, final int position, ContactListAdapter.ItemListener clickListener, final List<UserProfile> displayItems, final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
		PopupMenu menu = new PopupMenu(v.getContext(), v);
		menu.getMenu().add(LocalizedStrings.unblock_person);
		menu.show();
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (String.valueOf(item).equals(LocalizedStrings.unblock_person)) {
					FriendsStore.unblockFriend(profile.userId);
					Snackbar.make(recyclerView, LocalizedStrings.done, Snackbar.LENGTH_SHORT).show();
					// Uses the position computed at tap time, then notifies the adapter so its
					// count matches displayItems.
					displayItems.remove(position);
					adapter.notifyItemRemoved(position);
				}
				return true;
			}
		});
	}
}
