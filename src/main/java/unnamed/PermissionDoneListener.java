/*
 * Callback fired when the permission queue finishes, with whether any prompt was granted.
 */
package unnamed;

public interface PermissionDoneListener {
	void onDone(boolean granted);
}
