/*
 * Adapts a list of user profiles to a RecyclerView in one of seven layout modes (0–6), chosen at
 * construction together with an avatar corner style and a last-message flag. The constructor
 * passes the source list through an ItemTransformer to build displayItems, and getItemCount,
 * itemAt and positionOf all read that transformed list. On bind, bindHolder fills each row field
 * through a helper that shows or hides its view by layout mode and by blank or "0" values. When a
 * holder is attached to the window, an observer is registered with SipClient for its bound
 * profile, tracked in two maps shared by all holders; detaching, pausing or replacing the data
 * unregisters or switches these observers. Avatar taps go to the ItemActionHandler and row taps go
 * to the ItemListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends RecyclerView.Adapter {

	/**
	 * Starts at -1 because inflateHolder increments it before assigning it, so the first holder
	 * gets creationOrder 0.
	 */
	int holderCount = -1;

	/**
	 * Set in onAttachedToRecyclerView and null before that; it is handed to the action handler,
	 * which uses it to anchor its Snackbar.
	 */
	private RecyclerView recyclerView;

	/**
	 * May be null: row clicks check it, but the action handler receives it as it is.
	 */
	ItemListener clickListener;
	/**
	 * Holds the caller's own list object, so appendItems and replaceItems change that list in
	 * place.
	 */
	private List<UserProfile> sourceItems;
	/**
	 * The transformed list that all adapter positions index into; action handlers remove entries
	 * from it directly and then notify the adapter.
	 */
	private List<UserProfile> displayItems;
	private boolean showLastMessage;
	private int layoutMode;
	/**
	 * Custom names keyed by user id. They are loaded once here and reloaded only by refreshLabels.
	 */
	private Map<Integer, String> labels;
	/**
	 * 2 and 1 select two different RoundedBitmapDisplayer setups in bindAvatar; any other value
	 * keeps the loader's default displayer.
	 */
	private int roundStyle;
	ItemActionHandler actionHandler;
	ItemTransformer transformer;

	public ContactListAdapter(List<UserProfile> items, boolean showLast, int mode, int roundStyleVal, ItemActionHandler actionHandler, ItemTransformer transformer) {
		this.transformer = transformer;
		this.sourceItems = items;
		this.layoutMode = mode;
		this.roundStyle = roundStyleVal;
		this.showLastMessage = showLast;
		// The transformer may drop entries, so a display position need not match the same index in
		// sourceItems.
		this.displayItems = transformer.transform(items);
		this.labels = FriendsStore.getInstance().queryCustomNames();
		this.actionHandler = actionHandler;
	}

	/**
	 * indexOf depends on UserProfile.equals and returns -1 once the profile is gone. It is called
	 * at click time, so removals made after binding are taken into account.
	 */
	private int positionOf(UserProfile profile) {
		return displayItems.indexOf(profile);
	}

	/**
	 * When a custom label exists it is shown first with the username in parentheses; for example,
	 * label "Work" and username "user42" give "Work (user42)". Otherwise only the username is
	 * shown.
	 */
	private void bindName(ViewHolder holder, UserProfile profile) {
		String title;
		if (labels.containsKey(profile.userId)) {
			title = labels.get(profile.userId) + " (" + profile.username + ")";
		} else {
			title = profile.username;
		}
		holder.nameView.setText(title);
	}

	/**
	 * The view is hidden first so a recycled row never keeps another profile's text. It is shown
	 * again only in list modes 0 and 4, when showLastMessage is set and the text is not empty. A
	 * null view means the inflated layout has no such field.
	 */
	private void bindLastMessage(ViewHolder holder, String lastIm) {
		if (holder.lastMessageView != null) {
			holder.lastMessageView.setVisibility(View.GONE);
			if (showLastMessage
					&& (layoutMode == 0 || layoutMode == 4)) {
				if (lastIm != null && !lastIm.isEmpty()) {
					holder.lastMessageView.setText(lastIm);
					holder.lastMessageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds new image options on every bind. The corner-style displayer is set first, and layout
	 * modes 2, 5 and 6 then set a different displayer that replaces it, because the builder keeps
	 * only the last one set.
	 */
	private void bindAvatar(final ViewHolder holder, String avatarUrl, final UserProfile profile) {
		final DisplayImageOptions.Builder opts = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo);

		if (roundStyle == 2) {
			opts.displayer(new RoundedBitmapDisplayer());
		} else if (roundStyle == 1) {
			opts.displayer(new RoundedBitmapDisplayer(0, 4));
		}
		if (layoutMode == 5 || layoutMode == 2) {
			opts.displayer(new ImageViewDisplayer(holder.nameView));
		} else if (layoutMode == 6) {
			opts.displayer(new AspectHeightDisplayer());
		}

		// Stops any load still running for this ImageView, so a slow image for the previous
		// profile cannot appear in a recycled row.
		ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
		// The current user's own avatar comes from local preferences
		if (profile.userId == UserSession.getInstance().getUser().userId) {
			// When the preference is missing, the default is an empty URI, which the options above
			// show as the no_photo placeholder.
			avatarUrl = holder.itemView.getContext().getSharedPreferences("avatar", Context.MODE_PRIVATE).getString("avatar", "");
		}
		ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView, opts.build());
		// The handler gets the live display list, the RecyclerView and this adapter, so it can
		// remove the row and send the notification itself.
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.handle(v, profile, positionOf(profile), clickListener, displayItems, recyclerView, ContactListAdapter.this);
			}
		});
	}

	/**
	 * "0" counts as no value for both country and city. For example, in mode 0 or 4, country
	 * "France" with city "0" shows the country label followed by " France", and city "Paris"
	 * appends ", Paris". All other modes leave the view hidden.
	 */
	private void bindCountry(ViewHolder holder, String countryName, String cityName) {
		if (holder.locationView != null) {
			holder.locationView.setVisibility(View.GONE);
			if (layoutMode == 0 || layoutMode == 4) {
				if (countryName != null && !countryName.equals("0")) {
					if (cityName == null || cityName.equals("0")) {
						holder.locationView.setText(LocalizedStrings.country.concat(" ").concat(countryName));
					} else {
						holder.locationView.setText(LocalizedStrings.country.concat(" ").concat(countryName).concat(", ").concat(cityName));
					}
					holder.locationView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * In modes 0 and 4 the language name is shown after its label, or the view is hidden when the
	 * name is empty. Other modes show upper-cased codes: "en" and "us" give "EN/US", and country
	 * code "0" gives "EN/--"; both codes must be non-null there. Unlike the location and photos
	 * views, langView has no null check, so every layout needs an R.id.lang_code view.
	 */
	private void bindLanguage(ViewHolder holder, String languageVal, String languageCode, String countryCode) {
		if (layoutMode == 0 || layoutMode == 4) {
			holder.langView.setVisibility(View.GONE);
			if (languageVal != null && !languageVal.isEmpty()) {
				holder.langView.setVisibility(View.VISIBLE);
				holder.langView.setText(LocalizedStrings.language.concat(" ").concat(languageVal));
			}
		} else {
			String codeVal;
			codeVal = languageCode.toUpperCase()
					+ "/"
					+ (countryCode.toUpperCase().equals("0") ? "--" : countryCode
							.toUpperCase());
			holder.langView.setVisibility(View.VISIBLE);
			holder.langView.setText(codeVal);
		}
	}

	/**
	 * attachHolder passes holder.boundItem as item, so both names refer to the same profile. One
	 * observer is created per profile and reused by every holder that shows it. The holder is
	 * appended to that profile's list, so attaching the same holder again adds a second entry.
	 * Holders with no bound profile register nothing.
	 */
	private void attachLoader(UserProfile item, final ViewHolder holder) {
		if (holder.boundItem != null) {
			if (loaderCallbacks.get(holder.boundItem) == null) {
				loaderCallbacks.put(holder.boundItem, new Observers.Observer() {
				});
			}
			if (pendingHolders.get(item) == null) {
				pendingHolders.put(item, new ArrayList<ViewHolder>());
			}
			pendingHolders.get(item).add(holder);
			SipClient.getInstance().addObserver(item.userId, loaderCallbacks.get(item));
		}
	}

	/**
	 * The stream view is hidden before bindStreamIcon runs, so that method only ever has to show
	 * it. Binding happens before onViewAttachedToWindow, so the boundItem set here is the one
	 * attachLoader registers. Four categories first release the previous profile's observer and
	 * then clear boundItem. A level that matches none of the checks leaves boundItem as it was.
	 */
	private void bindStream(final ViewHolder holder, final UserProfile person) {
		holder.streamView.setVisibility(View.GONE);
		bindStreamIcon(holder, person);
		if (person.userLevel == UserCategory.INNOCENT.getValue()) {
			holder.boundItem = person;
		} else if (person.userLevel == UserCategory.INSPECTOR_G.getValue()) {
			holder.boundItem = person;
		} else if (person.userLevel == UserCategory.BOT.getValue()) {
			detachLoader(holder);
			holder.boundItem = null;
		} else if (person.userLevel == UserCategory.ARAB.getValue()) {
			holder.boundItem = person;
		} else if (person.userLevel == UserCategory.PORN_MAN.getValue()) {
			holder.boundItem = person;
		} else if (person.userLevel == UserCategory.PORN_BOT.getValue()) {
			detachLoader(holder);
			holder.boundItem = null;
		} else if (person.userLevel == UserCategory.PORN_TV.getValue()) {
			detachLoader(holder);
			holder.boundItem = null;
		} else if (person.userLevel == UserCategory.TV.getValue()) {
			detachLoader(holder);
			holder.boundItem = null;
		}
	}

	/**
	 * The count string is parsed: "3" shows "3", while "0" or a negative value keeps the view
	 * hidden. A null or non-numeric string throws NumberFormatException.
	 */
	private void bindQuantity(ViewHolder holder, String pendingMessages) {
		holder.quantityView.setVisibility(View.GONE);
		if (Integer.valueOf(pendingMessages) > 0) {
			holder.quantityView.setVisibility(View.VISIBLE);
			holder.quantityView.setText(pendingMessages);
		}
	}

	/**
	 * Gender "1" and "2" choose the female and male drawables, and any other value chooses the
	 * neutral one; a null age or "0" counts as no age. Mode 4 colours backgrounds. Other modes use
	 * a left icon plus text colour: gender "2" with age "25" shows the male icon and "25" in the
	 * male colour. In those modes an unknown gender with no age stays hidden. In mode 4 the
	 * neutral branch does not change visibility, so the view keeps its recycled state.
	 */
	private void bindGender(ViewHolder holder, String genderVal, String ageVal) {
		if (layoutMode == 4) {
			if (genderVal != null && genderVal.equals("1")) {
				holder.genderColorView.setBackgroundResource(R.drawable.gender_back_female);
				holder.genderView.setBackgroundResource(R.drawable.gender_back_female);
				holder.genderView.setVisibility(View.VISIBLE);
				holder.genderView.setText("");
				if (ageVal != null && !ageVal.equals("0")) {
					holder.genderView.setText(ageVal);
				}
			} else if (genderVal != null && genderVal.equals("2")) {
				holder.genderColorView.setBackgroundResource(R.drawable.gender_back_male);
				holder.genderView.setBackgroundResource(R.drawable.gender_back_male);
				holder.genderView.setVisibility(View.VISIBLE);
				holder.genderView.setText("");
				if (ageVal != null && !ageVal.equals("0")) {
					holder.genderView.setText(ageVal);
				}
			} else {
				holder.genderColorView.setBackgroundResource(R.drawable.gender_back);
				holder.genderView.setBackgroundResource(R.drawable.gender_back);
				if (ageVal != null && !ageVal.equals("0")) {
					holder.genderView.setText(ageVal);
				} else {
					holder.genderView.setText("");
				}
			}
		} else {
			holder.genderView.setVisibility(View.GONE);
			if (genderVal != null && genderVal.equals("1")) {
				holder.genderView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_female, 0, 0, 0);
				holder.genderView.setVisibility(View.VISIBLE);
				holder.genderView.setText("");
				if (ageVal != null && !ageVal.equals("0")) {
					holder.genderView.setTextColor(holder.genderView.getContext().getResources().getColor(R.color.female_color));
					holder.genderView.setText(ageVal);
				}
			} else if (genderVal != null && genderVal.equals("2")) {
				holder.genderView.setVisibility(View.VISIBLE);
				holder.genderView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_male, 0, 0, 0);
				holder.genderView.setText("");
				if (ageVal != null && !ageVal.equals("0")) {
					holder.genderView.setTextColor(holder.genderView.getContext().getResources().getColor(R.color.male_color));
					holder.genderView.setText(ageVal);
				}
			} else if (ageVal != null && !ageVal.equals("0")) {
				holder.genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gender, 0, 0, 0);
				holder.genderView.setTextColor(holder.genderView.getContext().getResources().getColor(android.R.color.primary_text_light));
				holder.genderView.setText(ageVal);
				holder.genderView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The text is cleared first so a recycled row does not keep an old photo count. A negative
	 * stream value means no icon. Any other value is an ordinal into StreamType.values(), and an
	 * index past the last constant throws ArrayIndexOutOfBoundsException. Mode 5 uses white
	 * background icons without text. Other modes use a left icon, and PHOTO_STREAM also shows the
	 * photo count unless it is "0".
	 */
	private void bindStreamIcon(ViewHolder holder, UserProfile profile) {
		holder.streamView.setText("");
		if (profile.stream >= 0) {
			if (layoutMode == 5) {
				switch (StreamType.values()[profile.stream]) {
					case PHOTO_STREAM:
						holder.streamView.setBackgroundResource(R.drawable.ic_photos_white);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case VIDEO_STREAM:
						holder.streamView.setBackgroundResource(R.drawable.ic_film_white);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case AUDIO_STREAM:
						holder.streamView.setBackgroundResource(R.drawable.ic_audio_only_white);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case IPTV_STREAM:
						holder.streamView.setBackgroundResource(R.drawable.ic_iptv_white);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case LIVE_STREAM_HORIZONTAL:
						holder.streamView.setBackgroundResource(R.drawable.ic_videochat_white);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case LIVE_STREAM_VERTICAL:
						holder.streamView.setBackgroundResource(R.drawable.ic_videochat_white);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				switch (StreamType.values()[profile.stream]) {
					case PHOTO_STREAM:
						holder.streamView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photos, 0, 0, 0);
						if (profile.photos != null && !profile.photos.equals("0")) {
							holder.streamView.setText(profile.photos);
						}
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case VIDEO_STREAM:
						holder.streamView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_film, 0, 0, 0);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case AUDIO_STREAM:
						holder.streamView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_only, 0, 0, 0);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case IPTV_STREAM:
						holder.streamView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_iptv, 0, 0, 0);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case LIVE_STREAM_HORIZONTAL:
						holder.streamView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_videochat, 0, 0, 0);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
					case LIVE_STREAM_VERTICAL:
						holder.streamView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_videochat, 0, 0, 0);
						holder.streamView.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
	}

	/**
	 * Shown only in modes 0 and 4 and only when the count is present and not "0"; for example, "7"
	 * shows the photo label followed by " 7".
	 */
	private void bindPhotos(ViewHolder holder, String photos) {
		if (holder.photosView != null) {
			holder.photosView.setVisibility(View.GONE);
			if (photos != null && !photos.equals("0")) {
				if (layoutMode == 0 || layoutMode == 4) {
					holder.photosView.setText(LocalizedStrings.photo.concat(" ").concat(photos));
					holder.photosView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Takes the holder out of its profile's list. The SipClient observer is unregistered and
	 * dropped only when no holder is left, or when no list exists at all, as happens after
	 * pauseLoaders clears pendingHolders. Holders with no bound profile or no observer are
	 * ignored.
	 */
	private void detachLoader(final ViewHolder holder) {
		if (holder.boundItem != null) {
			if (loaderCallbacks.get(holder.boundItem) != null) {
				if (pendingHolders.get(holder.boundItem) != null) {
					pendingHolders.get(holder.boundItem).remove(holder);
					if (pendingHolders.get(holder.boundItem).size() < 1) {
						SipClient.getInstance().removeObserver(holder.boundItem.userId, loaderCallbacks.get(holder.boundItem));
						loaderCallbacks.remove(holder.boundItem);
					}
				} else {
					SipClient.getInstance().removeObserver(holder.boundItem.userId, loaderCallbacks.get(holder.boundItem));
					loaderCallbacks.remove(holder.boundItem);
				}
			}
		}
	}

	/**
	 * A follower count of "12" is shown as " 12"; a null count or "0" keeps the view hidden.
	 */
	private void bindChatsWith(ViewHolder holder, String followers) {
		holder.chatsView.setVisibility(View.GONE);
		if (followers != null && !followers.equals("0")) {
			holder.chatsView.setText(" ".concat(followers));
			holder.chatsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return displayItems.size();
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Looks up each child view once. A missing id leaves that field null, and only the
	 * last-message, location and photos binders check for null.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The profile whose SipClient observer this holder uses, or null when its category has
		 * none.
		 */
		UserProfile boundItem = null;
		int creationOrder;
		/**
		 * List Items.
		 */
		View rootView;
		TextView nameView;
		TextView lastMessageView;
		TextView streamView;
		TextView quantityView;
		View spacerView;
		ImageView avatarView;
		TextView langView;
		TextView locationView;
		TextView photosView;
		TextView chatsView;
		TextView genderView;
		View genderColorView;

		ViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			nameView = (TextView) itemView.findViewById(R.id.name);
			lastMessageView = (TextView) itemView.findViewById(R.id.last_message);
			streamView = (TextView) itemView.findViewById(R.id.stream);
			quantityView = (TextView) itemView.findViewById(R.id.quantity);
			spacerView = itemView.findViewById(R.id.spacer);
			avatarView = (ImageView) itemView.findViewById(R.id.avatar);
			langView = (TextView) itemView.findViewById(R.id.lang_code);
			locationView = (TextView) itemView.findViewById(R.id.location);
			photosView = (TextView) itemView.findViewById(R.id.user_photos);
			chatsView = (TextView) itemView.findViewById(R.id.user_chats_with);
			genderView = (TextView) itemView.findViewById(R.id.gender);
			genderColorView = itemView.findViewById(R.id.gender_color);
		}
	}

	/**
	 * One observer per profile, keyed by UserProfile, so lookups depend on its equals and
	 * hashCode. Entries survive pauseLoaders so that resumeLoaders can find them.
	 */
	private HashMap<UserProfile, Observers.Observer> loaderCallbacks = new HashMap<UserProfile, Observers.Observer>();
	/**
	 * The holders currently attached for each profile; the profile's observer is released when its
	 * list becomes empty.
	 */
	private HashMap<UserProfile, List<ViewHolder>> pendingHolders = new HashMap<UserProfile, List<ViewHolder>>();

	/**
	 * The list_scale fraction is read relative to 100, and modes 0, 3 and 4 use it to pick a size
	 * variant: 120 gives the base layout, 170 the _150 layout and 250 the _200 layout. Modes 1, 2,
	 * 5 and 6 have a single layout. Any mode outside 0–6 leaves itemViewV null, and the ViewHolder
	 * constructor then throws NullPointerException.
	 */
	public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View itemViewV = null;
		final int scale = (int) parent.getContext().getResources()
				.getFraction(R.dimen.list_scale, 100, 100);
		switch (layoutMode) {
			case 0:
				if (scale < 150) {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_list_item, parent, false);
				} else if (scale < 200) {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_list_item_150, parent, false);
				} else {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_list_item_200, parent, false);
				}
				break;
			case 1:
				itemViewV = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.im_card_item_vertical, parent, false);
				break;
			case 2:
				itemViewV = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.im_card_item_horizontal_staggered, parent, false);
				break;
			case 3:
				if (scale < 150) {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_round_item, parent, false);
				} else if (scale < 200) {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_round_item_150, parent, false);
				} else {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_round_item_200, parent, false);
				}
				break;
			case 4:
				if (scale < 150) {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_list_item_shifted, parent, false);
				} else if (scale < 200) {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_list_item_shifted_150, parent, false);
				} else {
					itemViewV = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.im_list_item_shifted_200, parent, false);
				}
				break;
			case 5:
				itemViewV = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.im_card_item_horizontal_playboy, parent, false);
				break;
			case 6:
				itemViewV = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.im_card_item_vertical_staggered, parent, false);
				break;
		}
		ViewHolder holder = new ViewHolder(itemViewV);
		holderCount++;
		holder.creationOrder = holderCount;
		return holder;
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Recycling does no adapter-specific cleanup; the loader bookkeeping is handled by the
		// attach and detach callbacks instead.
		prepareHolder((ContactListAdapter.ViewHolder) holder);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ContactListAdapter.ViewHolder) holder, position);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	public void setClickListener(ItemListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Runs after binding, so holder.boundItem already refers to the profile of the row being
	 * shown.
	 */
	public void attachHolder(ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		attachLoader(holder.boundItem, holder);
	}

	/**
	 * Mode 1 posts the resize so it runs after layout, when the avatar's width is known, and then
	 * sets its height to that width. The cast requires the avatar's parent in that layout to be a
	 * FrameLayout. Mode 4 alternates the spacer: position 0 hides it and position 1 shows it.
	 */
	public void bindHolder(final ViewHolder holder, final int position) {
		final UserProfile person = itemAt(position);
		if (layoutMode == 1) {
			holder.avatarView.post(new Runnable() {
				@Override
				public void run() {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.avatarView.getLayoutParams();
					params.height = holder.avatarView.getWidth();
					holder.avatarView.setLayoutParams(params);
					holder.avatarView.postInvalidate();
				}
			});
		}
		if (layoutMode == 4) {
			if (position % 2 == 0) {
				holder.spacerView.setVisibility(View.GONE);
			} else {
				holder.spacerView.setVisibility(View.VISIBLE);
			}
		}
		bindName(holder, person);
		bindQuantity(holder, person.im);
		bindLastMessage(holder, person.lastIm);
		// Must run before the row is attached, because it sets the boundItem that attachLoader
		// uses.
		bindStream(holder, person);
		bindCountry(holder, person.country, person.city);
		bindGender(holder, person.gender, person.age);
		bindPhotos(holder, person.photos);
		bindChatsWith(holder, person.followers);
		bindLanguage(holder, person.language, person.languageIso639_1, person.countryIso3);
		bindAvatar(holder, person.avatar, person);
		// Unlike the avatar click, this captures the position at bind time rather than looking it
		// up when tapped.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(person, position);
				}
			}
		});
	}

	/**
	 * Only the newly transformed items are appended and notified. For example, with 10 rows shown,
	 * appending 5 profiles of which the transformer drops 1 calls notifyItemRangeInserted(10, 4).
	 */
	public void appendItems(List<UserProfile> items) {
		int oldSize = displayItems.size();
		sourceItems.addAll(items);
		displayItems.addAll(transformer.transform(items));
		notifyItemRangeInserted(oldSize, displayItems.size() - oldSize);
	}

	/**
	 * Counts untransformed entries, so it can be larger than getItemCount when the transformer has
	 * dropped some.
	 */
	public int sourceCount() {
		return sourceItems.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public interface ItemListener {
		void onItemClick(UserProfile person, int position);
		void onReport(String userId);
		void onProfile(UserProfile person, int position);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Switches every registered observer to offline, because no list is showing these rows any
		// more.
		pauseLoaders();
	}

	public void releaseHolder(ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		detachLoader(holder);
	}

	/**
	 * pauseLoaders runs while displayItems still holds the old profiles, so their observers are
	 * switched off before the lists are rebuilt. Both lists are cleared in place, which also
	 * empties the caller's original list.
	 */
	public void replaceItems(List<UserProfile> items) {
		pauseLoaders();
		sourceItems.clear();
		sourceItems.addAll(items);
		displayItems.clear();
		displayItems.addAll(transformer.transform(items));
		notifyDataSetChanged();
	}

	/**
	 * Only profiles that have an observer are switched. pendingHolders is cleared, so a later
	 * detach takes detachLoader's branch that removes the observer directly.
	 */
	public void pauseLoaders() {
		for (UserProfile profile : displayItems) {
			if (loaderCallbacks.get(profile) != null) {
				SipClient.getInstance().setOfflineObserver(profile.userId, loaderCallbacks.get(profile));
			}
		}
		pendingHolders.clear();
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		attachHolder((ViewHolder) holder);
	}

	public void prepareHolder(ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		releaseHolder((ViewHolder) holder);
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside displayItems.
	 */
	public UserProfile itemAt(int position) {
		return displayItems.get(position);
	}

	/**
	 * The counterpart of pauseLoaders: it re-enables observers only for displayed profiles that
	 * still have an entry in loaderCallbacks.
	 */
	public void resumeLoaders() {
		for (UserProfile profile : displayItems) {
			if (loaderCallbacks.get(profile) != null) {
				SipClient.getInstance().setOnlineObserver(profile.userId, loaderCallbacks.get(profile));
			}
		}
	}

	/**
	 * All labels are reloaded, but only the given row is redrawn now; other rows pick up the new
	 * names when they are next bound.
	 */
	public void refreshLabels(int position) {
		labels = FriendsStore.getInstance().queryCustomNames();
		notifyItemChanged(position);
	}
}
