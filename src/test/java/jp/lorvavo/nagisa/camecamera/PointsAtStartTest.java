/*
 * Checks the start bonus: a first launch adds 150 points and shows the first-start dialog, a later
 * start adds 10 with the login dialog, and an unreachable server brings the HTTP error dialog.
 * launchAndWaitFor drops the singletons and the recorded dialogs so each call behaves as a fresh
 * start of the app.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PointsAtStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    /** Opens MainActivity as a new start of the app and waits for a dialog titled title. */
    private static MainActivity launchAndWaitFor(final int title) throws Exception {
        TestSupport.resetSingletons();
        // Clearing earlier dialogs keeps the wait from matching a dialog left by a previous
        // launch.
        ShadowDialog.reset();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogs(main.getString(title)).isEmpty());
        return main;
    }

    @Test
    public void firstLaunchGets150ThenTenOnceADay() throws Exception {
        MainActivity main = launchAndWaitFor(R.string.firststart_title);
        String uuid = PointManager.getInstance(main).getUuid();
        assertEquals(150, TestSupport.serverPoints(uuid));
        assertEquals(150, PointManager.getInstance(main).getPoint());

        launchAndWaitFor(R.string.login_title);
        // The second start adds the 10 login points: 150 + 10 = 160.
        assertEquals(160, TestSupport.serverPoints(uuid));

        // A second start on the same day adds nothing.
        TestSupport.resetSingletons();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A third start on the same day pays nothing, so addPoint refuses and the server total
        // stays 160.
        assertEquals(false, PointManager.getInstance(main).addPoint(10, 2, null));
        assertEquals(160, TestSupport.serverPoints(uuid));

        // The next day.
        main.getSharedPreferences("StickerShopPointManager", Context.MODE_PRIVATE).edit()
                .putString("LastLogin", "2000 1 1").commit();
        // With the stored login day moved back, the next start pays again: 160 + 10 = 170.
        launchAndWaitFor(R.string.login_title);
        assertEquals(170, TestSupport.serverPoints(uuid));
    }

    @Test
    public void serverDownShowsTheHttpErrorDialog() throws Exception {
        TestSupport.withServerDown(() -> {
            try {
                launchAndWaitFor(R.string.httperror_title);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
