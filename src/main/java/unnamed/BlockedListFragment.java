/*
 * Lists blocked users. The ids come from FriendsStore, user states are fetched with
 * GetUserStateById and merged into the stored profiles, and item actions go through
 * UnblockMenuHandler. Tapping a user fetches that user's full info, at most once per id for this
 * fragment instance, before showing it.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BlockedListFragment extends BaseUserListFragment{

    /**
     * Ids whose full info was fetched successfully by this instance; showUserInfo checks it to
     * skip another fetch.
     */
    private ArrayList<Integer> loadedIds = new ArrayList<>();
    @Override
    public String getTitle() {

        return LocalizedStrings.blocked_list;
    }

    @Override
    protected void onItemClicked(UserProfile profile, int position) {
        showUserInfo(profile, position);
    }

    @Override
    protected void onUsersLoaded(ArrayList<UserProfile> profiles) {
        if (profiles != null && !profiles.isEmpty()) {
            List<UserProfile> list = FriendsStore.getBlockedFriends();
            // Merge two lists
            for (int friendsPairedListIndex = 0; friendsPairedListIndex < list.size(); friendsPairedListIndex++) {
                // For each stored friend, the first loaded profile with the same userId supplies
                // im and stream, and is removed so it cannot match again. profiles is then
                // replaced by the stored list, so the store decides order and membership. For
                // example, stored [A, B] and loaded [B', C] end as [A, B], with B updated from B'
                // and C dropped.
                for (int newPairedListsIndex = 0; newPairedListsIndex < profiles.size(); newPairedListsIndex++) {
                    if (list.get(friendsPairedListIndex).userId == profiles.get(newPairedListsIndex).userId) {
                        list.get(friendsPairedListIndex).im = profiles.get(newPairedListsIndex).im;
                        list.get(friendsPairedListIndex).stream = profiles.get(newPairedListsIndex).stream;
                        profiles.remove(newPairedListsIndex);
                        break;
                    }
                }
            }
            profiles.clear();
            profiles.addAll(list);
        } else {
            // A null or empty result clears the stored blocked list.
            FriendsStore.clearBlockedFriends();
        }
    }

    @Override
    public ListProvider createProvider() {

        return new ListProvider() {
            @Override
            public List<String> getIds() {
                return FriendsStore.getBlockedFriendIds();
            }
        };
    }

    @Override
    protected void showUserInfo(final UserProfile profile, final int position) {
        if (loadedIds.contains(profile.userId)) {
            super.showUserInfo(profile, position);
        } else {
            // Shows a progress dialog while a single-id GetInfoById request with photosize 240
            // runs.
            final ProgressDialog loader = new ProgressDialog(getActivity());
            loader.setMessage("Loading...");
            loader.show();
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(String.valueOf(profile.userId));
            ApiClient.newRequest("GetInfoById")
                    .addParam("photosize", "240")
                    .addListParam("user_id", userIds)
                    .sendTyped(new ApiClient.TypedResultListener<ArrayList<UserProfile>>() {
                @Override
                public void onFailure(String message) {
                    // On failure the id is not recorded and the list is not reloaded, so the next
                    // tap tries again.
                    loader.dismiss();
                    AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, "Error getting data", null);
                    dialogFragment.show(getFragmentManager(), "error");
                }

                @Override
                public void onSuccess(ArrayList<UserProfile> data) {
                    loader.dismiss();
                    // With at least one result, the first is stored and the id recorded before the
                    // base details view opens.
                    if (data != null && data.size() >= 1) {
                        loadedIds.add(profile.userId);
                        FriendsStore.updateFriend(data.get(0));
                        BlockedListFragment.super.showUserInfo(profile, position);
                    } else {
                        // An empty or null answer removes this user from the store and shows a
                        // message instead of the details.
                        FriendsStore.deleteFriend(profile.userId);
                        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(null, "User lost his account", null);
                        dialogFragment.show(getFragmentManager(), "error");
                    }
                    // Reloads the list after either outcome, so updated or removed entries show.
                    loadUsers();
                }
            });

        }
    }

    @Override
    protected String getApiMethod() {
        return "GetUserStateById";
    }

    @Override
    public ItemActionHandler createActionHandler() {

        return new UnblockMenuHandler();
    }

    @Override
    public ItemTransformer createTransformer() {
        // Returns the list unchanged.
        return new ItemTransformer() {
            @Override
            public List<UserProfile> transform(List<UserProfile> input) {
                return input;

            }
        };
    }
}
