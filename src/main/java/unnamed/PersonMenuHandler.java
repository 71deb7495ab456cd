/*
 * Opens a popup on the tapped avatar with chat, profile, report and block entries, and adds a
 * remove-friend entry when FriendsStore.isFriend is true. Chosen items are matched by their text
 * against LocalizedStrings, so these titles must stay distinct. Chat, profile and report are
 * passed to the listener when it is not null. Remove and block update FriendsStore, show a
 * Snackbar on the RecyclerView and remove the row from the adapter's live display list.
 */
package unnamed;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

public class PersonMenuHandler implements ItemActionHandler {
	@Override
	public void handle(final View v, final UserProfile profile, final int position, final ContactListAdapter.ItemListener listener, final List<UserProfile> displayItems, final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
		PopupMenu menu = new PopupMenu(v.getContext(), v);
		menu.getMenu().add(LocalizedStrings.chat);
		menu.getMenu().add(LocalizedStrings.profile);
		menu.getMenu().add(LocalizedStrings.report_abuse);
		menu.getMenu().add(LocalizedStrings.block_person);
		if (FriendsStore.isFriend(profile.userId)) {
			menu.getMenu().add(LocalizedStrings.delete_from_friends);
		}
		menu.show();
		// Registering the listener after show() still catches the tap, because menu clicks arrive
		// later on the main thread.
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (String.valueOf(item).equals(LocalizedStrings.chat)) {
					if (listener != null) {
						listener.onItemClick(profile, position);
					}
				}
				if (String.valueOf(item).equals(LocalizedStrings.report_abuse)) {
					if (listener != null) {
						listener.onReport(String.valueOf(profile.userId));
					}
				}
				if (String.valueOf(item).equals(LocalizedStrings.profile)) {
					if (listener != null) {
						listener.onProfile(profile, position);
					}
				}
				if (String.valueOf(item).equals(LocalizedStrings.delete_from_friends)) {
					FriendsStore.deleteFriend(profile.userId);
					Snackbar.make(recyclerView, LocalizedStrings.done, Snackbar.LENGTH_SHORT).show();
					// The position comes from positionOf at tap time. Removing it from the
					// adapter's own list before notifyItemRemoved keeps the item count and the
					// animation in step. sourceItems is not changed, so sourceCount still includes
					// this user.
					displayItems.remove(position);
					adapter.notifyItemRemoved(position);
				}
				if (String.valueOf(item).equals(LocalizedStrings.block_person)) {
					FriendsStore.blockFriend(profile.userId);
					Snackbar.make(recyclerView, LocalizedStrings.done, Snackbar.LENGTH_SHORT).show();
					displayItems.remove(position);
					adapter.notifyItemRemoved(position);
				}
				// Returning true marks the click as handled for every item.
				return true;
			}
		});
	}
}
