package jp.lorvavo.nagisa.camecamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;

import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsDbManager;
import jp.lorvavo.nagisa.camecamera.common.FileManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;

/**
 * Test helpers: the stub server of stubs/server, the main looper, and the app's singletons, which
 * would otherwise keep the previous test's context.
 */
public final class TestSupport {
    private static Process sServer;

    private TestSupport() {}

    public interface Condition {
        boolean holds();
    }

    /** Starts stubs/server/StubServer.java unless something already listens on 127.0.0.1:80. */
    public static synchronized void ensureServer() throws IOException {
        if (listening()) {
            return;
        }
        sServer = new ProcessBuilder("java", "stubs/server/StubServer.java")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true)
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> sServer.destroy()));
        BufferedReader out = new BufferedReader(new InputStreamReader(sServer.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("listening")) {
                new Thread(() -> drain(out)).start();
                return;
            }
        }
        throw new IOException("stub server did not start");
    }

    private static void drain(BufferedReader out) {
        try {
            while (out.readLine() != null) {
            }
        } catch (IOException e) {
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Clears the app's singletons so that each test starts from its own application. */
    public static void resetSingletons() throws ReflectiveOperationException {
        clear(PointManager.class, "manager");
        clear(StickerDirector.class, "manager");
        clear(FileManager.class, "mManager");
        clear(BbsDbManager.class, "sDatabase");
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
