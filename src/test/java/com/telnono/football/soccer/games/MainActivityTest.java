/*
 * Tests MainActivity under Robolectric against a Loopback server that is started before each test
 * and stopped after it. The tests cover these behaviours: the game list loads from LIST with the
 * basic token and shows names and icons, refresh reloads it, offline sends nothing, the menu popup
 * shares or refreshes, and tapping a game opens its store page. Ad calls are checked through Ads,
 * which swaps the activity's private ad fields by reflection. Most tests go through start, so the
 * list body is in place before the activity's setup sends its first request.
 */
package com.telnono.football.soccer.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calroro.top.basketball.R;
import com.google.android.gms.ads.InterstitialAd;
import com.uqnc.vrld184264.AdListener;
import com.uqnc.vrld184264.Prm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The path the activity requests for its game list; the server answers it from responses.
     */
    private static final String LIST = "/api/games/topbasketgames";
    /**
     * Two games with images and packages; the list, icon and store tests expect these names in
     * this order.
     */
    private static final String TWO_GAMES = "{\"games\": [{\"name\": \"Hoops Street\", \"image\": \"hoops.png\","
            + " \"appPackage\": \"com.example.hoops\"}, {\"name\": \"Dunk Master\", \"image\": \"dunk.png\","
            + " \"appPackage\": \"com.example.dunk\"}]}";

    /**
     * A fresh server for each test, so responses and requests never carry over.
     */
    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity start(String games) {
        // Must be stored before setup, because setup already sends the list request.
        server.responses.put(LIST, games.getBytes());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits until the game list shows the given names, and returns it. */
    private static ListView waitForList(MainActivity activity, String... names) throws Exception {
        // Counting rows alone cannot tell an old list from a new one of the same length, so the
        // first name is checked too. After a refresh to "Court Kings", it waits for exactly one
        // row named "Court Kings".
        Loopback.waitFor(() -> activity.gamesTab1 != null && activity.gamesTab1.getView() != null
                && names.length == activity.gamesTab1.getListView().getChildCount()
                && names[0].equals(nameAt(activity.gamesTab1.getListView(), 0)));
        ListView list = activity.gamesTab1.getListView();
        for (int i = 0; i < names.length; i++) {
            // Checks the remaining names once the list has settled.
            assertEquals(names[i], nameAt(list, i));
        }
        return list;
    }

    private static String nameAt(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.gameName)).getText().toString();
    }

    private static PopupWindow openMenu(MainActivity activity) {
        // The menu button sits in the action bar's custom view, and clicking it shows a
        // PopupWindow that the shadow application records as its latest.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.menuBtnB).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void startShowsActionBarAndPagerAndStoresShortCut() {
        // No list body is stored, so the list request gets a 404; the action bar, pager, ads
        // layout and short_cut flag must appear even so.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.menuBtnB));
        assertTrue(activity.findViewById(R.id.pager) instanceof ViewPager);
        assertNotNull(activity.findViewById(R.id.companyAdsLayout));
        assertTrue(activity.getSharedPreferences("com.calroro.tvapp", Context.MODE_PRIVATE)
                .getBoolean("short_cut", false));
    }

    @Test
    public void listShowsEveryGameWithItsIcon() throws Exception {
        for (String icon : new String[]{"hoops.png", "dunk.png"}) {
            // Icons are read from stubs/icons and served under the image path the app builds from
            // each game's image name.
            server.responses.put("/api/games/basketimgs/" + icon, Files.readAllBytes(Path.of("stubs/icons", icon)));
        }
        MainActivity activity = start(TWO_GAMES);

        ListView list = waitForList(activity, "Hoops Street", "Dunk Master");
        Loopback.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.gameIcon)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.gameIcon)).getDrawable() != null);
        String token = activity.getString(com.libs.libprg.R.string.fer);
        // The list request must be the first one; it must carry an empty query ("?") and the Basic
        // token from the library's fer string.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("GET " + LIST + "?|Basic " + token + "|"));
        // Only the path is checked for icon requests, so any Authorization header passes.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("GET /api/games/basketimgs/dunk.png|")));
    }

    @Test
    public void refreshReloadsTheListAndABodyWithoutGamesKeepsIt() throws Exception {
        MainActivity activity = start(TWO_GAMES);
        waitForList(activity, "Hoops Street", "Dunk Master");

        // Once the first list is shown, the body is swapped so that the refresh gets a one-game
        // list.
        server.responses.put(LIST, "{\"games\": [{\"name\": \"Court Kings\", \"image\": \"court.png\"}]}".getBytes());
        openMenu(activity).getContentView().findViewById(R.id.refreshBtn).performClick();
        waitForList(activity, "Court Kings");

        server.responses.put(LIST, "{\"games\": []}".getBytes());
        openMenu(activity).getContentView().findViewById(R.id.refreshBtn).performClick();
        // Lets the refresh task finish and its result reach the UI thread before the requests are
        // counted.
        Loopback.waitForBackground();
        // Three list requests, one at start and one per refresh: the empty games array is still
        // fetched, yet the shown list stays as it was.
        assertEquals(3, server.requests.stream().filter(r -> r.startsWith("GET " + LIST)).count());
        waitForList(activity, "Court Kings");
    }

    @Test
    public void offlineShowsTheOfflineToastAndSendsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are reported disconnected before the activity starts.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity activity = start(TWO_GAMES);

        // Any task the start queued is allowed to run, so an empty requests list means nothing was
        // sent at all.
        Loopback.waitForBackground();
        assertEquals(activity.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void menuButtonOpensThePopupWithShareAndRefresh() {
        MainActivity activity = start(TWO_GAMES);

        PopupWindow popup = openMenu(activity);

        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.shareBtn));
        assertNotNull(popup.getContentView().findViewById(R.id.refreshBtn));
    }

    @Test
    public void shareStartsTheSharerAndItsResultStoresShare() {
        MainActivity activity = start(TWO_GAMES);
        ShadowActivity shadow = shadowOf(activity);

        openMenu(activity).getContentView().findViewById(R.id.shareBtn).performClick();

        assertEquals(activity.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The sharer is started for a result with request code 6565, and that result is what
        // stores the share flag.
        assertEquals(6565, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id="
                + activity.getPackageName(), started.intent.getDataString());

        // A second tap within 4 s is ignored.
        openMenu(activity).getContentView().findViewById(R.id.shareBtn).performClick();
        assertNull(shadow.getNextStartedActivityForResult());

        // A RESULT_OK for the started intent must set the "share" preference.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.getSharedPreferences("com.calroro.tvapp", Context.MODE_PRIVATE)
                .getBoolean("share", false));

        // With the Facebook app installed, the link goes to it.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        // shareLink is called directly; with that package installed, it sends ACTION_SEND to that
        // package with the link as the text.
        activity.shareLink("https://example.com/x");
        Intent sent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("https://example.com/x", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingAGameOpensItsStorePage() throws Exception {
        MainActivity activity = start(TWO_GAMES);
        ListView list = waitForList(activity, "Hoops Street", "Dunk Master");

        // Position 1 is "Dunk Master", whose package is com.example.dunk.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dunk", store.getDataString());
    }

    /** Records what MainActivity asks of the ad services, and fails the types it is told to. */
    private static class Ads extends Prm {
        /**
         * Every ad type runCachedAd was asked for, in order, failed ones included.
         */
        final List<AdListener.AdType> asked = new ArrayList<>();
        /**
         * Types for which runCachedAd throws, so a test can make MainActivity fall through to the
         * next type.
         */
        final List<AdListener.AdType> failing = new ArrayList<>();
        /**
         * What the replaced interstitial reports from isLoaded.
         */
        boolean loaded;
        /**
         * Counts the show calls on the replaced interstitial.
         */
        int shown;

        Ads(MainActivity activity) throws Exception {
            super(activity, null, false);
            // MainActivity reaches its ads through the private fields prm and interstitial, so
            // both are replaced by reflection; a renamed field makes this throw
            // NoSuchFieldException.
            Field prm = MainActivity.class.getDeclaredField("prm");
            prm.setAccessible(true);
            prm.set(activity, this);
            Field interstitial = MainActivity.class.getDeclaredField("interstitial");
            interstitial.setAccessible(true);
            interstitial.set(activity, new InterstitialAd(activity) {
                @Override
                public boolean isLoaded() {
                    return loaded;
                }

                @Override
                public void show() {
                    shown++;
                }
            });
        }

        @Override
        public void runCachedAd(Activity activity, AdListener.AdType type) {
            asked.add(type);
            if (failing.contains(type)) {
                throw new IllegalStateException(type + " failed");
            }
        }
    }

    @Test
    public void resumeAndBackShowTheInterstitialElseTheCachedAdsInTurn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Ads is installed after setup, so the resume during setup is not recorded.
        Ads ads = new Ads(controller.get());

        ads.failing.addAll(List.of(AdListener.AdType.smartwall, AdListener.AdType.appwall));
        controller.pause().resume();
        // With no interstitial loaded, a resume asks for smartwall, then appwall when that fails,
        // then overlay, which does not fail.
        assertEquals(List.of(AdListener.AdType.smartwall, AdListener.AdType.appwall, AdListener.AdType.overlay), ads.asked);

        ads.loaded = true;
        controller.pause().resume();
        assertEquals(1, ads.shown);
        // With an interstitial loaded, it is shown instead and no cached ad is asked for.
        assertEquals(3, ads.asked.size());

        ads.loaded = false;
        ads.failing.remove(AdListener.AdType.appwall);
        controller.get().onBackPressed();
        // On back with appwall now working, smartwall fails and appwall succeeds, so nothing
        // further is asked; the activity then finishes.
        assertEquals(List.of(AdListener.AdType.smartwall, AdListener.AdType.appwall), ads.asked.subList(3, 5));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void everySecondSettingsResultShowsTheInterstitial() throws Exception {
        MainActivity activity = start(TWO_GAMES);
        Ads ads = new Ads(activity);
        ads.loaded = true;

        // 2222 is the request code Utils.checkInternetConnection uses for the Wi-Fi settings
        // screen; the first such result shows nothing and the second shows the loaded
        // interstitial.
        activity.onActivityResult(2222, Activity.RESULT_CANCELED, null);
        assertEquals(0, ads.shown);
        activity.onActivityResult(2222, Activity.RESULT_CANCELED, null);
        assertEquals(1, ads.shown);
    }

    @Test
    public void md5GivesLowercaseHexWithLeadingZeros() {
        // Each digest byte prints as two lowercase hex digits, so the byte 0x01 appears as "01" in
        // "9001…", not as "1".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5("abc"));
    }
}
