/*
 * Holds the app's UI strings as public static fields. initialize must record the resource class
 * before getInstance first runs, because the constructor reflects over that class. Construction
 * sets each public field of the resource class to its own name as a placeholder. applyOverrides
 * then replaces values by tag. Since the fields are static, values are global and every reader
 * sees the latest assignment.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.android.registration.CurrentApplication;

public class LocalizedStrings {
	private static LocalizedStrings instance;
	/**
	 * Set by initialize. A null here makes the constructor throw NullPointerException.
	 */
	static Class resourceClass;
	public static String back_camera, front_camera, use_front_cam, use_back_cam, use_audio_only;
	public static String male, female, video, photo, save, exit, online, user_is_female, done, im_text;
	public static String ok_thanks, download, age, gender, profile, not_found, warning_message, users, settings, wrong_gender;
	public static String search, yes, no, go, any_country, all, any_language, last_messages, is_writing, is_watching;
	public static String country, language, popularity, network_users, only_friends, all_video, friends_video;

	public static String app_users, text_to_speech, chat, installed, not_installed, skip;

	public static String edit_your_profile, choose_video_source;
	public static String now_chatting_with, later, install_google;
	public static String like_vote, install_direct;
	public static String old_password, new_pass, new_messages, change_password;
	public static String city, year_of_birth, enter_birthday;
	public static String wrong_year;
	public static String reset, block_person, unblock_person;
	public static String sim_operator, network_operator, microphone, density;
	public static String delete_all_friends, cam_not_use, delete_all_messages;
	public static String welcome, device_info, webcam_off_informer, turn_cam_off, turn_cam_on;
	public static String blocked_list, delete_from_friends, delivered, seen;
	public static String you_stopped_viewing, partner_stopped_streaming;
	public static String you, touch_again_to_exit;
	public static String report_abuse, enter, under18_leave;
	public static String name, new_version_available;
	public static String name_contain, name_is_required;
	public static String old_pass_error, new_pass_error, enter_name;
	public static String now_chatting_with_you;
	public static String unknown;
	public static String market, update_info;
	private List<String> fieldNames;
	private Map<String, String> overrides = new HashMap<>();


	protected LocalizedStrings() {
		collectFieldNames();
	}

	public static void initialize(CurrentApplication application) {
		resourceClass = application.getStringsClass();
	}

	/**
	 * Not synchronized; the first call runs collectFieldNames and so fills in the placeholders.
	 */
	public static LocalizedStrings getInstance() {
		if (instance == null) {
			instance = new LocalizedStrings();
		}
		return instance;
	}

	// every string starts out as its own key until overrides arrive
	private void collectFieldNames() {
		fieldNames = new ArrayList<>();
		for (Field field : resourceClass.getFields()) {
			fieldNames.add(field.getName());
			try {
				// For static fields, Field.set ignores the object argument, so this writes the
				// shared value. A field whose name is not a field of this class is accessed on the
				// wrong object.
				field.set(this, field.getName());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A tag with no matching public field is logged and skipped, and the rest of the list still
	 * applies. Fields not named in the list keep their earlier value.
	 */
	public void applyOverrides(List<KeyValueHolder.KeyValueTag> list) {
		overrides = new HashMap<>();
		for (KeyValueHolder.KeyValueTag item : list) {
			try {
				Field field = resourceClass.getField(item.tag);
				field.set(this, item.value);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}
}
