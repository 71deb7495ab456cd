/*
 * Tells a first tap from a repeat tap. A tap outside the window calls onFirstTap and opens a 2000
 * ms window, and every tap inside that window calls onSecondTap without extending it. new
 * Handler() binds to the calling thread's looper, so onTap must run on a looper thread.
 */
package unnamed;

import android.os.Handler;

public class ClickGuard {
    private boolean tapPending = false;

    TapGuardListener listener;

    public ClickGuard(TapGuardListener listener) {
        this.listener = listener;
    }

    public void onTap() {
        if (tapPending) { listener.onSecondTap(); return; }

        tapPending = true;
        listener.onFirstTap();

        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tapPending = false;
                    }
                }, 2000L);
    }
}
