/*
 * Shows each song map as one list row, filling its title, artist and duration text views from the
 * map at that position. A recycled row view is used when one is passed in.
 */
package norrovo.mixer.premium;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mp3List's rows: one per song map, in the list's own order, so click positions index it.
 */
public class LazyAdapter extends BaseAdapter {
	private final ArrayList<HashMap<String, String>> data;
	private final LayoutInflater inflater;

	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> songs) {
		// This keeps the caller's list itself, not a copy, so changes to it show in the rows once
		// the adapter is told of them.
		data = songs;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids only hold while the list isn't reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is taken as it is. All three text fields are overwritten below, so no
		// earlier song's text stays.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.list_row, parent, false);
		HashMap<String, String> song = data.get(position);
		((TextView) row.findViewById(R.id.title)).setText(song.get(mp3List.KEY_TITLE));
		((TextView) row.findViewById(R.id.artist)).setText(song.get(mp3List.KEY_ARTIST));
		((TextView) row.findViewById(R.id.duration)).setText(song.get(mp3List.KEY_DURATION));
		return row;
	}
}
