/*
 * Gson model of another user as listed by the backend. Equality and hashing depend only on userId.
 * Two profiles with the same id but different names or avatars are therefore equal, and a HashSet
 * keeps just one of them.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserProfile implements Serializable {
	@SerializedName("userid")
	public int userId;

	@SerializedName("username")
	public String username;

	@SerializedName("country")
	public String country;

	@SerializedName("country_iso3")
	public String countryIso3;

	@SerializedName("language")
	public String language;

	@SerializedName("language_639_1")
	public String languageIso639_1;

	@SerializedName("city")
	public String city;

	@SerializedName("age")
	public String age;

	@SerializedName("gender")
	public String gender;

	@SerializedName("avatar")
	public String avatar;

	@SerializedName("photos")
	public String photos;

	@SerializedName("followers")
	public String followers;

	@SerializedName("user_level")
	public int userLevel;

	@SerializedName("im")
	public String im;

	@SerializedName("last_im")
	public String lastIm;

	/**
	 * Keeps -1 when the JSON lacks "stream".
	 */
	@SerializedName("stream")
	public int stream = -1;

	public UserProfile() {
		super();
	}

	/**
	 * Builds a profile holding only an id, enough for equals and hashCode lookups.
	 */
	public UserProfile(int userId) {
		super();
		this.userId = userId;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof UserProfile)) {
			return false;
		}
		UserProfile argProfile = (UserProfile) o;

		return userId == argProfile.userId;
	}

	@Override
	public int hashCode() {
		// Hashes the decimal text of the id, so it stays consistent with equals, which also
		// compares only userId.
		String stringUserId = String.valueOf(userId);
		return stringUserId.hashCode();
	}
}
