/*
 * Builds a full-screen list of MP3 tracks from the device media store and hands the chosen track's
 * path to Mixer. onCreate creates working folders on external storage, starts the ad SDK, loads an
 * interstitial only when MainActivity.verifyInstallerId approves, and copies a bundled asset into
 * the app's data directory. It then queries music rows sorted by title and keeps each existing
 * .mp3 as a map keyed by the KEY_ constants plus "songPath". The list is bound through LazyAdapter
 * and scrolled to the position saved under "playsongid". A click saves the path under "songPath"
 * in the "namemixer" preferences, then opens Mixer; the ad field is shared between onCreate and
 * both click listeners.
 */
package norrovo.mixer.premium;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class mp3List extends ListActivity
{
	static final String KEY_ID;
	static final String KEY_ARTIST;
	static final String KEY_TITLE;
	static final String KEY_DURATION;
	static final String KEY_THUMB_URL;
	static final String KEY_SONG;
	static Context context;
	InterstitialAd ad;
	/**
	 * One map per kept track, in cursor order, so list position i is index i here, which both
	 * click listeners rely on.
	 */
	public ArrayList<HashMap<String, String>> songsList;
	/**
	 * This class itself writes only the id, title, artist and duration keys plus "songPath"; the
	 * other keys are set here but not filled by onCreate.
	 */
	static 
	{
		KEY_ID = "id";
		KEY_ARTIST = "artist";
		KEY_TITLE = "title";
		KEY_DURATION = "duration";
		KEY_THUMB_URL = "thumb_url";
		KEY_SONG = "song";
	}
	
	public mp3List()
	{
		songsList = new ArrayList<HashMap<String, String>>();
	}

	public void onCreate(Bundle bundle)
	{
		// The flags are set before super.onCreate and setContentView so the window is already full
		// screen when the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(bundle);
		setContentView(R.layout.mp3list);
		String s = Environment.getExternalStorageDirectory() + File.separator + "NorroVoMixerPremium/";
		File file = new File(s);
		if(!file.exists())
			file.mkdirs();
		// mkdirs creates any missing parents, so the Tts folder is made even if the parent step
		// failed.
		String s1 = Environment.getExternalStorageDirectory() + File.separator + "NorroVoMixerPremium/Tts";
		File file1 = new File(s1);
		if(!file1.exists())
			file1.mkdirs();
		AudienceNetworkAds.initialize(this);
		ad = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
		// When this returns false no ad is loaded, isAdLoaded stays false, and a click goes
		// straight to Mixer.
		if(MainActivity.verifyInstallerId(this)){
			ad.loadAd();
		}
		// Copy the bundled asset "15" into the app's data directory if it is not there yet
		String s2 = "/data/data/" + getPackageName() + "/15";
		if(!(new File(s2)).exists())
			try
			{
				InputStream inputstream = getAssets().open("15");
				File file2 = new File(s2);
				OutputStream outputstream = new FileOutputStream(file2);
				// The copy runs in 1024-byte chunks; read returns -1 at end of stream, which the l
				// <= 0 test catches.
				byte abyte0[] = new byte[1024];
				do
				{
					int l = inputstream.read(abyte0);
					if(l <= 0)
						break;
					outputstream.write(abyte0, 0, l);
				} while(true);
				outputstream.close();
				inputstream.close();
			}
			catch(IOException ioexception)
			{
				// A partial copy would be taken as done next time, so it goes.
				new File(s2).delete();
			}
		ContentResolver contentresolver = getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Rows whose IS_MUSIC flag is 0 are left out.
		String s3 = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
		String s4 = MediaStore.Audio.Media.TITLE + " ASC";
		Cursor cursor = contentresolver.query(uri, null, s3, null, s4);
		// The cursor starts before the first row, so the first moveToNext lands on row 0 and the
		// loop ends when it returns false.
		if(cursor != null && cursor.getCount() > 0)
		{
			do
			{
				if(!cursor.moveToNext())
					break;
				String s5 = cursor.getString(cursor.getColumnIndex("_data"));
				cursor.getString(cursor.getColumnIndex("album"));
				String s7 = cursor.getString(cursor.getColumnIndex("artist"));
				String s8 = cursor.getString(cursor.getColumnIndex("duration"));
				String s9 = cursor.getString(cursor.getColumnIndex("title"));
				File file3 = new File(s5);
				// endsWith is case-sensitive, so a path ending in ".MP3" is skipped, as is any row
				// whose file no longer exists.
				if(s5.endsWith(".mp3") && file3.exists())
				{
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put(KEY_ID, s5);
					// String.valueOf turns a null title or artist into the text "null".
					hashmap.put(KEY_TITLE, String.valueOf(s9));
					hashmap.put(KEY_ARTIST, String.valueOf(s7));
					// The duration column holds milliseconds, e.g. "185000" is formatted as
					// "3:05".
					if(s8 != null)
						hashmap.put(KEY_DURATION, formateMilliSeccond(Integer.parseInt(s8)));
					else
						hashmap.put(KEY_DURATION, "Duration Not Available");
					hashmap.put("songPath", s5);
					songsList.add(hashmap);
				}
			} while(true);
		}
		if(cursor != null)
			cursor.close();
		setListAdapter(new LazyAdapter(this, songsList));
		SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("mixmynameplus", MODE_PRIVATE);
		// Defaults to 0, the top of the list, when nothing has been saved.
		int i = sharedpreferences.getInt("playsongid", 0);
		ListView listview = getListView();
		listview.setSelection(i);
		listview.setDivider(getResources().getDrawable(R.drawable.transperent_color));
		// Only SongClickListener is attached here.
		listview.setOnItemClickListener(new SongClickListener());
	}

	public static String formateMilliSeccond(long l)
	{
		String s = "";
		// For example, 3,725,000 ms gives 1 hour, 2 minutes
		// and 5 seconds, formatted "1:2:05". Only the seconds get a leading zero, and the hour
		// part appears only when it is above zero.
		int i = (int)(l / DateUtils.HOUR_IN_MILLIS);
		int j = (int)(l % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);
		int k = (int)(l % DateUtils.HOUR_IN_MILLIS % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS);
		if(i > 0)
			s = i + ":";
		if(k < 10)
			s = s + j + ":0" + k;
		else
			s = s + j + ":" + k;
		return s;
	}

	/**
	 * Shows the loaded interstitial first and opens Mixer when it is dismissed; with no ad loaded
	 * it opens Mixer at once.
	 */
	class AdThenSongClickListener implements AdapterView.OnItemClickListener
	{
		private final mp3List activity = mp3List.this;
	AdThenSongClickListener(){}
	
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
	{
		String s = activity.songsList.get(i).get("songPath");
		SharedPreferences sharedpreferences = activity.getSharedPreferences("namemixer", MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("songPath", s);
		// commit writes synchronously, so the path is stored before Mixer is started.
		editor.commit();
		if(ad.isAdLoaded())
		{
			ad.show();
			ad.setAdListener(new AdDismissListener()
				{
					private final AdThenSongClickListener listener = AdThenSongClickListener.this;

					public void onInterstitialDismissed(com.facebook.ads.Ad ad)
					{
						Context C = activity.getApplicationContext();
						Intent intent = new Intent(C, Mixer.class);
						// Result code 100 is set with the same intent, then Mixer starts without a
						// transition animation and this list closes.
						listener.activity.setResult(100, intent);
						listener.activity.startActivity(intent);
						listener.activity.overridePendingTransition(0, 0);
						listener.activity.finish();			
					}

					public void onError(com.facebook.ads.Ad p1, com.facebook.ads.AdError p2)
					{
					}

					public void onAdClicked(com.facebook.ads.Ad p1)
					{
					}

					public void onInterstitialDisplayed(com.facebook.ads.Ad p1)
					{
					}

					public void onAdLoaded(com.facebook.ads.Ad p1)
					{
					}

					public void onLoggingImpression(com.facebook.ads.Ad p1)
					{
					}
						});
		} else
		{
						Context C = activity.getApplicationContext();
						Intent intent = new Intent(C, Mixer.class);
						activity.setResult(100, intent);
						activity.startActivity(intent);
						activity.overridePendingTransition(0, 0);
						activity.finish();			
		}
	}
	/**
	 * Empty implementation of every InterstitialAdListener callback; the anonymous subclass above
	 * acts only in onInterstitialDismissed.
	 */
	class AdDismissListener implements InterstitialAdListener{ public void onInterstitialDismissed(Ad a){}
		public void onAdClicked(Ad a){}
		public void onInterstitialDisplayed(Ad a){}
		public void onError(Ad a, AdError error){}
		public void onAdLoaded(Ad a){}
		public void onLoggingImpression(Ad a){}}
	}

	class SongClickListener implements AdapterView.OnItemClickListener
	{
		private final mp3List activity = mp3List.this;

		SongClickListener()
		{
		}

		/**
		 * Saves the path, starts Mixer and finishes this activity, and only after that shows the
		 * interstitial if one has loaded.
		 */
		public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
		{
			String s = activity.songsList.get(i).get("songPath");
			SharedPreferences sharedpreferences = activity.getSharedPreferences("namemixer", MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("songPath", s);
			editor.commit();

			Context C = activity.getApplicationContext();
			Intent intent = new Intent(C, Mixer.class);
			activity.setResult(100, intent);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
			activity.finish();			

			if(ad.isAdLoaded())
			{
				ad.show();
			} 
		}
	}

}
