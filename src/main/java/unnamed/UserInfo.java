/*
 * Gson model of the logged-in user, kept by UserSession.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * Stays -1 when the JSON lacks user_id, and a fresh UserInfo before login also reports -1.
	 */
	@SerializedName("user_id")
	public int userId = -1;

	@SerializedName("user_name")
	public String userName;

	@SerializedName("user_gender")
	public String userGender;

	@SerializedName("user_birthday")
	public String userBirthday;

	@SerializedName("user_level")
	public int userLevel;

	@SerializedName("exist")
	public int exist;

	@SerializedName("device_id")
	public String deviceId;

	@SerializedName("market")
	public String market;

	@SerializedName("app_download_link")
	public String appDownloadLink;

	@SerializedName("app_download_direct")
	public String appDownloadDirect;

	@SerializedName("new_version_available")
	public String newVersionAvailable;
}
