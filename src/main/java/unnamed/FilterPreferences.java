/*
 * Provides typed static accessors over two private SharedPreferences files. One holds the user
 * search filters: name, age range, gender, country, language, and the friends, video and
 * popularity flags. The other holds the text-to-speech state. Each getter returns a fixed default
 * when nothing is stored: 0 for ints, "" for strings, false for booleans, and TTS_ON for speech.
 * Each setter writes one key and commits synchronously before returning, so a read right after a
 * set sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class FilterPreferences {

	/**
	 * These file names and key strings are what stored data is looked up by; renaming any of them
	 * hides values already saved on devices.
	 */
	private static final String SETTINGS_PREF_STORAGE_NAME = "settings_pref",
			TTS_PREFERENCE_TTS = "tts";

	private static final String PREF_NAME = "filter_storage",
			NAME_FILTER = "name_filter",
			START_AGE_FILTER = "start_age_filter",
			STOP_AGE_FILTER = "stop_age_filter",
			COUNTRY_FILTER = "country_filterID",
			LANGUAGE_FILTER = "language_filterID",
			GENDER_FILTER = "gender_filter",
			FRIENDS_FILTER = "friends_filter",
			VIDEO_FILTER = "video_filter",
			POPULARITY_FILTER = "popularity_filter";

	/**
	 * An unset age bound reads as 0, the same as an explicit 0, so callers cannot tell the two
	 * apart.
	 */
	public static int getStartAgeFilter(Context context) {
		return filterPreferences(context).getInt(FilterPreferences.START_AGE_FILTER, 0);
	}

	public static int getStopAgeFilter(Context context) {
		return filterPreferences(context).getInt(FilterPreferences.STOP_AGE_FILTER, 0);
	}

	public static int getGenderFilter(Context context) {
		return filterPreferences(context).getInt(FilterPreferences.GENDER_FILTER, 0);
	}

	public static String getCountryFilter(Context context) {
		return filterPreferences(context).getString(FilterPreferences.COUNTRY_FILTER, "");
	}

	public static String getLanguageFilter(Context context) {
		return filterPreferences(context).getString(FilterPreferences.LANGUAGE_FILTER, "");
	}

	public static String getNameFilter(Context context) {
		return filterPreferences(context).getString(FilterPreferences.NAME_FILTER, "");
	}

	public static boolean isFriendsFilter(Context context) {
		return filterPreferences(context).getBoolean(FilterPreferences.FRIENDS_FILTER, false);
	}

	public static boolean isVideoFilter(Context context) {
		return filterPreferences(context).getBoolean(FilterPreferences.VIDEO_FILTER, false);
	}

	public static boolean isPopularityFilter(Context context) {
		return filterPreferences(context).getBoolean(FilterPreferences.POPULARITY_FILTER, false);
	}


	/**
	 * The state is stored as the enum constant's name. valueOf throws IllegalArgumentException if
	 * the stored text is not exactly "TTS_OFF" or "TTS_ON".
	 */
	public static TtsSettingsDialog.TtsState getTtsState(Context context) {
		String state = ttsPreferences(context).getString(TTS_PREFERENCE_TTS, TtsSettingsDialog.TtsState.TTS_ON.toString());
		return TtsSettingsDialog.TtsState.valueOf(state);
	}

	private static SharedPreferences ttsPreferences(Context context) {
		return context.getSharedPreferences(SETTINGS_PREF_STORAGE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes to disk on the calling thread; setting several filters performs one write
	 * each.
	 */
	public static void setStartAgeFilter(Context context, int ageFilter) {
		filterPreferences(context).edit().putInt(START_AGE_FILTER, ageFilter).commit();
	}

	public static void setStopAgeFilter(Context context, int ageFilter) {
		filterPreferences(context).edit().putInt(STOP_AGE_FILTER, ageFilter).commit();
	}

	public static void setGenderFilter(Context context, int genderFilter) {
		filterPreferences(context).edit().putInt(GENDER_FILTER, genderFilter).commit();
	}

	public static void setCountryFilter(Context context, String country) {
		filterPreferences(context).edit().putString(COUNTRY_FILTER, country).commit();
	}

	public static void setLanguageFilter(Context context, String language) {
		filterPreferences(context).edit().putString(LANGUAGE_FILTER, language).commit();
	}

	public static void setNameFilter(Context context, String namePart) {
		filterPreferences(context).edit().putString(NAME_FILTER, namePart).commit();
	}

	public static void setFriendsFilter(Context context, boolean showFriends) {
		filterPreferences(context).edit().putBoolean(FRIENDS_FILTER, showFriends).commit();
	}

	public static void setVideoFilter(Context context, boolean showOnline) {
		filterPreferences(context).edit().putBoolean(VIDEO_FILTER, showOnline).commit();
	}

	public static void setPopularityFilter(Context context, boolean showPopularity) {
		filterPreferences(context).edit().putBoolean(POPULARITY_FILTER, showPopularity).commit();
	}

	private static SharedPreferences filterPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the constant name, which getTtsState parses back with valueOf.
	 */
	public static void setTtsState(Context context, TtsSettingsDialog.TtsState ttsState) {
		ttsPreferences(context).edit().putString(TTS_PREFERENCE_TTS, ttsState.toString()).commit();
	}
}
