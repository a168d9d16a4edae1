/*
 * Stand-in for the AIDE IDE's log bridge, which the IDE supplies when it builds the app.
 * There is no IDE here, so it does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ideName) {
    }
}
