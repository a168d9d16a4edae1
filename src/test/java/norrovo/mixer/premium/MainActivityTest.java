/*
 * Checks MainActivity's start-up and buttons under Robolectric. It covers clearing the stored name
 * and song, asking for storage only when denied, and opening each screen from its button. It also
 * covers showing an ad dialog before Mixer. Ad answers are fed straight into GameResponseListener,
 * and startedClass reduces each started intent to its class or, with no component, to its action.
 */
package norrovo.mixer.premium;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Host {
    /**
     * One ad in the JSON shape the listener reads: a name, a package the store link is built from,
     * and an image address.
     */
    private static final String AD = "{\"mylines\":[{\"name\":\"Rocket Run\",\"pack\":\"com.example.rocketrun\","
            + "\"img\":\"https://ads.example/rocket.png\"}]}";

    private MainActivity open() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static String startedClass(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Intents with no component, such as the permission request or a view intent, are reported
        // by their action.
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void opensAndClearsTheChosenNameAndSong() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("namemixer", Context.MODE_PRIVATE);
        prefs.edit().putString("namePath", "/old/name.mp3").putString("songPath", "/old/song.mp3").commit();
        MainActivity activity = open();
        assertEquals("", prefs.getString("namePath", null));
        assertEquals("", prefs.getString("songPath", null));
        // Host grants both permissions, so no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void asksForStorageWhenDeniedAndOpensNothing() {
        // Only write is denied, yet both permissions are expected in the one request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity activity = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action, so it
        // is consumed here before the tap.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, startedClass(activity));
        tap(activity, "Create Name");
        // While storage is denied, the Create Name button starts nothing.
        assertNull(startedClass(activity));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = open();
        tap(activity, "Start Mixing");
        assertEquals(Mixer.class.getName(), startedClass(activity));
        tap(activity, "Create Name");
        assertEquals(CreateName.class.getName(), startedClass(activity));
        tap(activity, "My Mixes");
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListFiles.class.getName(), files.getComponent().getClassName());
        // The "dj" action makes ListFiles list the mixes rather than play one.
        assertEquals("dj", files.getStringExtra("action"));
        tap(activity, "Privacy Policy");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().startsWith("https://publisher.example/p/djnamemixer-premium"));
    }

    @Test
    public void anAnsweredAdShowsBeforeMixerAndLinksToTheGame() {
        MainActivity activity = open();
        activity.new GameResponseListener().onResponse(AD);
        assertEquals("Rocket Run", activity.txtGameName.getText().toString());
        tap(activity, "Start Mixing");
        assertTrue(activity.ad.isShowing());
        // The ad comes between the tap and Mixer: nothing starts until the ad is closed.
        assertNull(startedClass(activity));
        activity.btnclick.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.rocketrun",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.btnclose.performClick();
        // Mixer starts only after the main looper runs the close button's work.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.ad.isShowing());
        assertEquals(Mixer.class.getName(), startedClass(activity));
    }

    @Test
    public void anAdForAnInstalledGameIsReplacedOnceAndThenStands() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.rocketrun";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        MainActivity activity = open();
        Dialog first = activity.ad;
        activity.new GameResponseListener().onResponse(AD);
        Dialog replaced = activity.ad;
        // With the game already installed, the first answer swaps in a new dialog and the second
        // leaves that one in place.
        assertNotSame(first, replaced);
        activity.new GameResponseListener().onResponse(AD);
        assertSame(replaced, activity.ad);
        tap(activity, "Start Mixing");
        // The replaced dialog doesn't hold back Mixer, unlike the ad for a game that isn't
        // installed.
        assertEquals(Mixer.class.getName(), startedClass(activity));
    }

    @Test
    public void aFailedAdRequestShowsAToast() throws InterruptedException {
        open();
        await(ShadowToast::getLatestToast);
        // Only the error text is checked, since the request is expected to fail here.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Error"));
    }
}
