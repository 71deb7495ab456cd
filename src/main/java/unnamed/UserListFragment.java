package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserListFragment extends BaseUserListFragment {

    @Override
    public String getTitle() {
        return LocalizedStrings.last_messages;
    }

    @Override
    public ListProvider createProvider() {
        return new ListProvider() {
            @Override
            public List<String> getIds() {
                Set<String> senderIds = new LinkedHashSet<>();
                for (LastMessage message : FriendsStore.getInstance().queryAllLastMessages()) {
                    senderIds.add(String.valueOf(message.getSenderId()));
                }
                return new ArrayList<>(senderIds);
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
    public void dismiss() {
        if (getShowsDialog()) {
            super.dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
