/*
 * Gson wrapper for the "userslist" array. users is null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserListResponse {
	@SerializedName("userslist")
	public List<UserProfile> users;
}
