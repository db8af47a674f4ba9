/*
 * Checks addPoint's grant rules against the point server: each daily kind pays once per stored
 * day, and the review bonus pays once per app version code. grantedOnce asserts that the first
 * call grants and an immediate repeat refuses, and running totals are compared both locally and on
 * the server.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** addPoint's rules (login once a day: PointsAtStartTest), checked against the point server. */
@RunWith(RobolectricTestRunner.class)
public class PointRulesTest {
    /**
     * Each pair gives addPoint's point amount and its second argument.
     */
    private static final int[][] DAILY = {{20, 3}, {20, 4}, {5, 16}}; // Facebook, Twitter, BBS
    private static final int[] REVIEW = {50, 5};

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    private static void grantedOnce(PointManager points, int[] rule) {
        assertTrue(points.addPoint(rule[0], rule[1], null));
        assertFalse(points.addPoint(rule[0], rule[1], null));
    }

    @Test
    public void dailyOncePerDayAndReviewOncePerVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PointManager points = PointManager.getInstance(main);
        // The first launch grants 150 before any rule is tried.
        TestSupport.waitFor(() -> points.getPoint() == 150);

        for (int[] rule : DAILY) {
            grantedOnce(points, rule);
        }
        grantedOnce(points, REVIEW);
        // 150 + 20 + 20 + 5 + 50 = 245, with each rule counted only once.
        TestSupport.waitFor(() -> points.getPoint() == 245);
        assertEquals(245, TestSupport.serverPoints(points.getUuid()));

        // The next day: the daily ones again, the review not (same version code).
        main.getSharedPreferences("StickerShopPointManager", Context.MODE_PRIVATE).edit()
                .putString("LastFacebook", "2000 1 1").putString("LastTwitter", "2000 1 1")
                .putString("LastBBS", "2000 1 1").commit();
        // With the three daily keys moved back to a past day, each daily kind pays again (245 + 45
        // = 290), while the review is still refused.
        for (int[] rule : DAILY) {
            grantedOnce(points, rule);
        }
        assertFalse(points.addPoint(REVIEW[0], REVIEW[1], null));

        // An update of the app: the review once more.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode++;
        grantedOnce(points, REVIEW);
        TestSupport.waitFor(() -> points.getPoint() == 340);
        assertEquals(340, TestSupport.serverPoints(points.getUuid()));
    }
}
