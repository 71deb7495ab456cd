/*
 * Callback fired when the user denies a permission request.
 */
package unnamed;

public interface PermissionDeniedListener {
	void onDenied();
}
