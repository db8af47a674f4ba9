/*
 * Drives the real app flow only to write screenshots: launch steps from the splash screen to the
 * main screen, and save renders each one to a PNG. The qualifiers give a 360x640 dp xhdpi screen,
 * so each PNG is 720x1280 pixels, and NATIVE graphics make the drawing produce real pixels.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): does the device's part under Robolectric with the stub server up. It opens
 * SplashActivity, runs the main looper past its 1.5 s delay, opens the activity that the splash
 * started, and saves a PNG of each screen under target/screens/. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.ensureServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "splash");

        // Runs the messages due within 1.5 s on the paused clock, which lets the splash's delayed
        // start fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The intent the splash started is replayed so the main activity gets its extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the server's answers (points, wallpaper ads) arrive before the picture is taken.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        save(main, "main");
    }

    /** Draws the activity's window and the dialogs shown over it into target/screens/name.png. */
    static void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Sized to the decor's laid-out size, which is 720x1280 here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View dialogDecor = dialog.getWindow().getDecorView();
                // Before each shown dialog, dims everything drawn so far with black at alpha 128
                // of 255, about half.
                canvas.drawColor(Color.argb(128, 0, 0, 0));
                canvas.save();
                // Centres the dialog: a dialog 600 px wide on a 720 px bitmap starts at x 60.
                canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f,
                        (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
                dialogDecor.draw(canvas);
                // Restores the canvas so the next dialog's translate starts from the origin.
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
