/*
 * Stand-in for the phone's speech engine, as a Robolectric shadow of TextToSpeech: the engine
 * reports itself ready on the main looper, accepts US English, and synthesizes to the file with
 * Debian's espeak-ng, which writes a WAV whatever the file's name.
 */
package host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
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
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId)
            throws IOException {
        Process espeak = new ProcessBuilder("espeak-ng", "-w", file.getPath(), text.toString()).inheritIO().start();
        try {
            return espeak.waitFor() == 0 ? TextToSpeech.SUCCESS : TextToSpeech.ERROR;
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }
}
