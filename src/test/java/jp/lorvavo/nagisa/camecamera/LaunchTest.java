/*
 * Launches the splash screen once under Robolectric and checks three effects: the launch counter
 * in the "KameCamera" preferences, the sticker catalogue loaded into StickerDirector, and, after
 * the splash delay, the start of MainActivity while the splash finishes.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void splashCountsLaunchStoresCatalogueAndOpensMain() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each test starts from empty preferences, so a single launch makes the counter 1.
        assertEquals(1, splash.getSharedPreferences("KameCamera", Context.MODE_PRIVATE).getInt("launch_times", 0));

        final StickerDirector director = StickerDirector.getInstance(splash);
        TestSupport.waitFor(() -> director.IsLoadedStickerData());
        assertEquals(4, director.getStickerDatasSize());

        // Moves the main looper's clock on by 1500 ms so the splash's delayed step to MainActivity
        // runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
