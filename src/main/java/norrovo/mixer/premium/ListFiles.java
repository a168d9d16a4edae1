/*
 * Started with intent extras "action" and "path": when action contains "play", the file at path
 * starts at once and its name and a pause icon are shown. It then fills a ListView from the app
 * folder; tapping a row resets the player and plays that file, while playPause toggles between
 * pause and resume and swaps the icon. The player is stopped and released in onDestroy.
 */
package norrovo.mixer.premium;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * Lists .mp3 and .jpeg files in NorroVoMixerPremium on external storage and plays them through one shared
 * MediaPlayer.
 */
public class ListFiles extends Activity {
	/**
	 * One player serves the whole activity; switching files needs reset first, because
	 * setDataSource is only allowed in the idle state.
	 */
	final MediaPlayer m = new MediaPlayer();
	LinearLayout layoutBottomSheet;
	TextView playingSongName;
	Button playPause;
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_files);
		//get datas sent via intent
		String name = getIntent().getExtras().getString("action");
		String path = getIntent().getExtras().getString("path");
		// A substring test, so any action containing "play" starts playback.
		if(name.contains("play")) {
			// Keeps the text after the last slash, so "/storage/x/NorroVoMixerPremium/a.mp3" shows
			// as "a.mp3".
			String fileName = path.substring(path.lastIndexOf("/") + 1);
			//show song name
			playingSongName = (TextView) findViewById(R.id.playingSongName);
			playingSongName .setText(fileName);
			//set pause button
			playPause = (Button) findViewById(R.id.playPause);
			// Looks the drawable up by name at runtime in this package; it returns 0 if no such
			// drawable exists.
			int resourceId = getResources().getIdentifier("@drawable/pause", null, getPackageName());
			Drawable icon = getResources().getDrawable(resourceId);
			// Playback errors are swallowed; the button shows pause only once playback has started.
			try {
				m.setDataSource(path);
				m.prepare();
				m.start();
				playPause.setBackground(icon);
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			} catch (SecurityException e) {
			}
		}

		// mkdir creates only this last level, under the existing external storage root.
		File home = new File(Environment.getExternalStorageDirectory(), "NorroVoMixerPremium/");
		if(!home.exists()) {
			home.mkdir();
		}
		// listFiles returns null when home is not a readable directory; the list is then empty.
		File[] files = home.listFiles(new MP3FileFilter());
		if(files == null) {
			files = new File[0];
		}
		// Both arrays are index-aligned with files, so row i of the list is files[i].
		String[] mp3FilePath = new String[files.length];
		String[] mp3FileList = new String[files.length];
		for(int i = 0; i < mp3FileList.length; i++) {
			mp3FileList[i] = files[i].getName();
			mp3FilePath[i] = files[i].getAbsolutePath();
		}
		ListView listView = (ListView) findViewById(R.id.idListView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
																mp3FileList);
		listView.setAdapter(adapter);
		// The listener keeps the same array the adapter's names came from, so a clicked position
		// maps straight to its File.
		listView.setOnItemClickListener(new FileClickListener(files));
	}

	class FileClickListener implements AdapterView.OnItemClickListener {
		private final File[] files;
		FileClickListener(File filesArray[]){
			files = filesArray;
		}

		public void onItemClick(AdapterView<?> adapterview, View view, int position, long l) {
			
			File file = files[position];
			String filePath = file.getPath().toString();
			String fileName = file.getName().toString();
			playingSongName = (TextView) findViewById(R.id.playingSongName);
			playingSongName .setText(fileName);
			playPause = (Button) findViewById(R.id.playPause);
			int resourceId = getResources().getIdentifier("@drawable/pause", null, getPackageName());
			Drawable icon = getResources().getDrawable(resourceId);
			playPause.setBackground(icon);
			// reset returns the player to idle, whatever its state, so the next setDataSource is
			// legal.
			m.reset();
			try {
				m.setDataSource(filePath);
				m.prepare();
				m.start();
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			} catch (SecurityException e) {
			}
		}
	}

	public void playPause(View view) {
		playPause = (Button) findViewById(R.id.playPause);
		
		// A paused player resumes from where it stopped; the icon always shows the action the next
		// tap will perform.
		if(m.isPlaying()) {
			m.pause();
			//set play button
			int resourceId = getResources().getIdentifier("@drawable/play", null, getPackageName());
			Drawable icon = getResources().getDrawable(resourceId);
			playPause.setBackground(icon);
		}else {
			m.start();
			//set pause button
			int resourceId = getResources().getIdentifier("@drawable/pause", null, getPackageName());
			Drawable icon = getResources().getDrawable(resourceId);
			playPause.setBackground(icon);
		}
	}
	
	class MP3FileFilter implements FileFilter {
		public boolean accept(File file) {
			// The suffix test is case-sensitive: "a.mp3" is listed, "a.MP3" and "a.jpg" are not.
			return file.getPath().endsWith(".mp3") || file.getPath().endsWith(".jpeg");
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		// stop ends playback, then release frees the player, which cannot be used again
		// afterwards.
		m.stop();
		m.release();
	}
}
