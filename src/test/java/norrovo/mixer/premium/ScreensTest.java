/*
 * Opens single screens with Host's setup and checks what each shows first. These are Info's page,
 * NameList's entries, and Mixer's prompts when nothing is chosen. They also include ListFiles'
 * listing of the app's storage folder, as well as the case where that folder is absent.
 */
package norrovo.mixer.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends Host {
    @Test
    public void infoLoadsTheHelpPage() {
        Info info = Robolectric.setupActivity(Info.class);
        WebView web = info.findViewById(R.id.web1);
        assertEquals("file:///android_asset/info.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void nameListListsTheNames() {
        NameList names = Robolectric.setupActivity(NameList.class);
        ListAdapter adapter = names.lv.getAdapter();
        // The row count follows the charactersDC array, so adding names needs no change here.
        assertEquals(names.charactersDC.length, adapter.getCount());
        assertEquals("Flash", adapter.getItem(0));
    }

    @Test
    public void mixerWithNothingChosenAsksForBoth() {
        Mixer mixer = Robolectric.setupActivity(Mixer.class);
        assertEquals("No name made yet", ((TextView) mixer.findViewById(R.id.idNameText)).getText().toString());
        assertEquals("No song selected yet", ((TextView) mixer.findViewById(R.id.idSongText)).getText().toString());
        tap(mixer, "Mix");
        // Mix checks the paths before anything else, so no task runs and no screen opens.
        assertEquals("Select a song and make a name first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mixer).getNextStartedActivity());
    }

    @Test
    public void listFilesListsOnlyMp3AndJpegFiles() throws Exception {
        File home = new File(Environment.getExternalStorageDirectory(), "NorroVoMixerPremium");
        home.mkdirs();
        // The files are left empty because only names matter, and the excluded loud.MP3 shows that
        // the extension match is case-sensitive.
        for (String name : new String[] {"song_mix.mp3", "cover.jpeg", "notes.txt", "loud.MP3"}) {
            new File(home, name).createNewFile();
        }
        Intent intent = new Intent().putExtra("action", "dj");
        ListFiles files = Robolectric.buildActivity(ListFiles.class, intent).setup().get();
        ListAdapter adapter = ((ListView) files.findViewById(R.id.idListView)).getAdapter();
        // A set is used because the listing's order isn't fixed.
        HashSet<Object> listed = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            listed.add(adapter.getItem(i));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("song_mix.mp3", "cover.jpeg")), listed);
    }

    @Test
    public void listFilesShowsAnEmptyListWhenStorageCannotBeRead() {
        File storage = Environment.getExternalStorageDirectory();
        // The assertion fails if storage still holds files, since delete removes only an empty
        // folder.
        assertTrue(!storage.exists() || storage.delete());
        ListFiles files = Robolectric.buildActivity(ListFiles.class, new Intent().putExtra("action", "dj")).setup().get();
        // A folder that can't be read gives an empty list rather than an error.
        assertEquals(0, ((ListView) files.findViewById(R.id.idListView)).getAdapter().getCount());
    }
}
