package org.apache.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.apache.backend.BackendServer;
import org.apache.firebase.FcmService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LocalizedStrings;
import unnamed.R;
import unnamed.SipClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the launcher and the tests: starts the backend stand-in, grants the
 * app's permissions as a user does, launches the launcher activity the manifest names, runs the
 * main looper in real time, and reads back what the screen shows.
 */
public final class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    /** The backend stand-in, on the port that the base_url setting names. */
    public final BackendServer backend = BackendServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
    public ActivityController<? extends Activity> controller;

    public AppDriver() throws Exception {
        backend.unavailable.clear();
        backend.held.clear();
        // each test is a new process: clear the process-wide singletons Robolectric does not reset
        for (Field field : new Field[] {SipClient.class.getDeclaredField("instance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    public Activity activity() {
        return controller.get();
    }

    /** Runs the main looper in real time until done says so; false after the timeout. */
    public boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            step();
        }
        return true;
    }

    public void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** The activity's window first, then each dialog on screen. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(activity().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** The visible views of every window, one a line, with their ids and texts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View window : windows()) {
            out.append("== window\n");
            describe(window, 0, out);
        }
        return out.toString();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // an image button's word is its content description
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        boolean named = view.getId() > 0 && (view.getId() >>> 24) == 0x7f;
        if (named || (text != null && text.length() > 0)) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (named) {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text).append('"');
            }
            out.append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth, out);
            }
        }
    }

    /** The first visible view on screen showing exactly this text, or null. */
    public TextView findText(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView found = findText(windows.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible view with this id in the topmost window holding one, or null. */
    public View find(int id) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** The backend sends a chat message and pushes it; returns once its notification has been posted. */
    public void push(int from, int to, String text) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int posted = shadowOf(notifications).size();
        Robolectric.buildService(FcmService.class).create().get()
                .onMessageReceived(new RemoteMessage(backend.sendMessage(from, to, text)));
        if (!runUntil(() -> shadowOf(notifications).size() > posted, 20_000)) {
            throw new AssertionError("no notification for " + text);
        }
    }

    /** Launches the app and answers the age check with this year of birth. */
    public Activity signIn(String year) throws Exception {
        launch();
        if (!runUntil(() -> find(R.id.et_date) != null, 30_000)) {
            throw new AssertionError("no age check\n" + screen());
        }
        type(R.id.et_date, year);
        find(R.id.btn_ok).performClick();
        return activity();
    }

    /** Signs in, then gives the name that the app asks for after the first start. */
    public Activity signIn(String year, String name) throws Exception {
        signIn(year);
        if (!runUntil(() -> shows(LocalizedStrings.enter_name), 30_000)) {
            throw new AssertionError("no name prompt\n" + screen());
        }
        editText().setText(name);
        tap(LocalizedStrings.save);
        runUntil(() -> !shows(LocalizedStrings.enter_name), 10_000);
        return activity();
    }

    /** The first visible text field of the topmost window. */
    public EditText editText() {
        List<View> windows = windows();
        return editText(windows.get(windows.size() - 1));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public boolean shows(String text) {
        return findText(text) != null;
    }

    /** Taps the view showing this text, as a user does: a touch down and up on its middle. */
    public void tap(String text) {
        View view = findText(text);
        if (view == null) {
            throw new AssertionError("not on screen: " + text + "\n" + screen());
        }
        tap(view);
    }

    public void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        step();
    }

    /** Drags a finger from the middle of the view's visible part by dx and dy, in ten moves. */
    public void drag(View view, int dx, int dy) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        step();
    }
}
