/*
 * Runs a queue of runtime permissions one at a time. enqueue adds permissions, and runRequest
 * starts processing on API 23 and above. Below that, it goes straight to the done listener. Each
 * permission not yet held optionally shows its rationale first, then goes to the result callback
 * with request code 100. The host activity must forward its onRequestPermissionsResult here, so
 * that a grant moves on to the next entry and a denial calls the denied listener. When the queue
 * empties, the done listener receives the granted flag. The result and done listeners must be set
 * before runRequest, since they are called without null checks.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class PermissionRequester {
	private static final String tag = PermissionRequester.class.getCanonicalName();
	private Activity activity;
	private Queue<PermissionRequest> requests;
	private List<Integer> requestCodes;
	/**
	 * Kept in a field because the dismiss listener runs later and reads it to name the permission.
	 */
	private PermissionRequest currentRequest;
	private StreamResultCallback resultListener;
	private PermissionDeniedListener deniedListener;
	private PermissionDoneListener doneListener;
	/**
	 * Becomes true only when a prompted permission is granted. When every queued permission was
	 * already held, onDone receives false.
	 */
	private boolean granted;

	public PermissionRequester(Activity activity) {
		this.activity = activity;
		requests = new ArrayDeque<>();
		requestCodes = new ArrayList<>();
	}

	@TargetApi(23)
	private void checkAndRequest() {
		Log.d(tag, "checkAndRequest");
		// Each call consumes one entry. Already-held permissions recurse straight to the next one,
		// so the recursion depth equals the number of consecutive held permissions.
		currentRequest = requests.poll();
		if (currentRequest != null) {
			Log.d(tag, "permission not null");
			int hasPermission = activity.checkSelfPermission(currentRequest.getPermission());
			if (hasPermission == PackageManager.PERMISSION_GRANTED) {
				Log.d(tag, currentRequest.getPermission() + " permission granted");
				checkAndRequest();
				return;
			} else {
				Log.d(tag, "dialog showed");
				if (currentRequest.getRationale() != null && !currentRequest.getRationale().isEmpty()) {
					// Not cancelable, so only the button closes it. The button's handler is empty
					// because dismissal itself triggers the request in onDismiss.
					new AlertDialog.Builder(activity)
							.setMessage(currentRequest.getRationale())
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									resultListener.onResult(new String[]{currentRequest.getPermission()}, 100);
								}
							})
							.create().show();
				} else {
					resultListener.onResult(new String[]{currentRequest.getPermission()}, 100);
				}
			}
		} else {
			Log.d(tag, "permission == null, nex event run");
			doneListener.onDone(granted);
		}
	}

	public void runRequest() {
		Log.d(tag, "runRequest");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequest();
		} else {
			Log.d(tag, "nex event");
			doneListener.onDone(granted);
		}
	}

	public void setResultListener(StreamResultCallback resultListener) {
		this.resultListener = resultListener;
	}

	public void setDoneListener(PermissionDoneListener doneListener) {
		this.doneListener = doneListener;
	}

	public void setDeniedListener(PermissionDeniedListener deniedListener) {
		this.deniedListener = deniedListener;
	}

	public void enqueue(String permission, String rationale) {
		requests.add(new PermissionRequest(permission, rationale));
		requestCodes.add(permission.hashCode());
	}

	/**
	 * Returns false only when code 100 came back granted and the queue resumed. After a denial the
	 * queue stops without calling the done listener.
	 */
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// an interrupted request delivers no results and counts as denied
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				granted = true;
				checkAndRequest();
				return false;
			}
			if (deniedListener != null) {
				deniedListener.onDenied();
			}
		}
		return true;
	}
}
