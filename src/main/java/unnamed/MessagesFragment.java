/*
 * Dialog with two tabs: the current user's followers and the incoming messages. onCreateView
 * builds both lists and calls loadFollowers, which requests followers and, when there are any,
 * also requests the message list before filling the follower list through updateSenders. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, puts each pushed message at
 * the top of the message list. Tapping a follower opens a chat directly, while tapping a message
 * first fetches that sender's profile by id; either path closes the dialog.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import org.apache.android.FragmentActivity;
import org.apache.firebase.FcmService;

public class MessagesFragment extends BaseDialogFragment {

    private RecyclerView imList;
    private RecyclerView messagesList;
    private TabLayout tabs;
    private ProgressBar progressBar;
    /**
     * Pauses image loading during flings only. It is added after a non-empty first load and
     * removed before a new first load, so it is never registered twice.
     */
    private ScrollPauseListener scrollListener = new ScrollPauseListener(ImageLoader.getInstance(), false, true);
    private ContactListAdapter senderAdapter;
    private MessagesAdapter messagesAdapter;
    private TextView emptyText;

    /**
     * Slides the message list in from 800 px to the right over 150 ms. The follower list becomes
     * INVISIBLE, so it keeps its layout space.
     */
    private void showMessagesPanel() {
        TranslateAnimation animation = new TranslateAnimation(800, 0, 0, 0);
        animation.setDuration(150);
        messagesList.startAnimation(animation);
        messagesList.setVisibility(View.VISIBLE);
        imList.setVisibility(View.INVISIBLE);
    }

    /**
     * The message request runs only when followers were returned. Both its success and failure
     * paths still call updateSenders, so followers appear even if the messages fail; with no
     * followers, the message list keeps its previous contents.
     */
    private void handleSendersResponse(final UserListResponse response, final boolean loadMore) {
        if (response.users.size() > 0) {
            ApiClient.newRequest("GetImSendersList")
                    .sendTyped(new ApiClient.TypedResultListener<List<IncomingMessage>>() {
                        @Override
                        public void onSuccess(List<IncomingMessage> incomingMessages) {
                            messagesAdapter.setMessages(incomingMessages);
                            updateSenders(response, loadMore);
                        }

                        @Override
                        public void onFailure(String reason) {
                            updateSenders(response, loadMore);
                            Snackbar.make(imList, "Network error, try again", Snackbar.LENGTH_LONG).show();
                        }
                    });
        } else {
            updateSenders(response, loadMore);
        }
    }

    /**
     * Requests the profile for the given id so a chat can be opened from a message row.
     */
    private void openUserById(String userId) {
        Log.d("Dorin", "id = " + userId);
        ApiClient.newRequest("GetInfoById")
                .addParam("user_id", userId)
                .sendTyped(new ApiClient.TypedResultListener<List<UserProfile>>() {
                    @Override
                    public void onSuccess(List<UserProfile> user) {
                        Log.d("Dorin", "List size = " + user.size());
                        // Opens the chat only when exactly one profile comes back; zero or several
                        // results leave the dialog open and do nothing.
                        if (user.size() == 1) {
                            ((FragmentActivity) getActivity()).openChat(user.get(0));
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        Snackbar.make(imList, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    }
                });

    }

    private void loadFollowers(final boolean loadMore) {
        // A first load (loadMore false) removes the scroll listener and shows the progress bar;
        // updateSenders undoes both. On failure only the progress bar is hidden and the listener
        // stays off.
        if (!loadMore) {
            imList.removeOnScrollListener(scrollListener);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiClient.newRequest("FollowersList")
                .addParam("photosize", "240")
                .sendTyped(new ApiClient.TypedResultListener<UserListResponse>() {
                    @Override
                    public void onSuccess(UserListResponse response) {
                        handleSendersResponse(response, loadMore);
                    }

                    @Override
                    public void onFailure(String error) {
                        progressBar.setVisibility(View.GONE);
                        Snackbar.make(imList, "Network error, try again", Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Mirror of showMessagesPanel: the follower list slides in from 800 px to the left and the
     * message list becomes INVISIBLE.
     */
    private void showSendersPanel() {
        TranslateAnimation animation = new TranslateAnimation(-800, 0, 0, 0);
        animation.setDuration(150);
        imList.startAnimation(animation);
        imList.setVisibility(View.VISIBLE);
        messagesList.setVisibility(View.INVISIBLE);
    }

    /**
     * With loadMore true, only the adapter items are replaced; visibility and the progress bar are
     * left unchanged.
     */
    private void updateSenders(UserListResponse response, boolean loadMore) {
        if (loadMore) {
            senderAdapter.replaceItems(response.users);
        } else {
            // An empty first load shows the not-found text and hides the list. The tabs are made
            // visible only in the non-empty branch.
            if (response.users.size() < 1) {
                emptyText.setVisibility(View.VISIBLE);
                imList.setVisibility(View.GONE);
            } else {
                tabs.setVisibility(View.VISIBLE);
                imList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                senderAdapter.replaceItems(response.users);
                imList.addOnScrollListener(scrollListener);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Both adapters are created here, before onCreateView, so the views can attach them
     * immediately and the broadcast receiver has a message adapter to update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog);
        senderAdapter = new ContactListAdapter(new ArrayList<UserProfile>(), true, 0,
                getResources().getInteger(R.integer.avatar),
                new PersonMenuHandler(), new DefaultItemTransformer());
        senderAdapter.setClickListener(new ContactListAdapter.ItemListener() {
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

            // The position is captured so that a change reported by the profile dialog refreshes
            // only that follower's row.
            @Override
            public void onProfile(UserProfile user, final int position) {
                UserInfoDialogFragment.newInstance(user).
                        setListener(new UserInfoDialogFragment.UserInfoListener() {
                            @Override
                            public void onChanged() {
                                senderAdapter.refreshLabels(position);
                            }
                        }).show(getFragmentManager(), "userinfofragment");
            }
        });

        messagesAdapter = new MessagesAdapter();
        // Paired with the unregister call in onDestroy, so the receiver lives as long as the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(
                        receiver, new IntentFilter(FcmService.uiUpdateAction));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the message stored under "last_im". Broadcasts without that extra, such as the
            // one sent by NewMessagesDialog after deleting messages, are ignored.
            IncomingMessage message = (IncomingMessage) intent.getSerializableExtra("last_im");
            if(message != null) {
                // The cast requires messagesList to use a LinearLayoutManager, as set in
                // onCreateView. The first visible position decides how addMessage notifies the
                // list.
                int firstVisible = ((LinearLayoutManager)messagesList.getLayoutManager()).findFirstVisibleItemPosition();
                messagesAdapter.addMessage(message, firstVisible);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_im_list_fragment_layout, null);

        imList = (RecyclerView) view.findViewById(R.id.im_list);
        messagesList = (RecyclerView) view.findViewById(R.id.mes_list);
        // A single divider instance decorates both lists.
        ItemDivider divider = new ItemDivider(getActivity());
        imList.addItemDecoration(divider);
        imList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        imList.setAdapter(senderAdapter);
        messagesList.addItemDecoration(divider);
        // Must stay a LinearLayoutManager because the broadcast receiver casts to that type.
        messagesList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        messagesList.setAdapter(messagesAdapter);
        progressBar = (ProgressBar) view.findViewById(R.id.footer_progressbar);
        emptyText = (TextView) view.findViewById(R.id.empty_textview);
        emptyText.setText(LocalizedStrings.not_found);

        ((TextView)view.findViewById(R.id.title)).setText(LocalizedStrings.now_chatting_with_you);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tabs = ((TabLayout) (view.findViewById(R.id.tabs)));
        tabs.addTab(tabs.newTab().setText(LocalizedStrings.is_watching));
        tabs.addTab(tabs.newTab().setText(LocalizedStrings.is_writing));

        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows followers; any other tab shows messages.
                if (tab.getPosition() == 0) {
                    showSendersPanel();
                } else
                    showMessagesPanel();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Starts the first load as soon as the views exist, passing false so the progress bar and
        // scroll listener are handled.
        loadFollowers(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView messageText;
        TextView timeText;
        ImageView avatar;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.message);
            timeText = (TextView) itemView.findViewById(R.id.time);
            avatar = (ImageView) itemView.findViewById(R.id.imageView);
            nameText = (TextView)itemView.findViewById(R.id.name);
        }

        public void setTime(long time) {
            // Treats the time as seconds since the epoch and multiplies by 1000 to get
            // milliseconds for Date. The result is formatted as day, short month name and 24-hour
            // time, using the device's default locale and time zone.
            Date date = new Date(time * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM HH:mm");
            String dateFormatted = formatter.format(date);
            timeText.setText(dateFormatted);
        }

        public void setMessage(String message) {
            messageText.setText(message);
        }
        /**
         * Caches the image in memory and on disk, downsamples by powers of two and applies EXIF
         * orientation. resetViewBeforeLoading clears the view first, so a recycled row does not
         * keep the previous avatar; no_photo is shown while loading, for an empty URL and when
         * loading fails.
         */
        public void loadAvatar(String url) {
            final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .showImageOnLoading(R.drawable.no_photo)
                    .showImageForEmptyUri(R.drawable.no_photo)
                    .showImageOnFail(R.drawable.no_photo);
            ImageLoader.getInstance().displayImage(url, avatar, builder.build());
        }

        public void setName(String name) {
            nameText.setText(name);
        }
    }

    /**
     * Keeps messages newest first: setMessages replaces the whole list and addMessage inserts at
     * the top.
     */
    class MessagesAdapter extends RecyclerView.Adapter {

        List<IncomingMessage> messages = new ArrayList<IncomingMessage>();

        /**
         * Assigned in onAttachedToRecyclerView, so createHolder works only after the adapter has
         * been attached to a list.
         */
        LayoutInflater inflater;

        @Override
        public int getItemCount() {
            return messages.size();
        }

        public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
            View mes = inflater.inflate(R.layout.all_messages_item, parent, false);
            return new MessageViewHolder(mes);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MessageViewHolder)holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            inflater = LayoutInflater.from(recyclerView.getContext());
        }

        /**
         * The click handler reads the holder's adapter position when the tap happens, not the
         * position it was bound with, so a message inserted at the top in the meantime does not
         * send the tap to the wrong user.
         */
        public void bindHolder(final MessageViewHolder holder, int position) {
            holder.setMessage(messages.get(position).getMessage());
            holder.setTime(messages.get(position).getTime());
            holder.loadAvatar(messages.get(position).getAvatar());
            holder.setName(messages.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the row is no longer in the adapter, so the tap is
                    // ignored.
                    if (holder.getAdapterPosition() >= 0) {
                        openUserById(messages.get(holder.getAdapterPosition()).getUserId());
                    }
                }
            });
        }
        /**
         * Inserts at index 0. When the list shows its first row (first is 0), it redraws
         * everything so the new message appears at the top. Any other value, including -1 for an
         * empty list, uses notifyItemInserted, so the rows already on screen stay in place.
         */
        public void addMessage(IncomingMessage message, int first) {
            messages.add(0, message);
            if(first == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(0);
            }
        }
        public void setMessages(List<IncomingMessage> list) {
            messages.clear();
            messages.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
            return createHolder(viewGroup, index);
        }
    }
}
