package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingPrefs {

    private static final String PREF_NAME = "rating_pref",
            RATED = "rated",
            LAUNCH_COUNT = "launch_count";

    public static boolean isRatingShown(Context context) {
        return ratingPreferences(context).getBoolean(RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        ratingPreferences(context).edit().putBoolean(RATED, rated).apply();
    }

    public static void markRatingShown(Context context) {
        ratingPreferences(context).edit().putInt(LAUNCH_COUNT, getLaunchCount(context) + 1).apply();
    }

    public static int getLaunchCount(Context context) {
        return ratingPreferences(context).getInt(LAUNCH_COUNT, 0);
    }

    private static SharedPreferences ratingPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
