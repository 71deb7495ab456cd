package unnamed;

import java.util.List;

public class MyFriendsFragment extends BaseUserListFragment {

    @Override
    public String getTitle() {
        return LocalizedStrings.only_friends;
    }

    @Override
    public ListProvider createProvider() {
        return new ListProvider() {
            @Override
            public List<String> getIds() {
                return FriendsStore.getNormalFriendIds();
            }
        };
    }

    @Override
    public ItemActionHandler createActionHandler() {
        return new PersonMenuHandler();
    }

    @Override
    public ItemTransformer createTransformer() {
        return new DefaultItemTransformer();
    }

    @Override
    protected void onItemClicked(UserProfile profile, int pos) {
        super.onItemClicked(profile, pos);
        // the chat opens in the main frame, behind this dialog
        dismiss();
    }
}
