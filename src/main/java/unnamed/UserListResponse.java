package unnamed;

import java.util.List;

public class UserListResponse {
	@JsonField(value = "userslist")
	public List<UserProfile> users;
}
