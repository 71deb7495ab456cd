package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The menu's "chat" page: the users who wrote to you, i.e. the senders in the last-messages
 * store. A tap opens the chat. MenuFragment puts it into main_frame on the back stack, so it
 * runs embedded there rather than as a dialog.
 */
public class UserListFragment extends BaseUserListFragment {

    @Override
    public String getTitle() {
        return LocalizedStrings.last_messages;
    }

    @Override
    public ListProvider createProvider() {
        return new ListProvider() {
            @Override
            public List<String> getNames() {
                Set<String> senderIds = new LinkedHashSet<>();
                for (LastMessage message : FriendsStore.getInstance().queryAllLastMessages()) {
                    senderIds.add(String.valueOf(message.getSenderId()));
                }
                return new ArrayList<>(senderIds);
            }
        };
    }

    @Override
    public ItemActionHandler createItemConfig() {
        return new PersonMenuHandler();
    }

    @Override
    public ItemTransformer createDataSource() {
        return new DefaultItemTransformer();
    }

    /**
     * The close button leaves the page the way Back does when it is not shown as a dialog.
     */
    @Override
    public void dismiss() {
        if (getShowsDialog()) {
            super.dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
