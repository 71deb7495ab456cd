/*
 * A dialog-styled list of user profiles whose data and behaviour come from four factory methods
 * that subclasses supply and that onCreate calls. onCreate builds the adapter and wires its item,
 * report and profile callbacks. onCreateView binds the RecyclerView and the status views, then
 * calls loadUsers. loadUsers requests profiles for the provider's ids and switches between the
 * loading, empty and list views. A tapped item opens a chat through the host activity, and a
 * tapped profile opens UserInfoDialogFragment, whose name change refreshes that row.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import org.apache.android.FragmentActivity;

public abstract class BaseUserListFragment extends BaseDialogFragment {

    private RecyclerView listView;
    private ProgressBar loadingView;
    private TextView emptyView;
    private ContactListAdapter adapter;
    private ListProvider provider;
    private ItemActionHandler actionHandler;
    private ItemTransformer transformer;
    /**
     * Removed at the start of every load and added only after a non-empty load succeeds, so it is
     * attached only while the list shows results.
     */
    private ScrollPauseListener scrollListener = new ScrollPauseListener(ImageLoader.getInstance(), false, true);


    public abstract String getTitle();

    public abstract ListProvider createProvider();

    public abstract ItemActionHandler createActionHandler();

    public abstract ItemTransformer createTransformer();

    /**
     * Hook called with every successful response before the empty check, so it also receives null
     * or empty lists; the default does nothing.
     */
    protected void onUsersLoaded(ArrayList<UserProfile> users){

    }

    /**
     * Subclasses may override the API method name; loadUsers sends the same photosize and user_id
     * parameters whatever the method.
     */
    protected String getApiMethod(){
        return "GetInfoById";
    }

    /**
     * The host activity must be the imported FragmentActivity, or the cast throws
     * ClassCastException.
     */
    protected void onItemClicked(UserProfile profile, int pos){
        FragmentActivity mainActivity = (FragmentActivity) getActivity();
        mainActivity.openChat(profile);
    }

    protected void showReportDialog(String userId){
        ReportDialog reportDialog = ReportDialog.newInstance(userId);
        reportDialog.show(getFragmentManager(), reportDialog.getClass().getName());
    }

    /**
     * Requires the views bound in onCreateView and the provider created in onCreate. The progress
     * bar stays visible until one of the two callbacks hides it.
     */
    protected void loadUsers() {
        listView.removeOnScrollListener(scrollListener);
        loadingView.setVisibility(View.VISIBLE);
        ApiClient.newRequest(getApiMethod())
                .addParam("photosize", "240")
                .addListParam("user_id", provider.getIds())
                .sendTyped(new ApiClient.TypedResultListener<ArrayList<UserProfile>>() {
                    @Override
                    public void onFailure(String error) {
                        // A failed request looks the same as an empty result: the empty text
                        // replaces the list.
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ArrayList<UserProfile> users) {
                        onUsersLoaded(users);
                        if (users == null || users.size() < 1 ) {// show no results view
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Replaces rather than appends, so each load shows only the latest
                            // response.
                            adapter.replaceItems(users);
                            listView.addOnScrollListener(scrollListener);
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * The listener captures position, so after the dialog saves a name only that row's labels are
     * refreshed.
     */
    protected void showUserInfo(UserProfile user, int position) {
        UserInfoDialogFragment userInfoFragment = UserInfoDialogFragment.newInstance(user)
                .setListener(new UserInfoDialogFragment.UserInfoListener() {
                    @Override
                    public void onChanged() {
                        adapter.refreshLabels(position);
                    }
                });
        userInfoFragment.show(getFragmentManager(), "userinfofragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factories run before the adapter is built because the adapter takes the action
        // handler and transformer. Provider and title are read later, in loadUsers and
        // onCreateView, which the fragment lifecycle calls after onCreate.
        provider = createProvider();
        title = getTitle();
        actionHandler = createActionHandler();
        transformer = createTransformer();
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog);
        // The adapter starts with an empty list that loadUsers later fills.
        adapter = new ContactListAdapter(new ArrayList<UserProfile>(), false, 0, getResources().getInteger(R.integer.avatar), actionHandler, transformer);
        adapter.setClickListener(new ContactListAdapter.ItemListener() {
            @Override
            public void onItemClick(UserProfile profile, int position) {
                BaseUserListFragment.this.onItemClicked(profile, position);
            }

            @Override
            public void onReport(String userid) {
                showReportDialog(userid);
            }

            @Override
            public void onProfile(UserProfile profile, int position) {
                showUserInfo(profile, position);
            }
        });

    }
    private String title;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_im_list_fragment_layout, container, false);
        listView = (RecyclerView) view.findViewById(R.id.im_list);
        ItemDivider itemDivider = new ItemDivider(getActivity());
        listView.addItemDecoration(itemDivider);
        // One span in vertical orientation lays the items out as a single column.
        listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        listView.setAdapter(adapter);

        loadingView = (ProgressBar) view.findViewById(R.id.footer_progressbar);
        emptyView = (TextView) view.findViewById(R.id.empty_textview);
        emptyView.setText(LocalizedStrings.not_found);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        View cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each creation of the view starts a fresh load.
        loadUsers();
        return view;
    }

    @Override
    public void onPause() {
        adapter.pauseLoaders();
        super.onPause();
    }

    @Override
    public void onResume() {
        adapter.resumeLoaders();
        super.onResume();
    }
}
