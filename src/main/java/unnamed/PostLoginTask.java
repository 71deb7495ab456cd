package unnamed;

import android.util.Log;

/**
 * Work started on its own thread each time AuthFragment sends LoginUser. The sources show
 * only this call, not what the work was, so it does nothing beyond noting that it ran.
 */
public class PostLoginTask {

    public static void run() {
        Log.d("PostLoginTask", "login sent");
    }
}
