/*
 * Gson model that maps the JSON "error" field to a string.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApiError {

    public static String USER_ID_NOT_EXIST_MESSAGE = "user_id_not_exist";

    @SerializedName("error")
    public String error;
}
