package unnamed;

public class PermissionRequest {
    private final String permission;
    private final String rationale;

    public PermissionRequest(String permission, String rationale) {
        this.permission = permission;
        this.rationale = rationale;
    }

    public String getPermission() {
        return permission;
    }

    public String getRationale() {
        return rationale;
    }
}
