package unnamed;

import android.util.Log;

public class PostLoginTask {

    public static void run() {
        Log.d("PostLoginTask", "login sent");
    }
}
