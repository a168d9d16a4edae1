/*
 * Stand-in for the phone's speech engine, as a Robolectric shadow of TextToSpeech: the engine
 * reports itself ready on the main looper, accepts US English, and synthesizes to the file with
 * Debian's espeak-ng, which writes a WAV whatever the file's name. As a phone's engine, it returns
 * at once and tells the utterance listener, from its own thread, when the file is written.
 */
package host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

@Implements(TextToSpeech.class)
public class EspeakTextToSpeech extends ShadowTextToSpeech {
    @Implementation
    @Override
    protected int initTts() {
        new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected int isLanguageAvailable(Locale locale) {
        return Locale.US.equals(locale) ? TextToSpeech.LANG_COUNTRY_AVAILABLE : super.isLanguageAvailable(locale);
    }

    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        UtteranceProgressListener listener = getUtteranceProgressListener();
        new Thread(() -> {
            boolean written = false;
            try {
                Process espeak = new ProcessBuilder("espeak-ng", "-w", file.getPath(), text.toString()).inheritIO().start();
                written = espeak.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            if (listener == null) {
                return;
            }
            if (written) {
                listener.onDone(utteranceId);
            } else {
                listener.onError(utteranceId);
            }
        }).start();
        return TextToSpeech.SUCCESS;
    }
}
