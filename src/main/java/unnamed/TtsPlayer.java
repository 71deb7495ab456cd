package unnamed;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

import org.apache.android.registration.CurrentApplication;

public class TtsPlayer {
    private static TextToSpeech tts;
    private static boolean ready;
    private static final List<String> pending = new ArrayList<>();

    public static synchronized void speak(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        if (tts == null) {
            ready = false;
            final int[] earlyStatus = {Integer.MIN_VALUE};
            final TextToSpeech[] engine = new TextToSpeech[1];
            engine[0] = new TextToSpeech(CurrentApplication.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (engine[0] == null) {
                        // reported from inside the constructor
                        earlyStatus[0] = status;
                    } else {
                        onEngineReady(engine[0], status);
                    }
                }
            });
            tts = engine[0];
            if (earlyStatus[0] != Integer.MIN_VALUE) {
                onEngineReady(tts, earlyStatus[0]);
                if (tts == null) {
                    return;
                }
            }
        }
        if (ready) {
            say(text);
        } else {
            pending.add(text);
        }
    }

    public static synchronized void shutdown() {
        pending.clear();
        ready = false;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    private static synchronized void onEngineReady(TextToSpeech engine, int status) {
        if (engine == null || engine != tts) {
            // shut down (or replaced) before it finished starting
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            pending.clear();
            engine.shutdown();
            tts = null;
            return;
        }
        ready = true;
        for (String text : pending) {
            say(text);
        }
        pending.clear();
    }

    private static void say(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.nanoTime()));
    }
}
