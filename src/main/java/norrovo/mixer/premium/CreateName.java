/*
 * Builds a spoken-name audio clip from typed text. onCreate copies a CPU-specific helper binary
 * out of assets, creates the NorroVoMixerPremium and Tts folders, and starts the text-to-speech
 * engine, whose onInit enables the Listen button. A click synthesizes the text to namelow.mp3,
 * stores the name.mp3 path in preferences and prepares a command line. When the engine reports
 * that file written, the UI thread speaks the text and runs MixTask, which executes the command,
 * turns its stderr into a percentage bar, then offers a switch to Mixer. The command array, the
 * running Process and the progress dialog are fields shared between these steps.
 */
package norrovo.mixer.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateName extends Activity implements TextToSpeech.OnInitListener {
	private TextToSpeech tts;
	private Button btnSubmit;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * line and allLines are written by MixTask.doInBackground as it reads stderr; allLines
	 * accumulates every line so onProgressUpdate can search the whole log for the Duration header.
	 */
	String savesNames, line, allLines, selectedName, selectedFile, selectedFileName, strSpeed, strPitch,
			selectedNameName;
	private EditText inputText;
	Spinner pitchSpinner;
	Spinner speedSpinner;
	Context context;
	/**
	 * Command line for Runtime.exec: element 0 is the helper binary's path and the rest are its
	 * arguments; set by each Listen click and read by MixTask.
	 */
	String[] placeHolder;
	NativeLibLoader ilibs;
	ProgressDialog copyProgress;
	TextView txtPitch, txtSpeed;
	/**
	 * The running mix process, kept in a field so the Stop button on copyProgress can destroy it
	 * while doInBackground is blocked reading its output.
	 */
	Process process;
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createname);
		ilibs = new NativeLibLoader();
		context = CreateName.this;
		// Copies the helper binary into the native library directory before any click can build a
		// command that points at it.
		ilibs.loadBinary(context);
		// Create directories on external storage
		String newFolder = "NorroVoMixerPremium/";
		// mkdirs also creates missing parents, so the Tts block below would create both levels;
		// each block runs only when its folder is absent.
		String extStorageDirectory = (Environment.getExternalStorageDirectory()
				+ File.separator).toString();
		File myNewFolder = new File(extStorageDirectory + newFolder);
		if (!myNewFolder.exists()) {
			myNewFolder.mkdirs();
		}

		newFolder = "NorroVoMixerPremium/Tts/";
		extStorageDirectory = (Environment.getExternalStorageDirectory()
				+ File.separator).toString();
		File myNewTtsFolder = new File(extStorageDirectory + newFolder);
		if (!myNewTtsFolder.exists()) {
			myNewTtsFolder.mkdirs();
		}

		txtPitch = (TextView) findViewById(R.id.idPitchText);
		txtSpeed = (TextView) findViewById(R.id.idSpeedText);
		// kick off Text To Speech conversion
		tts = new TextToSpeech(this, this);

		btnSubmit = (Button) findViewById(R.id.listen);
		inputText = (EditText) findViewById(R.id.textInput);

		// Preferences file where each Listen click stores namePath, the path of the mixed clip.
		pref = getSharedPreferences("namemixer", MODE_PRIVATE);
		editor = pref.edit();
		// Pitch Spinner begin
		pitchSpinner = (Spinner) findViewById(R.id.idPitchSpinner);
		speedSpinner = (Spinner) findViewById(R.id.idSpeedSpinner);
		String[] pitchSpin = { "0.25", "0.5", "1", "2", "3", "4" }; 
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item,
				pitchSpin); 
		pitchSpinner.setAdapter(dataAdapter); 
		// Index 2 of pitchSpin is "1", the same default the speed spinner finds through
		// getPosition.
		pitchSpinner.setSelection(2);
		pitchSpinner.setOnItemSelectedListener(new PitchSelectedListener());
		// Pitch Spinner end
		// Speed Spinner begin
		String[] speedSpin = { "0.25", "0.5", "1", "2", "3", "4" }; 
		ArrayAdapter<String> dataAdapterSpeed = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item,
				speedSpin); 
		// getPosition("1") returns 2 here, the index of "1" in speedSpin.
		int spinnerPositionSpeed = dataAdapterSpeed.getPosition("1"); 
		speedSpinner.setAdapter(dataAdapterSpeed); 
		speedSpinner.setSelection(spinnerPositionSpeed); 
		speedSpinner.setOnItemSelectedListener(new SpeedSelectedListener());
		// Speed Spinner end
		btnSubmit.setOnClickListener(new ListenClickListener());
	}

	class PitchSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Copies the chosen entry's text, for example "0.5", into txtPitch.
			String item = parent.getItemAtPosition(pos).toString();
			txtPitch.setText(item);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	class SpeedSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			String item = parent.getItemAtPosition(pos).toString();
			txtSpeed.setText(item);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	class ListenClickListener implements View.OnClickListener {
		public void onClick(View v) {
			final ProgressDialog progress = new ProgressDialog(CreateName.this);
			progress.setTitle("Making Name");
			progress.show();

			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			// The typed text doubles as the utterance id, which lets the listener below tell this
			// synthesis apart from voiceOutput's "id1".
			String name = inputText.getText().toString();

			String newFolder = "/NorroVoMixerPremium/Tts";
			String extStorageDirectory = (Environment
					.getExternalStorageDirectory() + File.separator).toString();
			File myNewFolder = new File(extStorageDirectory + newFolder);
			// Final output written by the command; fileLocalName is the raw engine output that the
			// command reads.
			savesNames = myNewFolder + "/" + "name.mp3";
			String myNewFolderString = myNewFolder.toString();
			String fileLocalName = myNewFolderString + "/" + "namelow.mp3";
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, name);
			// The command reads namelow.mp3, so it starts only when the engine reports this
			// utterance written. Other utterances, such as the spoken name, are not waited on.
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				public void onStart(String utteranceId) {
				}
				public void onDone(String utteranceId) {
					if (utteranceId.equals(name)) runOnUiThread(new DismissRunnable(progress));
				}
				public void onError(String utteranceId) {
					if (utteranceId.equals(name)) progress.dismiss();
				}
			});
			// synthesizeToFile only queues the work; completion arrives through the listener set
			// just above, which is why it is installed first.
			tts.synthesizeToFile(name, myHashAlarm, fileLocalName);
			editor.putString("namePath", savesNames);
			// commit writes synchronously, so namePath is stored before the mix has even started.
			editor.commit();

			// Assigned after synthesizeToFile, yet MixTask still sees it: onDone posts
			// DismissRunnable to the UI thread, which cannot run it until this onClick returns.
			// The arguments are -y, input namelow.mp3, the volume=4.0 filter, libmp3lame at 48000
			// Hz and 128k, and output name.mp3.
			placeHolder = new String[] {
					ilibs.validlib(context), "-y", "-i", fileLocalName,
					"-af", "volume=4.0",  "-acodec",
					"libmp3lame", "-ar", "48000", "-ab", "128k", savesNames };
		}

		/**
		 * Runs on the UI thread once namelow.mp3 is written: speaks the text, closes the Making
		 * Name dialog, then starts the mix that reads that file.
		 */
		class DismissRunnable implements Runnable {
			private final ProgressDialog dialog;

			DismissRunnable(ProgressDialog progress) {
				dialog = progress;
			}

			public void run() {
				voiceOutput();
				dialog.dismiss();
				new MixTask().execute();
			}
		}

	}
	private class MixTask extends AsyncTask<Void, String, Void> {
		/**
		 * Set only when exec or reading stderr throws IOException; onPostExecute then shows a
		 * toast instead of the result dialog.
		 */
		boolean failed;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			copyProgress = new ProgressDialog(CreateName.this);
			copyProgress.setMessage("Mixing and Saving:");
			copyProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Stop kills the process, which ends its stderr stream so the read loop in
			// doInBackground stops and onPostExecute runs.
			copyProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (process != null) {
								process.destroy();
							}
						}
					});
			copyProgress.show();
		}

		@Override
		protected Void doInBackground(Void... alx) {
			try {
				// exec with an array passes each element as one argument, with no shell, so paths
				// are passed as single arguments.
				process = Runtime.getRuntime().exec(placeHolder);
				InputStream is = process.getErrorStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				// Progress is read from stderr; only lines containing "time" are forwarded to
				// onProgressUpdate on the UI thread.
				while ((line = br.readLine()) != null) {
					allLines += line;
					System.out.println(line);
					if (line.contains("time")) {
						publishProgress(line);
					}
				}
				br.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				failed = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... alx) {
			// The line that called for this update; the field has moved on since.
			String line = alx[0];
			if (line != null && allLines != null) {
				// We need only line that contains "size="
				// to get process of file length
				if (line.contains("size=")) {
					// Divisor used until a Duration header is found; with it, 5 s of output shows
					// as 50%.
					int maxPercent = 10;
					// Scans the whole log on each update and the last match wins. Example:
					// "Duration: 00:00:03.50, start:" splits into ["00","00","03.50"], so durTotal
					// = 0*3600 + 0*60 + 3 = 3.
					Pattern p = Pattern.compile("Duration: (.*?), start:");
					Matcher m = p.matcher(allLines);
					while (m.find()) {
						String answer = m.group(1);
						answer.replace(" ", "");
						String[] durArray = answer.split(":");
						if (durArray.length == 3) {
							int durHor = Integer.parseInt(durArray[0]);
							int durMin = Integer.parseInt(durArray[1]);
							double durSecDoub = Double.parseDouble(durArray[2]);
							int durSec = (int) durSecDoub;
							int durTotal = (durHor * 3600) + (durMin * 60) + durSec;
							// Clips shorter than one second would otherwise divide by zero
							if (durTotal > 0) {
								maxPercent = durTotal;
							}
						}
					}
					if (line.contains("time=")) {
						int timeInLine = line.indexOf("time=");
						int bitrateInLine = line.indexOf(" bitrate");
						if (timeInLine != -1 && bitrateInLine != -1) {
							// Text between "time=" and " bitrate", for example "00:00:01.50".
							String time = line.substring(timeInLine + 5,
									bitrateInLine);
							if (!time.equals("")) {
								// Parsing the time as a UTC moment on 1970-01-01 turns
								// HH:mm:ss.SSS into epoch milliseconds, which equal the elapsed
								// time.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss.SSS");
								sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
								try {
									String dateStart = "1970-01-01 ";
									Date d = sdf.parse(dateStart + time);
									long millis = d.getTime();
									// Example: "00:00:01.50" parses to 1050 ms, because SSS reads
									// 50 as milliseconds, so sec = 1; with durTotal 3 the bar
									// shows 100/3 = 33.
									int sec = (int) (millis / 1000);
									int percentProgress = (sec * 100)
											/ maxPercent;
									copyProgress.setProgress(percentProgress);
								} catch (ParseException e) {
								}
							}
						}
					}
				}
				// After updates start, Back no longer closes the bar; only Stop or completion
				// does.
				copyProgress.setCancelable(false);
			}
		}

		@Override
		protected void onPostExecute(Void unused) {
			copyProgress.dismiss();
			if (failed) {
				Toast.makeText(CreateName.this, "Mixing failed", Toast.LENGTH_LONG).show();
				return;
			}
			AlertDialog proceedWithAlertDialog = new AlertDialog.Builder(
					CreateName.this).create();
			proceedWithAlertDialog.setTitle("Mixing Done:");
			proceedWithAlertDialog.setMessage("Select Action");
			proceedWithAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					"Use", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Use opens Mixer without a transition animation and finishes this
							// screen; Cancel just closes the dialog and leaves this screen open.
							Intent goHome = new Intent(CreateName.this, Mixer.class);
							startActivity(goHome);
							overridePendingTransition(0, 0);
							finish();
						}
					});
			proceedWithAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			proceedWithAlertDialog.show();

		}

		private void doCopy(String lastExtractedFile) {


		}

	}
	private void voiceOutput() {
		Editable text = inputText.getText();
		// QUEUE_FLUSH drops anything still queued or being spoken; the id "id1" is not one the
		// click listener waits for unless the typed text is exactly "id1".
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "id1");
	}

	@Override
	public void onInit(int status) {

		// Only when the engine starts and US English is usable does the Listen button get enabled
		// and the current text get spoken once.
		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this, "Language not supported!",
						Toast.LENGTH_SHORT).show();

			} else {
				btnSubmit.setEnabled(true);
				voiceOutput();
			}
		} else {
			Toast.makeText(this, "Initilization failed!", Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	public void onDestroy() {
		// Don't forget to shutdown tts!
		if (tts != null) {
			// stop halts any speech, then shutdown frees the engine; tts must not be used after
			// this.
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}
	public void addToMixer(View v) {
	}
	/**
	 * Picks a helper binary by the device's primary ABI, copying it from assets at startup and
	 * resolving its path when a command is built; both steps share the rule that "arm" selects
	 * ilib-a and "x8" selects ilib-b.
	 */
	static class NativeLibLoader {
		// Copies the binary matching the CPU platform from assets
		public String loadBinary(Context context) {
			copyAssets("", context);
			// The return value is a fixed string, and onCreate ignores it.
			return "u";
		}

		public String validlib(Context context) {
			String s = null;
			String maini = "";
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				@SuppressWarnings("deprecation")
				String abi = Build.CPU_ABI;
				if (abi.contains("arm")) {
					s = "ilib-a";
				}
				if (abi.contains("x8")) {
					s = "ilib-b";
				}
			} else {
				// SUPPORTED_ABIS[0] is the preferred ABI: "arm64-v8a" contains "arm" and selects
				// ilib-a, while "x86_64" contains "x8" and selects ilib-b.
				String abi = Build.SUPPORTED_ABIS[0];
				if (abi.contains("arm")) {
					s = "ilib-a";
				}
				if (abi.contains("x8")) {
					s = "ilib-b";
				}
			}
			maini = maini + ""
					+ context.getApplicationInfo().nativeLibraryDir
					+ "/";
			// If no rule matched, s is null and the path ends in "null", a file that isn't there,
			// so the fallback below applies.
			maini = maini + s;
			File newlibExec = new File(maini);
			if (new File(maini).exists()) {
				// A file written by copyFile lacks the execute permission, so it is set here
				// before exec runs the binary.
				newlibExec.setExecutable(true);
			}

			// Falls back to libffmpeg.so in the same directory when the ABI binary is absent; that
			// path is returned without an existence check.
			if (!new File(maini).exists()) {
				maini = ""
						+ context.getApplicationInfo().nativeLibraryDir
						+ "/";
				maini = maini + "libffmpeg.so";
			}
			return maini;
		}

		private void copyAssets(String filename, Context context) {
			// filename is redundant
			@SuppressWarnings("deprecation")
			String abi = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Build.CPU_ABI
					: Build.SUPPORTED_ABIS[0];
			String s = null;
			if (abi.contains("arm")) {
				s = "ilib-a";
				copyFile(s, context);
			}
			if (abi.contains("x8")) {
				s = "ilib-b";
				copyFile(s, context);
			}
		}

		private void copyFile(String filename, Context context) {
			AssetManager assetManager = context.getAssets();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				String maini = "";
				maini = maini + ""
						+ context.getApplicationInfo().nativeLibraryDir
						+ "/";
				maini = maini + filename;
				// Overwrites any earlier copy; every exception is swallowed, so a failed copy
				// shows up only when validlib finds no file and falls back.
				out = new FileOutputStream(maini);
				// Copies in 1 KB chunks until read returns -1 at the end of the asset.
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;

			} catch (Exception e) {
			} finally {
				// The normal path closes both streams and sets them to null, so this only closes
				// what an exception left open.
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}

		}

	}

}
