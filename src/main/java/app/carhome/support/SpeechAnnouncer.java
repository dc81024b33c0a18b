package app.carhome.support;

import android.content.Context;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import zennevik.carhome.R;

/**
 * Speaks the speed alarm and the city alert through TextToSpeech, and holds the bell that the city
 * alert plays through SoundPool (streamId is the id of the loaded bell sound).
 */
public class SpeechAnnouncer implements TextToSpeech.OnInitListener {
    public TextToSpeech tts;
    public SoundPool soundPool;
    public int streamId;

    public SpeechAnnouncer(Context context) {
        // The engine starts asynchronously; speech requested before onInit reports success is not
        // spoken.
        tts = new TextToSpeech(context, this);
        // With one stream, a new bell stops the one still playing.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        streamId = soundPool.load(context, R.raw.bell, 1);
    }

    @Override
    public void onInit(int status) {
        // A failure is only logged, and nothing retries the init.
        if (status != TextToSpeech.SUCCESS)
            CarHomeUtils.logToFile("TextToSpeech init failed: " + status);
    }

    /**
     * Speaks the text at once, cutting off what was still being spoken.
     */
    public void speak(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "carhome");
    }

    /**
     * Speed alarm announcements go to the end of the queue, after a city alert.
     */
    public void announce(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, "carhome");
    }

    public void shutdown() {
        // Afterwards this object can neither speak nor play; a new one is needed.
        tts.shutdown();
        soundPool.release();
    }
}
