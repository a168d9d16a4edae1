/*
 * Shows a full-screen, title-less page rendering the bundled info.html from assets in a WebView,
 * with JavaScript allowed and cache and history cleared first.
 */
package norrovo.mixer.premium;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class Info extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		WebView webview = (WebView) findViewById( R.id.web1 );
		webview.clearCache( true );
		webview.clearHistory();
		
		
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webview.loadUrl( "file:///android_asset/info.html" );
	}
	
}
