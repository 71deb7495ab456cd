package unnamed;

import java.io.Serializable;

public class UserInfo implements Serializable {

	@JsonField(value = "user_id")
	public int userId = -1;

	@JsonField(value = "user_name")
	public String userName;

	@JsonField(value = "user_gender")
	public String userGender;

	@JsonField(value = "user_birthday")
	public String userBirthday;

	@JsonField(value = "user_level")
	public int userLevel;

	@JsonField(value = "exist")
	public int exist;

	@JsonField(value = "device_id")
	public String deviceId;

	@JsonField(value = "market")
	public String market;

	@JsonField(value = "app_download_link")
	public String appDownloadLink;

	@JsonField(value = "app_download_direct")
	public String appDownloadDirect;

	@JsonField(value = "new_version_available")
	public String newVersionAvailable;
}
