/*
 * Runs the app's start screen, whose buttons open the mixer, the name creator, the file list, a
 * store page and a privacy page. While the screen is created, it fetches a JSON ad list with
 * Volley and fills an in-app full-screen ad dialog. The response sets isAdLoaded and isInstalled,
 * and startMixing and showAd read these to decide whether to show the dialog first. Closing that
 * dialog, by its close button or by onResume, runs whichever dismiss listener was attached last,
 * so after startMixing the mixer opens once the ad is gone. On API 23 and up, storage read and
 * write permissions are checked before the mixer or name screen opens.
 */
package norrovo.mixer.premium;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Plays the click sound; the old player is released before each new create, so only one is
     * held at a time.
     */
    MediaPlayer mPlayer;
	String gameName;
    String gameUrl;
    String mpack;
    String imgUrl;
	public Dialog ad;
    public Button btnclose;
    public Button btnclick;
	public ImageView imgGame;
	public TextView txtGameName;
    /**
     * Set from the ad response: true when the advertised package is already on the device, which
     * keeps the ad from showing.
     */
    public boolean isInstalled;
    /**
     * Becomes true only once the ad response holds at least one entry; until then the mixer opens
     * without an ad.
     */
    boolean isAdLoaded = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is set before the content view is attached, so the screen is laid
		// out without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        // Builds the ad dialog and sends the ad request; the response arrives later, after the
        // dialog's views exist.
        loadAd();
        
        // Clears the stored name and song paths so each launch starts with no earlier selection;
        // commit writes them synchronously.
        SharedPreferences prefs = getSharedPreferences("namemixer", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("namePath", "");
        editor.putString("songPath", "");
        editor.commit();
		// Nothing more is needed when both permissions are granted; otherwise the system prompt is
		// shown with request code 1.
		if(checkPermission()){

        }
        else{
            requestPermission();
        }
	}

	public void startMixing(View view)
	{
        // Repeats the reset from onCreate, so each new mixing session starts with empty paths even
        // after returning to this screen.
        SharedPreferences prefs = getSharedPreferences("namemixer", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("namePath", "");
        editor.putString("songPath", "");
        editor.commit();
        if(mPlayer != null) mPlayer.release();
        mPlayer = MediaPlayer.create(MainActivity.this, R.raw.click);
        mPlayer.start();
		// Below API 23 storage permissions are granted at install time, so both the check and the
		// ad are skipped.
		if (Build.VERSION.SDK_INT >= 23) {
		    if(checkPermission()){
                // Opens the mixer directly when no ad has loaded or the advertised game is
                // installed; otherwise the ad is shown and its dismissal opens the mixer.
                if (!isAdLoaded || isInstalled) {
                    Intent intent = new Intent(MainActivity.this,Mixer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("activity","MainActivity");
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    ad.show();
                }
                 // Attached in both branches, replacing any AdDismissListener set by showAd; any
                 // later dismissal, including the one in onResume, opens the mixer.
                 ad.setOnDismissListener(new MixerOnDismissListener());
            }
            else{
                requestPermission();
            }

		} else {
            Intent intent = new Intent(MainActivity.this,Mixer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("activity","MainActivity");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

	}
    /**
     * Starts Mixer with the same extra and no-animation flag as the direct path, so Mixer gets the
     * same intent whether or not an ad was shown.
     */
    class MixerOnDismissListener implements Dialog.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Intent intent = new Intent(MainActivity.this,Mixer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("activity","MainActivity");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    public void createName(View view)
	{
		// Name creation never shows the ad; on API 23 and up it only needs both storage
		// permissions.
		if (Build.VERSION.SDK_INT >= 23) {
            if(checkPermission()){
                Intent intent = new Intent(MainActivity.this,CreateName.class);
                startActivity(intent);
            }
            else{
                requestPermission();
            }
        } else {
            Intent intent = new Intent(MainActivity.this,CreateName.class);
            startActivity(intent);
        }

	}

    /**
     * True only when both storage permissions are granted; if either is missing, callers request
     * both again.
     */
    public boolean checkPermission() {
        int writeState = ContextCompat.checkSelfPermission(getApplicationContext(),WRITE_EXTERNAL_STORAGE);
        int readState = ContextCompat.checkSelfPermission(getApplicationContext(),READ_EXTERNAL_STORAGE);
        return writeState == PackageManager.PERMISSION_GRANTED && readState == PackageManager.PERMISSION_GRANTED ;
    }
    private void requestPermission() {
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE}, 1);
    }
    /**
     * Returns true only when the package that installed this app is one of the two listed
     * installers; a null installer gives false.
     */
    public static boolean verifyInstallerId(Context context) {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && validInstallers.contains(installer);
    }
	public void listFiles(View view)
	{
        if(mPlayer != null) mPlayer.release();
        mPlayer = MediaPlayer.create(MainActivity.this, R.raw.click);
        mPlayer.start();
		// Opens the file list with action dj and no transition; no permission check is made here.
		Intent intent = new Intent(MainActivity.this,ListFiles.class);
		intent.putExtra("action","dj");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
        overridePendingTransition(0, 0);
	}
	public void CkickOnAd(View view)
	{
		// A market: URI is handled by an installed store app, while the ad dialog's button uses an
		// https store link.
		Uri uri = Uri.parse("market://details?id=com.Basic3DGames.TrafficRunner3D");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);

	}
    public void privacy(View view)
    {
        String url = "https://publisher.example/p/djnamemixer-premium-android-app-privacy.html?m=1";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        overridePendingTransition(0, 0);
    }
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Do You Want To Exit");

        super.onBackPressed();

    }

    public void loadAd() {
	    // Default ad content, kept until the ad response replaces the image, name and store link.
	    imgUrl = "https://ads.example/adimg.jpg";
	    gameName = "Fun ball Run";
	    gameUrl = "https://play.google.com/store/apps/details?id=com.haegin.homerunclash";
	    // The request goes out before the dialog is built; Volley delivers the response on the
	    // main thread, which cannot run it until loadAd returns.
	    requestGame("","");

        // Each call builds a fresh dialog and replaces the view fields, so a second call from the
        // response handler drops the earlier dialog.
        ad = new Dialog(this);
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.setContentView(R.layout.interstitial);
        
        txtGameName = (TextView)ad.findViewById(R.id.interstitialTextGameName);
        btnclick = (Button)ad.findViewById(R.id.interstitialButton);
        btnclose = (Button)ad.findViewById(R.id.interstitialButtonClose);
        imgGame = (ImageView)ad.findViewById(R.id.interstitialImage);
        // Stretches the dialog window over the whole screen so it covers the start screen.
        ad.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		    
        txtGameName.setText(gameName);
        btnclick.setOnClickListener(new GameClickListener());
        btnclose.setOnClickListener(new CloseClickListener());
	  }
	public void closeAd(View view) {

	}
	class GameClickListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            // gameUrl is read at click time, so it holds the last package in the ad response, or
            // the default link if none arrived.
            intent.setData(Uri.parse(gameUrl));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            
        }
    }

    class CloseClickListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {
            ad.dismiss();
        }
    }
    public void showAd(View view){
        // Shows the ad under the same conditions as startMixing, but its dismiss listener has an
        // empty body, so no screen follows.
        if(isAdLoaded && (isInstalled == false)) {
            ad.show();
        }
        ad.setOnDismissListener(new AdDismissListener());
        if(!isInstalled) {

        }
    }
    class AdDismissListener implements Dialog.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * maps to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public void requestGame(String hs,String le){
        RequestQueue queue = Volley.newRequestQueue(this);
        String url ="https://ads.example/add.php";


        GameResponseListener gameResponseListener = new GameResponseListener();
        GameErrorListener gameErrorListener = new GameErrorListener();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,gameResponseListener,gameErrorListener);
        // 30 s first timeout, one retry, multiplier 1.0; once the retry fails, GameErrorListener
        // shows the error as a toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f
        ));


        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    class GameResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            try {
                // Expects an object whose mylines array holds name, pack and img strings; a
                // missing key throws JSONException, which is swallowed, so values set by earlier
                // entries remain.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("mylines");
                // Every entry overwrites the same fields, so with several entries the last one
                // sets the image, name, link and isInstalled; an empty array leaves isAdLoaded
                // false.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject json = jsonArray.getJSONObject(i);
                    String name = json.getString("name");
                    String pack = json.getString("pack");
                    String img = json.getString("img");
                    mpack = pack;
                    isInstalled = isPackageInstalled(pack,MainActivity.this.getPackageManager());
                    // An installed game is asked to be replaced once; the answer to that stands.
                    if(isInstalled && !isAdLoaded){
                        // loadAd rebuilds the dialog and sends a second request; that response
                        // sees isAdLoaded true, so this branch runs at most once.
                        loadAd();
                    }
                    isAdLoaded = true;
                    // Loads into the current imgGame, which after a reload belongs to the new
                    // dialog.
                    Glide.with(MainActivity.this).load(img).into(imgGame);
                    txtGameName.setText(name);
                    gameUrl = "https://play.google.com/store/apps/details?id="+pack;
                }
                
                // Opens the gs preferences and an editor; nothing is written or committed here.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("gs", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
            } catch (JSONException e) {
            }
        }
    }

    class GameErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Shown for timeouts and network errors once the retry is used up; the ad keeps its
            // defaults and isAdLoaded stays false.
            Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {

        // Returning from the store or privacy page closes an open ad; that dismissal runs the last
        // attached listener, which after startMixing opens the mixer.
        if(ad.isShowing()) {
            ad.dismiss();
        }
        super.onResume();
    }
}
