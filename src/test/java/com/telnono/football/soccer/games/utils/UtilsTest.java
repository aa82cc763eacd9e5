/*
 * Tests the static helpers in Utils under Robolectric. readJson runs against a Loopback server,
 * and the JSON parsers fill entity objects. The network checks and the settings dialog are driven
 * through shadowed ConnectivityManager state. The tests also cover the shared progress dialog and
 * small helpers for Facebook intents, drawables, dates, Base64 and random numbers.
 */
package com.telnono.football.soccer.games.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.telnono.football.soccer.games.Loopback;
import com.telnono.football.soccer.games.entity.AppInfo;
import com.telnono.football.soccer.games.entity.Game;
import com.telnono.football.soccer.games.entity.Image;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The application context is shared by the network checks and the small helpers; checks that
     * need an activity build their own Activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readJsonSendsGetPostAndDeleteWithTheBasicToken() throws Exception {
        Loopback server = new Loopback();
        try {
            // The body holds a line break; readJson must return its lines joined with no
            // separator, here "{\"a\":the body}".
            server.responses.put("/echo", "{\"a\":\nthe body}".getBytes());
            Bundle params = new Bundle();
            params.putString("q", "x y");

            // The method name is case-insensitive: "get" sends GET with the parameters URL-encoded
            // into the query, so "x y" becomes "q=x+y".
            assertEquals("{\"a\":the body}", Utils.readJson("http://127.0.0.1/echo", "tok", params, "get"));
            // POST sends the same parameters form-encoded in the body instead of in the query.
            Utils.readJson("http://127.0.0.1/echo", "tok", params, "POST");
            Utils.readJson("http://127.0.0.1/echo", "tok", null, "delete");
            Utils.readJson("http://127.0.0.1/echo", "tok", null, "post");

            // Every request carries "Basic " plus the given token; DELETE and POST send no query.
            assertEquals(List.of("GET /echo?q=x+y|Basic tok|", "POST /echo|Basic tok|q=x+y",
                    "DELETE /echo|Basic tok|", "POST /echo|Basic tok|"), server.requests);
        } finally {
            server.stop();
        }
    }

    @Test
    public void readJsonGivesNullForNon200AndForAnIoError() throws Exception {
        Loopback server = new Loopback();
        try {
            server.responses.put("/echo", "not for you".getBytes());
            // A body exists but the status is 500, so the non-200 status alone must give null.
            server.status = 500;
            assertNull(Utils.readJson("http://127.0.0.1/echo", "", null, "get"));
        } finally {
            server.stop();
        }
        // The server is stopped, so the connection fails, and that I/O error must also give null.
        assertNull(Utils.readJson("http://127.0.0.1/echo", "", null, "get"));
    }

    @Test
    public void parseHelpersFillTheEntities() throws Exception {
        JSONObject obj = new JSONObject("{\"games\": [{\"name\": \"Hoops\", \"appPackage\": \"com.example.hoops\"}],"
                + " \"info\": {\"id\": 7, \"version\": \"1.2\", \"ads\": 1}}");

        // parseFromJson reads the named array and returns one entity per element, filling the
        // fields whose names match the keys.
        Game game = (Game) Utils.parseFromJson("games", obj, Game.class).get(0);
        assertEquals("Hoops", game.name);
        assertEquals("com.example.hoops", game.appPackage);
        // The JSON has no id, yet the parsed game must carry id 364.
        assertEquals(364, game.id);
        // parseFromJsonObject wraps a single named object in a one-element list.
        AppInfo info = (AppInfo) Utils.parseFromJsonObject("info", obj, AppInfo.class).get(0);
        assertEquals("1.2", info.version);
        assertEquals(1, info.ads);
        // Field names follow the keys exactly, so the key "Type" fills the field Type.
        Image image = (Image) Utils.parseFromJson(new JSONArray("[{\"Type\": \"banner\", \"enable\": 1}]"),
                Image.class).get(0);
        assertEquals("banner", image.Type);
        assertEquals(1, image.enable);
        // parseJson builds one entity directly from a JSON string.
        AppInfo parsed = Utils.parseJson("{\"action\": \"open\"}", AppInfo.class);
        assertEquals("open", parsed.action);
    }

    private void network(int type, NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each call replaces the shadowed state for one network type and leaves the other type as
        // it was last set.
        shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0,
                true, state));
    }

    @Test
    public void onlineNeedsAConnectedNetworkAndMobileAlsoTakesConnecting() {
        // With Wi-Fi connected and mobile disconnected, isOnline is true while isOnlineMobile is
        // false.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        assertTrue(Utils.isOnline(context));
        assertFalse(Utils.isOnlineMobile(context));

        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        // A connecting mobile network counts for isOnlineMobile but not for isOnline, which needs
        // a connected network.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        assertFalse(Utils.isOnline(context));
        assertTrue(Utils.isOnlineMobile(context));
    }

    @Test
    public void checkInternetConnectionOffersSettingsOrCloses() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // When offline, checkInternetConnection returns false and shows an AlertDialog.
        assertFalse(Utils.checkInternetConnection(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handlers run through the main looper, so the looper is idled before
        // checking what they started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        // 2222 is also the request code that MainActivity handles in onActivityResult.
        assertEquals(2222, settings.requestCode);

        Utils.checkInternetConnection(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showDialogShowsAndHideDialogHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Utils.showDialog(activity, "Loading");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // hideDialog takes no dialog, so it hides the one the last showDialog call created, which
        // Utils keeps between calls.
        Utils.hideDialog();
        assertFalse(first.isShowing());

        Utils.showDialog(activity, "Again", true);
        // The three-argument form must show a new dialog rather than show the first one again.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smallHelpers() {
        assertEquals("https://www.facebook.com/42", Utils.getOpenFacebookIntent(context, "42").getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(context.getPackageManager()).installPackage(facebook);
        assertEquals("fb://profile/42", Utils.getOpenFacebookIntent(context, "42").getDataString());

        // getImage looks up a drawable by name and gives null for an unknown name.
        assertNotNull(Utils.getImage(context, "ic_launcher"));
        assertNull(Utils.getImage(context, "no_such_image"));
        // Only the yyyy-MM-dd shape of today's date is checked, not its value.
        assertTrue(Utils.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("YTpi", Utils.getBase64Encoded("a", "b"));
        // Both bounds are inclusive: randInt(5, 5) can only give 5, and 20 draws between -1 and 1
        // must all stay in that range.
        assertEquals(5, Utils.randInt(5, 5));
        for (int i = 0; i < 20; i++) {
            int n = Utils.randInt(-1, 1);
            assertTrue(n >= -1 && n <= 1);
        }
    }
}
