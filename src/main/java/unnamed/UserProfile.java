package unnamed;

import java.io.Serializable;

public class UserProfile implements Serializable {
	@JsonField(value = "userid")
	public int userId;

	@JsonField(value = "username")
	public String username;

	@JsonField(value = "country")
	public String country;

	@JsonField(value = "country_iso3")
	public String countryIso3;

	@JsonField(value = "language")
	public String language;

	@JsonField(value = "language_639_1")
	public String languageIso639_1;

	@JsonField(value = "city")
	public String city;

	@JsonField(value = "age")
	public String age;

	@JsonField(value = "gender")
	public String gender;

	@JsonField(value = "avatar")
	public String avatar;

	@JsonField(value = "photos")
	public String photos;

	@JsonField(value = "followers")
	public String followers;

	@JsonField(value = "user_level")
	public int userLevel;

	@JsonField(value = "im")
	public String im;

	@JsonField(value = "last_im")
	public String lastIm;

	@JsonField(value = "stream")
	public int stream = -1;

	public UserProfile() {
		super();
	}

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
		String stringUserId = String.valueOf(userId);
		return stringUserId.hashCode();
	}
}
