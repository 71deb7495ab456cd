/*
 * Shows one user's profile in a dialog. onCreateView picks one of three layouts from an integer
 * resource, fills the fields from the UserProfile that newInstance put in the arguments, and
 * starts loading the photo gallery in pages of 10. A scroll listener drives paging; it is removed
 * while a request is in flight and re-added only when more pages may exist or after a failure.
 * Tapping the name opens an edit mode whose save stores a custom nickname and notifies the
 * listener, so the caller can refresh its own views.
 */
package unnamed;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UserInfoDialogFragment extends DialogFragment implements View.OnClickListener {
    private RecyclerView galleryView;
    private ImageAdapter galleryAdapter;
    private View contentView;
    private int profileType;
    private UserProfile user;
    /**
     * Read in onCreateView; sizes the requested photos and is passed to the gallery adapter.
     */
    private float density;
    /**
     * Optional; set through setListener before the dialog is shown, and called after each save.
     */
    UserInfoListener listener;
    /**
     * Stays attached for the dialog's whole life, unlike scrollListener, which loadGallery
     * toggles.
     */
    private ScrollPauseListener imagePauseListener = new ScrollPauseListener(ImageLoader.getInstance(), false, true);

    public interface UserInfoListener {
        void onChanged();
    }

    /**
     * The profile travels as a Serializable argument under "user", the key that onCreateView reads
     * it back from.
     */
    public static UserInfoDialogFragment newInstance(UserProfile user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        UserInfoDialogFragment dialog = new UserInfoDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    // loads the next page once the last gallery item is visible
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            // Example: with 10 items the count drops to 9, so once item 9 is the last visible,
            // loadGallery(10) asks for the page after the items already held. A last position of
            // 0, or -1 when none is visible, never loads.
            int totalItemCount = galleryView.getLayoutManager().getItemCount();
            int lastVisibleItemPosition = ((LinearLayoutManager) galleryView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemPosition > 0) {
                ImageAdapter adapter = ((ImageAdapter) galleryView.getAdapter());
                totalItemCount--;
                if (lastVisibleItemPosition >= totalItemCount) {
                    loadGallery(adapter.getItemCount());
                }
            }
        }
    };

    /**
     * startFrom is the number of items already held, and 0 asks for the first page. The scroll
     * listener is removed first so that further scrolling cannot start a second request for the
     * same page.
     */
    private void loadGallery(final int startFrom) {
        galleryView.removeOnScrollListener(scrollListener);
        // round the density up to the next standard density step
        final float roundedDensity = density < 1 ? 1 : (density > 1 && density < 1.5) ? 1.5f : (density > 1.5 && density < 2) ? 2
                : (density > 2 && density < 3) ? 3 : (density > 3 && density < 4) ? 4 : density;
        // The limit of 10 sent here is the same number the success branch compares against to
        // decide whether more pages may follow.
        ApiClient.newRequest("GetUserGallery")
                .addParam("user_id", String.valueOf(user.userId))
                .addParam("StartFrom", String.valueOf(startFrom))
                .addParam("limit", String.valueOf(10))
                .addParam("photosize", "" + Math.round(120 * roundedDensity))
                .sendTyped(new ApiClient.TypedResultListener<UserGalleryResponse>() {
                    @Override
                    public void onSuccess(final UserGalleryResponse response) {
                        // A null or empty result adds nothing and leaves the scroll listener
                        // removed, which ends paging.
                        if (response.photos != null && response.photos.size() > 0) {
                            // Only a non-empty first page makes the gallery visible; later pages
                            // change nothing here.
                            if (startFrom == 0) {
                                galleryView.setVisibility(View.VISIBLE);
                            }
                            // A full page of 10 means more may follow, so paging resumes; a
                            // shorter page is treated as the last.
                            if (response.photos.size() == 10) {
                                galleryView.addOnScrollListener(scrollListener);
                            }
                            // new Handler() binds to the Looper of the thread running onSuccess,
                            // and the items are added on a later pass of that loop.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    galleryAdapter.addItems(response.photos);
                                    galleryAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        // Re-attaching after a failure lets the next scroll to the end retry with
                        // the same startFrom, since the adapter's count has not changed.
                        galleryView.addOnScrollListener(scrollListener);
                    }
                });
    }

    private void setUserName(TextView userNameView, UserProfile user) {// shows the nickname, if set, followed by the user name

        // Custom names are looked up by userId. Example: nickname N for username U shows as
        // "N(U)"; a null or empty nickname shows U alone.
        String nickname = FriendsStore.getInstance().queryCustomNames().get(user.userId);
        if (nickname != null && !nickname.isEmpty()) {
            userNameView.setText(nickname + "(" + user.username + ")");
        } else {
            userNameView.setText(user.username);
        }
    }

    private void bindUser(UserProfile user) {//set/display all data about user to appropriate fields
        ImageView avatarView = (ImageView) contentView.findViewById(R.id.avatar);
        TextView genderView = (TextView) contentView.findViewById(R.id.gender);
        TextView userNameView = (TextView) contentView.findViewById(R.id.user_name);
        TextView photosView = (TextView) contentView.findViewById(R.id.user_photos);
        TextView chatsWithView = (TextView) contentView.findViewById(R.id.user_chats_with);
        TextView languageView = (TextView) contentView.findViewById(R.id.user_language);
        TextView countryView = (TextView) contentView.findViewById(R.id.user_country);
        TextView cityView = (TextView) contentView.findViewById(R.id.user_city);
        final TextInputLayout editLayout = (TextInputLayout) contentView.findViewById(R.id.edit_user_name);
        final EditText nameEdit = (EditText) contentView.findViewById(R.id.new_user_name);

        TextView userIdView = (TextView) contentView.findViewById(R.id.user_id);
        final Button okButton = (Button) contentView.findViewById(R.id.btn_ok);
        final Button saveButton = (Button) contentView.findViewById(R.id.btn_save);
        final Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

        // The avatar is loaded only when the inflated layout contains R.id.avatar; the other views
        // are used without a null check.
        if (avatarView != null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnLoading(R.drawable.no_photo)
                    .showImageOnFail(R.drawable.no_photo)
                    .showImageForEmptyUri(R.drawable.no_photo);
            // Profile type 1 draws the avatar rounded; any other value keeps the default
            // displayer.
            switch (getActivity().getResources().getInteger(R.integer.profile)) {
                case 1:
                    builder.displayer(new RoundedBitmapDisplayer());
                    break;
            }
            // Cancelling first keeps an earlier load for the same view from replacing this image.
            ImageLoader.getInstance().cancelDisplayTask(avatarView);
            ImageLoader.getInstance().displayImage(user.avatar, avatarView, builder.build());
        }

        // OK only dismisses; saving a name belongs to the save button.
        okButton.setText(getResources().getString(android.R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialogFragment.this.dismiss();
            }
        });

        // Photo and chat counts arrive as strings; each is hidden when null or "0" and shown
        // otherwise.
        photosView.setVisibility(View.GONE);
        if (user.photos != null && !user.photos.equals("0")) {
            photosView.setVisibility(View.VISIBLE);
            photosView.setText((user.photos));
        }
        chatsWithView.setVisibility(View.GONE);
        if (user.followers != null && !user.followers.equals("0")) {
            chatsWithView.setVisibility(View.VISIBLE);
            chatsWithView.setText(LocalizedStrings.now_chatting_with + ": " + user.followers);
        }
        setUserName(userNameView, user);
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // начинаем редактировать имя
                editLayout.setVisibility(View.VISIBLE);
                editLayout.setHint(LocalizedStrings.name);
                // The edit field starts from username, not from the current nickname.
                nameEdit.setText(user.username);
                cancelButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
                userNameView.setVisibility(View.GONE);
            }
        });

        saveButton.setText(LocalizedStrings.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // сохраняем ник, меняем вёрстку
                saveButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                userNameView.setVisibility(View.VISIBLE);
                // An empty field saves nothing and keeps the old name, but the listener below is
                // still notified.
                if (!nameEdit.getText().toString().isEmpty()) {
                    FriendsStore.getInstance().updateCustomName(user, nameEdit.getText().toString());
                    setUserName(userNameView, user);

                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // отменяем редактирование
                saveButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                userNameView.setVisibility(View.VISIBLE);
            }
        });
        // Gender "1" uses the female icon and colour and "2" the male ones, with empty text when
        // age is null or "0". Any other gender shows the view only when an age is set, with a
        // neutral icon.
        genderView.setVisibility(View.GONE);

        if (user.gender != null && user.gender.equals("1")) {
            genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_female, 0, 0, 0);
            genderView.setVisibility(View.VISIBLE);
            genderView.setText("");
            if (user.age != null && !user.age.equals("0")) {
                genderView.setTextColor(getResources().getColor(R.color.female_color));
                genderView.setText((user.age));
            }
        } else if (user.gender != null && user.gender.equals("2")) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_male, 0, 0, 0);
            genderView.setText("");
            if (user.age != null && !user.age.equals("0")) {
                genderView.setTextColor(getResources().getColor(R.color.male_color));
                genderView.setText((user.age));
            }
        } else if (user.age != null && !user.age.equals("0")) {
            genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gender, 0, 0, 0);
            genderView.setTextColor(getResources().getColor(android.R.color.primary_text_light));
            genderView.setText((user.age));
            genderView.setVisibility(View.VISIBLE);
        }

        userIdView.setText("id: " + user.userId);

        languageView.setText(" " + user.language);
        // Country and city are hidden when null, empty or "0"; language is shown whatever its
        // value.
        if (user.country != null && user.country.length() != 0 & !user.country.equals("0")) {
            countryView.setText(" " + user.country);
        } else {
            countryView.setVisibility(View.GONE);
        }

        if (user.city != null && user.city.length() != 0 & !user.city.equals("0")) {
            cityView.setText(" " + user.city);
        } else {
            cityView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this so it can be chained onto newInstance, as BaseUserListFragment does.
     */
    public UserInfoDialogFragment setListener(UserInfoListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Density and profile type are read before any view is built, because the layout choice
        // and the gallery adapter depend on them.
        density = getActivity().getResources().getDisplayMetrics().density;
        profileType = getActivity().getResources().getInteger(R.integer.profile);
        switch (profileType) {
            case 0:
                contentView = inflater.inflate(R.layout.fragment_user_info_0, container, false);
                break;
            case 1:
                contentView = inflater.inflate(R.layout.fragment_user_info_1, container, false);

                break;
            case 2:
                contentView = inflater.inflate(R.layout.fragment_user_info_2, container, false);

                break;
            // A profile value other than 0, 1 or 2 returns no view, so none of the bindings below
            // run.
            default:
                return null;

        }
        galleryView = (RecyclerView) contentView.findViewById(R.id.gallery);
        galleryView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        galleryAdapter = new ImageAdapter(getActivity(), density);
        galleryView.setAdapter(galleryAdapter);
        galleryView.addOnScrollListener(imagePauseListener);
        // user must be read before bindUser and loadGallery, which both use it; loadGallery also
        // needs galleryView and density set above.
        user = (UserProfile) getArguments().getSerializable("user");
        bindUser(user);
        loadGallery(0);
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
