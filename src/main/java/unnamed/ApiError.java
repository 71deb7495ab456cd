package unnamed;

public class ApiError {

    public static String USER_ID_NOT_EXIST_MESSAGE = "user_id_not_exist";

    @JsonName("error")
    public String error;
}
