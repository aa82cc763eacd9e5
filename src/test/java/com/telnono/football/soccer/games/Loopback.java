/*
 * Serves canned HTTP responses to tests from a JDK HttpServer on the loopback address and records
 * each request. It also offers two waits that drive Robolectric's paused main looper. Tests put
 * bodies in responses before the app asks for them, read requests afterwards and call stop when
 * done. waitFor polls a condition while advancing the main looper clock, and waitForBackground
 * uses it to drain AsyncTask work.
 */
package com.telnono.football.soccer.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a server on 127.0.0.1:80, where stubs/hosts sends the app's host names. It answers
 * each path with the bytes put in {@link #responses} (404 for others) and keeps what it was sent.
 */
public class Loopback {

    /**
     * Keyed by path only, so "/echo?q=x+y" is answered from "/echo"; a concurrent map is used
     * because the server thread reads it while the test writes.
     */
    public final Map<String, byte[]> responses = new ConcurrentHashMap<>();
    /**
     * The server thread appends and the test thread reads, so a copy-on-write list is used.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Applies to every path that has a body; paths with no body always get 404.
     */
    public int status = 200;
    private final HttpServer server;

    public Loopback() throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // One context at "/" receives every path.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Each request is kept as "METHOD uri|Authorization|body". */
    private void handle(HttpExchange exchange) throws IOException {
        // The URI keeps its query, and a missing Authorization header is kept as "null". For
        // example, a GET to /echo with q set to "x y" and token tok is kept as "GET
        // /echo?q=x+y|Basic tok|".
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
                + exchange.getRequestHeaders().getFirst("Authorization") + "|"
                + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        byte[] body = responses.get(exchange.getRequestURI().getPath());
        // A length of -1 tells HttpServer that the response has no body, as for a 404.
        exchange.sendResponseHeaders(body == null ? 404 : status, body == null ? -1 : body.length);
        // Closing the response body ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the UI thread. */
    public static void waitForBackground() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // Runs the onPostExecute callbacks that those tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and its clock, as the app's UI thread would, until done holds or 10 s pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten seconds of wall time, after which the assert below fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's main looper is paused, so its clock only moves here; the sleep gives
            // background threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
