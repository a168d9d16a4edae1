/*
 * Runs the app's flows end to end under Robolectric. Real ffmpeg makes tone files on the test's
 * external storage, and the shadowed speech engine writes the spoken name. Each test taps through
 * one screen and then checks the files, preferences and started intents left behind. The helper
 * await polls the main looper until background work reports back.
 */
package norrovo.mixer.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The name, song, mix and play flow, run as a user runs it. */
public class FlowTest extends Host {
    private final File mixes = new File(Environment.getExternalStorageDirectory(), "NorroVoMixerPremium");
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("namemixer", Context.MODE_PRIVATE);

    /** A song of the given length, as a user's device holds one. */
    private static File song(File folder, String name, int seconds) throws Exception {
        folder.mkdirs();
        File song = new File(folder, name);
        // The lavfi sine source makes a 440 Hz tone of exactly the given seconds, so the durations
        // read back are known; 65 seconds shows as 1:05.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, song.getPath()).inheritIO().start();
        // A nonzero exit fails the test here rather than later as a missing or empty file.
        assertEquals(0, ffmpeg.waitFor());
        return song;
    }

    @Test
    public void createNameSpeaksTheTypedNameIntoNameMp3AndUseOpensMixer() throws Exception {
        CreateName screen = Robolectric.setupActivity(CreateName.class);
        // Runs the engine's init callback, which the shadow posts to the main looper, before the
        // button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Button listen = screen.findViewById(R.id.listen);
        assertTrue(listen.isEnabled());
        ((EditText) screen.findViewById(R.id.textInput)).setText("Alexandra");
        listen.performClick();
        File name = new File(mixes, "Tts/name.mp3");
        // The path is stored as soon as listen is tapped, before the speech file has been written.
        assertEquals(name.getPath(), prefs.getString("namePath", ""));
        // No clock time passes: the command waits on the engine's word, not on a timer.
        AlertDialog done = await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // The progress dialog, or a dialog that isn't showing, gives null, so await keeps
            // polling until the next dialog shows.
            return latest instanceof ProgressDialog || !latest.isShowing() ? null : (AlertDialog) latest;
        });
        assertTrue(name.length() > 0);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Mixer is started as a new activity, so it is set up again here to read the stored name.
        assertEquals(Mixer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Mixer mixer = Robolectric.setupActivity(Mixer.class);
        assertEquals("name.mp3", ((TextView) mixer.findViewById(R.id.idNameText)).getText().toString());
    }

    @Test
    public void aMissingFfmpegBinaryIsReportedAndNeitherScreenGoesOn() throws Exception {
        // Points the native library folder at one with no ffmpeg, so the mix command can't start.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("target/no-ffmpeg").getAbsolutePath();
        // The paths needn't exist, since Mix only checks that they are non-empty before it runs
        // the command.
        prefs.edit().putString("songPath", "/Music/Summer.mp3").putString("namePath", "/Tts/name.mp3").commit();
        Mixer mixer = Robolectric.setupActivity(Mixer.class);
        tap(mixer, "Mix");
        // Waits for either outcome, a toast or a started screen, so the assertion below can tell
        // which one came.
        await(() -> ShadowToast.shownToastCount() > 0 || shadowOf(mixer).peekNextStartedActivity() != null ? true : null);
        assertNull(shadowOf(mixer).getNextStartedActivity());
        CreateName screen = Robolectric.setupActivity(CreateName.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.textInput)).setText("Alexandra");
        screen.findViewById(R.id.listen).performClick();
        // The second toast is awaited; the test then expects the mixing failure text and the
        // progress dialog still as the latest dialog.
        await(() -> ShadowToast.shownToastCount() > 1 || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) ? true : null);
        assertEquals("Mixing failed", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void mp3ListListsTheSongsByTitleAndATapChoosesOne() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        File zulu = song(music, "Zulu.mp3", 2);
        // Alpha is made second yet expected first, so the test checks ordering by title rather
        // than by creation.
        song(music, "Alpha.mp3", 65);
        mp3List songs = Robolectric.setupActivity(mp3List.class);
        ListView list = songs.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The media store here gives every file the unknown artist, and the row shows it as it
        // comes.
        assertEquals("<unknown>", ((TextView) first.findViewById(R.id.artist)).getText().toString());
        assertEquals("1:05", ((TextView) first.findViewById(R.id.duration)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(zulu.getPath(), prefs.getString("songPath", ""));
        assertEquals(Mixer.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
        // Choosing a song ends the list screen, after Mixer has been started.
        assertTrue(songs.isFinishing());
    }

    @Test
    public void mixWritesTheMixAndOpensListFilesToPlayIt() throws Exception {
        File songFile = song(new File(Environment.getExternalStorageDirectory(), "Music"), "Summer.mp3", 3);
        // A one-second tone is used as the name file, so the mix runs without the speech engine.
        File name = song(new File(mixes, "Tts"), "name.mp3", 1);
        prefs.edit().putString("songPath", songFile.getPath()).putString("namePath", name.getPath()).commit();
        Mixer mixer = Robolectric.setupActivity(Mixer.class);
        assertEquals("Summer.mp3", ((TextView) mixer.findViewById(R.id.idSongText)).getText().toString());
        tap(mixer, "Mix");
        Intent play = await(() -> shadowOf(mixer).getNextStartedActivity());
        File mix = new File(mixes, "Summer_mix.mp3");
        assertEquals(ListFiles.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("action"));
        assertEquals(mix.getPath(), play.getStringExtra("path"));
        // The file is checked after the intent, since the task starts ListFiles only once ffmpeg
        // has exited.
        assertTrue(mix.length() > 0);
    }

    @Test
    public void listFilesPlaysATappedFileAndPlayPauseToggles() throws Exception {
        File first = song(mixes, "First_mix.mp3", 1);
        song(mixes, "Second_mix.mp3", 1);
        Intent intent = new Intent().putExtra("action", "play").putExtra("path", first.getPath());
        ListFiles files = Robolectric.buildActivity(ListFiles.class, intent).setup().get();
        TextView playing = files.findViewById(R.id.playingSongName);
        assertEquals("First_mix.mp3", playing.getText().toString());
        assertTrue(files.m.isPlaying());
        ListView list = files.findViewById(R.id.idListView);
        // The list order isn't assumed, so the index of Second_mix.mp3 is looked up.
        int second = list.getAdapter().getItem(0).equals("Second_mix.mp3") ? 0 : 1;
        list.performItemClick(null, second, second);
        assertEquals("Second_mix.mp3", playing.getText().toString());
        assertTrue(files.m.isPlaying());
        Button button = files.findViewById(R.id.playPause);
        button.performClick();
        assertFalse(files.m.isPlaying());
        // The background shows what the next tap will do: play while paused, pause while playing.
        assertEquals(R.drawable.play, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertTrue(files.m.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
