/*
 * Stand-in for the phone's media store, for the "media" authority: on each query it indexes the
 * .mp3 files under external storage into an in-memory SQLite table (duration read with Debian's
 * ffprobe) and answers with the projection, selection and sort order it is given.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                + " album TEXT, duration INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db.delete("audio", null, null);
        index(Environment.getExternalStorageDirectory());
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void index(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                index(file);
            } else if (file.getName().endsWith(".mp3")) {
                ContentValues row = new ContentValues();
                row.put("_data", file.getPath());
                row.put("title", file.getName().replaceAll("\\.mp3$", ""));
                // Artist and album are always the unknown string in this stub, where Android's
                // media store reads them from the file's tags.
                row.put("artist", MediaStore.UNKNOWN_STRING);
                row.put("album", MediaStore.UNKNOWN_STRING);
                row.put("duration", durationMillis(file));
                row.put("is_music", 1);
                db.insert("audio", null, row);
            }
        }
    }

    // null where ffprobe can't read the file, as the media store leaves it
    private static Long durationMillis(File file) {
        try {
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getPath()).start();
            String seconds = new BufferedReader(new InputStreamReader(ffprobe.getInputStream())).readLine();
            return ffprobe.waitFor() == 0 && seconds != null ? Math.round(Double.parseDouble(seconds) * 1000) : null;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, unlike Android's media store, which adds a row and
        // returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
