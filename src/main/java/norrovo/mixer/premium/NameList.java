/*
 * Shows a fixed list of nineteen names in a plain ListView, one row per array entry, with no click
 * handling.
 */
package norrovo.mixer.premium;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class NameList extends Activity {
	
	String charactersDC[] = { "Flash", "Arrow", "SuperGirl", "BatMan",
			"SuperMan", "Atom", "WonderWomen",
			"GreenLantern", "Aquaman", "Cyborg", "CaptainCold",
			"Darkseid", "FireStorm", "GreenArrow", "Grodd", "Joker",
			"KillerFrost", "Zoom", "ReverseFlash" };
	ListView lv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.namelist);
		lv = (ListView) findViewById(R.id.idListView);
		// simple_list_item_1 renders each string in a single text row, in array order.
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, charactersDC));
	}

}
