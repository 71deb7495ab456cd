/*
 * Dialog listing the users who have sent new messages, with a button to delete all messages.
 * onCreateView builds the list and calls loadSenders, which shows either the list or a not-found
 * text depending on whether senders come back. After the server confirms a delete,
 * deleteAllMessages closes the dialog, clears the locally stored last messages and sends the UI
 * update broadcast for listening screens. Tapping a sender opens a chat and closes the dialog; the
 * adapter's image loading pauses and resumes with the dialog.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import org.apache.android.FragmentActivity;
import org.apache.firebase.FcmService;

public class NewMessagesDialog extends BaseDialogFragment {
    private RecyclerView imList;
    private ProgressBar progressBar;
    private ScrollPauseListener scrollListener = new ScrollPauseListener(ImageLoader.getInstance(), false, true);
    private ContactListAdapter adapter;
    private TextView emptyText;

    /**
     * Removes the scroll listener before the request and adds it back only for a non-empty result,
     * so repeated loads never register it twice. The progress bar is hidden on both success and
     * failure.
     */
    private void loadSenders() {
        imList.removeOnScrollListener(scrollListener);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.newRequest("ImSendersList")
                .addParam("photosize", "240")
                .sendTyped(new ApiClient.TypedResultListener<UserListResponse>() {
                    @Override
                    public void onSuccess(UserListResponse response) {
                        if (response.users.size() < 1) {
                            emptyText.setVisibility(View.VISIBLE);
                            imList.setVisibility(View.GONE);
                        } else {
                            imList.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            adapter.replaceItems(response.users);
                            imList.addOnScrollListener(scrollListener);
                        }

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String error) {
                        progressBar.setVisibility(View.GONE);
                        Snackbar.make(imList, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends the current session user's id. Local data changes only after the server confirms; on
     * failure nothing is cleared and a snackbar is shown.
     */
    private void deleteAllMessages() {
        ApiClient.newRequest("DelIM")
                .addParam("app_user_id", String.valueOf(UserSession.getInstance().getUser().userId))
                .sendTyped(new ApiClient.TypedResultListener<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel response) {
                        dismiss();
                        FriendsStore.getInstance().deleteAllLastMessages();
                        // The broadcast carries no extras; it only signals that local message data
                        // has changed.
                        LocalBroadcastManager.getInstance(getContext()).
                                sendBroadcast(new Intent(FcmService.uiUpdateAction));
                    }

                    @Override
                    public void onFailure(String error) {
                        Snackbar.make(imList, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog);
        adapter = new ContactListAdapter(new ArrayList<UserProfile>(), true, 0,
                getResources().getInteger(R.integer.avatar),
                new PersonMenuHandler(), new DefaultItemTransformer());
        adapter.setClickListener(new ContactListAdapter.ItemListener() {
            @Override
            public void onItemClick(UserProfile user, int position) {
                ((FragmentActivity) getActivity()).openChat(user);
                dismiss();
            }

            @Override
            public void onReport(String userId) {
                ReportDialog dialog = ReportDialog.newInstance(userId);
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }

            @Override
            public void onProfile(UserProfile user, final int position) {
                UserInfoDialogFragment.newInstance(user).
                        setListener(new UserInfoDialogFragment.UserInfoListener() {
                            @Override
                            public void onChanged() {
                                adapter.refreshLabels(position);
                            }
                        }).show(getFragmentManager(), "userinfofragment");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_im_list_fragment_layout, null);

        imList = (RecyclerView) view.findViewById(R.id.im_list);
        ItemDivider divider = new ItemDivider(getActivity());
        imList.addItemDecoration(divider);
        imList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        imList.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.footer_progressbar);
        emptyText = (TextView) view.findViewById(R.id.empty_textview);
        emptyText.setText(LocalizedStrings.not_found);
        // The shared layout's remove button is made visible and labelled here.
        Button mBtnRemove = (Button) view.findViewById(R.id.btn_remove);
        mBtnRemove.setVisibility(View.VISIBLE);
        mBtnRemove.setText(LocalizedStrings.delete_all_messages);
        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllMessages();
            }
        });

        ((TextView)view.findViewById(R.id.title)).setText(LocalizedStrings.new_messages);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadSenders();

        return view;
    }

    /**
     * Pauses the adapter's image loads before the parent pause; onResume resumes them before the
     * parent resume.
     */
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
