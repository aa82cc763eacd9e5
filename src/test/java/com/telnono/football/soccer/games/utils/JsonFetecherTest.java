/*
 * Tests JsonFetecher, an AsyncTask that takes a URL and a token. A body goes first to
 * onBackgroundProcess on the worker thread and then to onApiResult on the main thread, with a
 * progress dialog showing meanwhile. No body gives onTimeOut, plus a "No Internet!" toast when a
 * context is given. Each callback is logged to calls with its argument and with whether it ran on
 * the main looper.
 */
package com.telnono.football.soccer.games.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.telnono.football.soccer.games.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonFetecherTest {

    /**
     * Callbacks arrive from the worker thread as well as the main thread, so a thread-safe list is
     * used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private JsonFetecher fetch(Context context, String url) {
        // "get" selects GET and null sends no parameters, which gives the recorded "GET
        // /games|Basic tok|" with an empty body.
        JsonFetecher fetcher = new JsonFetecher(context, "get", null);
        fetcher.setOnApiLIstner(new ApiResultListener() {
            @Override
            public void onApiResult(String string) {
                // Appends true or false, so "result [1]true" means onApiResult ran on the main
                // looper.
                calls.add("result " + string + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onBackgroundProcess(String string) {
                calls.add("background " + string + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onTimeOut() {
                calls.add("timeout");
            }
        });
        // The two parameters are the URL and the token that is sent as "Basic tok".
        fetcher.execute(url, "tok");
        return fetcher;
    }

    @Test
    public void aBodyGoesToBackgroundProcessThenApiResultBehindTheDialog() throws Exception {
        Loopback server = new Loopback();
        try {
            server.responses.put("/games", "[1]".getBytes());
            fetch(Robolectric.buildActivity(Activity.class).setup().get(), "http://127.0.0.1/games");
            // The dialog must already be showing right after execute, before the request ends.
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            // Waits for both callbacks, then checks their order and threads: background on a
            // worker thread, result on the main thread.
            Loopback.waitFor(() -> calls.size() == 2);
            assertEquals(List.of("background [1]false", "result [1]true"), calls);
            assertFalse(dialog.isShowing());
            assertEquals(List.of("GET /games|Basic tok|"), server.requests);
        } finally {
            server.stop();
        }
    }

    @Test
    public void noBodyGivesTimeOutAndTheNoInternetToast() throws Exception {
        // No server is started, so nothing answers on port 1 of the loopback address and no body
        // comes back.
        fetch(Robolectric.buildActivity(Activity.class).setup().get(), "http://127.0.0.1:1/games");

        Loopback.waitFor(() -> calls.size() == 1);
        assertEquals(List.of("timeout"), calls);
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());

        // With a null context the fetch must still run and report onTimeOut.
        fetch(null, "http://127.0.0.1:1/games");
        Loopback.waitFor(() -> calls.size() == 2);
        assertEquals(List.of("timeout", "timeout"), calls);
    }
}
