package norrovo.mixer.premium;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import host.EspeakTextToSpeech;
import host.MediaStoreProvider;
import host.ResourceNames;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host setup that the start and the tests share: what a phone and its user would give the
 * app before it runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EspeakTextToSpeech.class, ResourceNames.class})
public abstract class Host {
    @Before
    public void setUpHost() {
        // The user taps Allow on the storage permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The media player takes any data source, as a phone's does.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Android's installer fills the native library folder; here it holds the ffmpeg stand-in.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("stubs/bin").getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Runs the main looper until what is awaited turns up, as a user waits for it. */
    static <T> T await(Supplier<T> awaited) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = awaited.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("still waiting after 60 s");
    }

    /** Taps the view that shows the given text, as a user would. */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
