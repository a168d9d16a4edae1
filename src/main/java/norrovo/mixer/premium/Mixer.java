/*
 * Reads the chosen name and song paths from the "namemixer" preferences each time the screen
 * resumes, so choices saved by the screens it opens show up on return. mix checks both paths and
 * builds an ffmpeg argument list whose last item is the output path. It hands that list to
 * MixTask, which runs it off the UI thread behind a blocking dialog and then opens ListFiles with
 * that path.
 */
package norrovo.mixer.premium;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Screen that puts the name on the song: shows the chosen name and song, opens the screens that
 * choose them, and mixes the two with ffmpeg into <song>_mix.mp3, which ListFiles then plays.
 */
public class Mixer extends Activity {
	TextView txtName, txtSong;
	String namePath, songPath;

	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mixer);
		txtName = (TextView) findViewById(R.id.idNameText);
		txtSong = (TextView) findViewById(R.id.idSongText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These are reloaded on every resume rather than in onCreate, and an empty string means
		// nothing was chosen yet, which mix checks before mixing.
		SharedPreferences prefs = getSharedPreferences("namemixer", MODE_PRIVATE);
		namePath = prefs.getString("namePath", "");
		songPath = prefs.getString("songPath", "");
		txtName.setText(namePath.isEmpty() ? "No name made yet" : new File(namePath).getName());
		txtSong.setText(songPath.isEmpty() ? "No song selected yet" : new File(songPath).getName());
	}

	public void selectSong(View view) {
		open(mp3List.class);
	}

	public void makeName(View view) {
		open(CreateName.class);
	}

	// Those screens open a new Mixer when they are done, so this one goes.
	private void open(Class<?> screen) {
		startActivity(new Intent(Mixer.this, screen));
		overridePendingTransition(0, 0);
		finish();
	}

	public void mix(View view) {
		if (namePath.isEmpty() || songPath.isEmpty()) {
			Toast.makeText(this, "Select a song and make a name first", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a lowercase trailing ".mp3" is stripped, so "Song.mp3" gives "Song_mix.mp3" but
		// "Song.MP3" gives "Song.MP3_mix.mp3".
		String songName = new File(songPath).getName().replaceAll("\\.mp3$", "");
		String out = Environment.getExternalStorageDirectory() + File.separator
				+ "NorroVoMixerPremium/" + songName + "_mix.mp3";
		// The name runs over the song's start; the mix is as long as the song.
		new MixTask().execute(new CreateName.NativeLibLoader().validlib(this), "-y", "-i", songPath,
				"-i", namePath, "-filter_complex", "amix=inputs=2:duration=first", "-acodec",
				"libmp3lame", "-ar", "48000", "-ab", "128k", out);
	}

	private class MixTask extends AsyncTask<String, Void, String> {
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(Mixer.this);
			progress.setMessage("Mixing name and song");
			// Because the dialog cannot be cancelled, the user stays on this screen until the task
			// finishes.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected String doInBackground(String... command) {
			try {
				// The first element of command is the program to run. Error output is merged into
				// standard output and drained line by line, so the child cannot stall on a full
				// pipe before waitFor returns.
				Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				while (br.readLine() != null) {
				}
				br.close();
				process.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (InterruptedException e) {
			}
			// The output path is the command's last argument, so it comes back to onPostExecute
			// without being stored separately. It is returned whatever the process's exit status.
			return command[command.length - 1];
		}

		@Override
		protected void onPostExecute(String out) {
			progress.dismiss();
			// null comes only from an IOException while starting or reading the process.
			if (out == null) {
				Toast.makeText(Mixer.this, "Mixing failed", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(Mixer.this, ListFiles.class);
			intent.putExtra("action", "play");
			intent.putExtra("path", out);
			startActivity(intent);
			// This Mixer is not finished here, unlike in open, so going back from ListFiles
			// returns to it.
			overridePendingTransition(0, 0);
		}
	}
}
