/*
 * Gives the Robolectric tests a shared stub HTTP server, ways to run the main looper until
 * something happens, lookups for dialogs and buttons, and a reset of the app's static singletons.
 * ensureServer and withServerDown start the server as a child JVM running
 * stubs/server/StubServer.java and wait for its "listening" line. post and serverPoints then talk
 * to that server directly over HttpURLConnection. waitFor is the loop the other helpers build on:
 * it moves the main looper's clock on in 20 ms steps and re-checks a condition, so that network
 * answers reach the UI thread. resetSingletons must run before a test builds its activities,
 * because it keeps the current board queue so that the next reset can cancel it.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.RequestQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.bbs.BbsContentsManager;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsDbManager;
import jp.lorvavo.nagisa.camecamera.common.Constants;
import jp.lorvavo.nagisa.camecamera.common.FileManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: the stub server of stubs/server, the main looper, and the app's singletons, which
 * would otherwise keep the previous test's context.
 */
public final class TestSupport {
    /**
     * The board request queue taken at the previous reset, kept so that the next reset can cancel
     * and stop it; null until the first reset.
     */
    private static RequestQueue sBoardQueue;

    private TestSupport() {}

    /**
     * A predicate that waitFor checks after each step of the main looper; it runs on the test
     * thread and may read views.
     */
    public interface Condition {
        boolean holds();
    }

    /** Starts stubs/server/StubServer.java unless something already listens on 127.0.0.1:80. */
    public static synchronized void ensureServer() throws IOException {
        // Any listener on port 80 is reused, whether an earlier test class started it or not, so
        // this only proves that something accepts connections there.
        if (listening()) {
            return;
        }
        startServer();
    }

    /**
     * Runs body with the stub server stopped, then starts a fresh one. The server is found among
     * this JVM's child processes, as a test class of another Robolectric sandbox may have started it.
     */
    public static synchronized void withServerDown(Runnable body) throws Exception {
        // Matches on the command line that startServer gives its child. A server started outside
        // this JVM is not a child, so the call fails instead of running body against a live
        // server.
        ProcessHandle server = ProcessHandle.current().children()
                .filter(child -> child.info().commandLine().orElse("").contains("StubServer"))
                .findFirst()
                .orElseThrow(() -> new AssertionError("the stub server was started outside the tests: stop it first"));
        server.destroy();
        // Waits for the process to end, since destroy only requests termination and body must find
        // the port closed.
        server.onExit().get();
        try {
            body.run();
        } finally {
            // In finally so that a failing body still leaves a server for the tests that follow.
            startServer();
        }
    }

    private static void startServer() throws IOException {
        // Runs the single-file source with the java launcher; the path is relative, so it resolves
        // against the directory in user.dir.
        Process server = new ProcessBuilder("java", "stubs/server/StubServer.java")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true)
                .start();
        // Kills the child when the test JVM exits, so the server does not outlive the run.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until a line containing "listening" appears; if the process ends first, readLine
        // returns null, the loop ends and the IOException reports the failure.
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("listening")) {
                // Keeps reading the output after startup, because a full pipe buffer would block
                // the server the next time it writes.
                new Thread(() -> drain(out)).start();
                return;
            }
        }
        throw new IOException("stub server did not start");
    }

    /**
     * Reads and discards lines until end of stream; an IOException just ends the thread.
     */
    private static void drain(BufferedReader out) {
        try {
            while (out.readLine() != null) {
            }
        } catch (IOException e) {
        }
    }

    /**
     * A TCP connect with a 500 ms timeout; a refusal or a timeout both count as not listening.
     */
    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Posts a form to a stub-server URL and returns the body. */
    public static String post(String url, String form) throws IOException {
        // setDoOutput turns the request into a POST. form must already be URL-encoded, as it is
        // written as is in UTF-8. An error status makes getInputStream throw an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The balance that the point server holds for the app's uuid. */
    public static int serverPoints(String uuid) throws Exception {
        // Reads the "pt" field of the JSON answer; a missing field throws a JSONException.
        return new JSONObject(post(Constants.POINT_GET_URL, "uuid=" + uuid)).getInt("pt");
    }

    /** The alert dialogs shown so far whose title or message is text. */
    public static List<AlertDialog> dialogs(String text) {
        // Title and message go through String.valueOf, so a missing one becomes "null" and matches
        // no ordinary text. The result can include dialogs that are no longer showing, which is
        // why waitForDialog checks isShowing.
        List<AlertDialog> found = new ArrayList<AlertDialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    /** Runs the main looper until an alert dialog whose title or message is text is showing. */
    public static void waitForDialog(String text) {
        waitFor(() -> dialogs(text).stream().anyMatch(Dialog::isShowing));
    }

    /** The button with that text in the activity's window, e.g. an action bar item's. */
    public static Button button(Activity activity, int text) {
        // Walks the window's view tree breadth first by appending each group's children to the
        // same list it iterates. It returns the first Button whose label equals the string
        // resource text, or null when none does.
        List<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof Button && ((Button) view).getText().toString().equals(activity.getString(text))) {
                return (Button) view;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return null;
    }

    /**
     * Clears the app's singletons so that each test starts from its own application, and cancels
     * the board requests of the previous test's application, whose answers would otherwise reach
     * that test's screens while this one runs the main looper.
     */
    public static void resetSingletons() throws ReflectiveOperationException {
        // The first call finds no earlier queue. Later calls cancel every pending request (the
        // filter accepts all) and then stop the queue.
        if (sBoardQueue != null) {
            sBoardQueue.cancelAll(request -> true);
            sBoardQueue.stop();
        }
        // Takes the queue that BbsContentsManager hands out at this point, so that the next reset
        // can cancel whatever this test leaves queued on it.
        sBoardQueue = BbsContentsManager.getRequestQueue();
        // Each named static field is set to null. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails setUp.
        clear(PointManager.class, "manager");
        clear(StickerDirector.class, "manager");
        clear(FileManager.class, "mManager");
        clear(BbsDbManager.class, "sDatabase");
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        // set(null, null) works only on a static field; setAccessible lets it reach private ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, its clock moving on as a device's would, until the condition holds;
     * fails after ten seconds.
     */
    public static void waitFor(Condition condition) {
        // The ten-second limit is wall-clock time. Each pass also moves the looper's clock 20 ms,
        // so delayed messages run, and the sleep gives network threads real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The check comes after a looper step, so even a condition that is already true costs
            // one step; waitFor(() -> true) therefore runs the looper once.
            if (condition.holds()) {
                return;
            }
            // The deadline is checked only after a failed check, so the condition always gets at
            // least one try.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
