/*
 * Robolectric tests of the board's main screen against the stub server, rendered with native
 * graphics on a 360 by 640 dp xhdpi screen so that views get real sizes and pictures really
 * decode. Each test starts the server if needed and clears the app's singletons. It then uses Bbs
 * to make users and posts and TestSupport.waitFor to let answers reach the UI. The tests cover
 * registration on a first visit and its retry after a failed visit, the tabs and their footer
 * buttons, the empty notice with pull-to-refresh and paging, the upload tutorial, and the hidden
 * tab reached by tapping an author.
 */
package jp.lorvavo.nagisa.camecamera.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.TestSupport;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;
import jp.lorvavo.nagisa.camecamera.bbs.view.customView.SmoothScrollViewPager;
import jp.lorvavo.nagisa.camecamera.common.Constants;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BbsBoardTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so that the singletons are created afresh from this
        // test's application.
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void firstVisitRegistersOnceAndTheTabsListThePosts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The other user's post is made before the board opens, so the first visit's list already
        // holds it.
        long theirs = Bbs.postAsNewUser(app, 0xffcc3333).post();

        BbsTopActivity top = Bbs.open();
        String uuid = Utils.getBbsUuidFromPref(top), me = Bbs.userId(top);
        TestSupport.waitFor(() -> Bbs.shows(top, 0, theirs));
        View row = Bbs.row(Bbs.list(top, 0), theirs);
        ImageView image = (ImageView) row.findViewById(R.id.networkImageView);
        // Waits until the row's image is a bitmap 200 pixels wide, the size that Bbs.jpeg gives
        // the uploaded picture.
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);
        // A user with no name shows the no-name string, and the sum label reads 0 because nobody
        // has rated the post.
        assertEquals(top.getString(R.string.bbs_user_no_name), ((TextView) row.findViewById(R.id.author)).getText().toString());
        assertEquals("合計 0", ((TextView) row.findViewById(R.id.post_sum)).getText().toString());

        // A second visit does not register again.
        Robolectric.buildActivity(BbsTopActivity.class).setup();
        // One looper step lets a second visit send any registration it would make; the unchanged
        // uuid and id show that nothing new was stored.
        TestSupport.waitFor(() -> true);
        assertEquals(uuid, Utils.getBbsUuidFromPref(top));
        assertEquals(me, Bbs.userId(top));

        // An own post with 5 stars shows under ranking, legend and mine; the footer picks the tab.
        long mine = Bbs.post(top, 0xff3366cc);
        // The rating goes straight to the server, not through the UI, so the tabs can only show it
        // by loading it from there.
        TestSupport.post(Constants.BBS_API_URL + "/ratings/send.json",
                "uuid=" + uuid + "&user_id=" + me + "&post_id=" + mine + "&value=5");
        int[] buttons = {R.id.list2, R.id.list3, R.id.list4};
        // Pages 1 to 3 belong to the footer buttons list2 to list4. Each click must move the pager
        // to that page, and that page's list must show the own post with a sum of 5.
        for (int page = 1; page <= 3; page++) {
            top.findViewById(buttons[page - 1]).performClick();
            final int shown = page;
            TestSupport.waitFor(() -> Bbs.shows(top, shown, mine));
            assertEquals(page, ((SmoothScrollViewPager) top.findViewById(R.id.tab_view_pager)).getCurrentItem());
            assertEquals("合計 5", ((TextView) Bbs.row(Bbs.list(top, page), mine).findViewById(R.id.post_sum)).getText().toString());
        }
        ((SmoothScrollViewPager) top.findViewById(R.id.tab_view_pager)).setCurrentItem(0);
        assertTrue(((RadioButton) top.findViewById(R.id.list1)).isChecked());
    }

    @Test
    public void aVisitWithTheServerDownLeavesTheRegistrationToTheNextVisit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.withServerDown(() -> {
            Robolectric.buildActivity(BbsTopActivity.class).setup();
            // With the server down, the registration request fails; the test waits until
            // BbsApiAccesserBase has logged a message ending in the start_up path, showing that
            // the request was tried.
            TestSupport.waitFor(() -> ShadowLog.getLogsForTag("BbsApiAccesserBase").stream()
                    .anyMatch(log -> log.msg.endsWith("/users/start_up.json")));
        });
        // No user id is stored after the failure. Bbs.open, which waits for an id, then passes
        // with the server back, so the next visit registers.
        assertEquals("", Bbs.userId(app));
        Bbs.open();
    }

    @Test
    public void emptyNoticePullToRefreshAndNextPage() throws Exception {
        BbsTopActivity top = Bbs.open();
        // Page 3, the own posts, is empty for a fresh registration, so its empty notice shows.
        top.findViewById(R.id.list4).performClick();
        TestSupport.waitFor(() -> Bbs.page(top, 3) != null
                && Bbs.page(top, 3).findViewById(R.id.bbs_data_empty).getVisibility() == View.VISIBLE);

        // Eleven posts, one more than the ten that the first load shows, so the last one needs a
        // second page. Each gets a different gray, from 0 up to 10 × 0x151515 = 0xd2d2d2.
        for (int i = 0; i < 11; i++) {
            Bbs.post(top, 0xff000000 | (i * 0x151515));
        }
        // The page was loaded before these posts existed, so only a pull shows them.
        Bbs.pull(Bbs.pullList(top, 3));
        ListView list = Bbs.list(top, 3);
        TestSupport.waitFor(() -> Bbs.posts(list).size() == 10);
        assertEquals(View.GONE, Bbs.page(top, 3).findViewById(R.id.bbs_data_empty).getVisibility());
        // Selecting the last item reaches the list's end, which loads the next page and brings the
        // count to 11.
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.waitFor(() -> Bbs.posts(Bbs.list(top, 3)).size() == 11);

        // Back at the top, a pull loads the first page again; the list's end then loads the second page again.
        list.setSelection(0);
        // The pull starts only once the list is back at its first row.
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
        Bbs.pull(Bbs.pullList(top, 3));
        // The refresh brings the list back to the first page's ten posts, so the eleventh must
        // come from a fresh second-page load.
        TestSupport.waitFor(() -> Bbs.posts(list).size() == 10);
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.waitFor(() -> Bbs.posts(list).size() == 11);
    }

    @Test
    public void uploadTutorialShowsUntilTheBlockerIsTouched() throws Exception {
        BbsTopActivity top = Bbs.open();
        // On a first visit the blocker covers the screen while the tutorial shows.
        View blocker = top.findViewById(R.id.layout_dummy_touch_block);
        assertNotNull(top.findViewById(R.id.tutorial_bbs_upload_image));
        assertEquals(View.VISIBLE, blocker.getVisibility());

        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN hides the blocker at once; the tutorial image is gone only after
        // the looper has run for a second.
        blocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, blocker.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, top.findViewById(R.id.tutorial_bbs_upload_image).getVisibility());

        // A later visit shows no tutorial, and no blocker takes the first touch.
        BbsTopActivity again = Robolectric.buildActivity(BbsTopActivity.class).setup().get();
        // A later visit does not add the tutorial view at all, and its blocker does not consume
        // touches, so the seen state outlasts the first activity.
        assertNull(again.findViewById(R.id.tutorial_bbs_upload_image));
        assertFalse(again.findViewById(R.id.layout_dummy_touch_block)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    /**
     * True only when the page lists at least one post and every post is by userId; an empty list
     * counts as false, so waitFor keeps waiting for the load.
     */
    private static boolean onlyPostsOf(BbsTopActivity top, int page, String userId) {
        java.util.List<BbsPostStruct> posts = Bbs.posts(Bbs.list(top, page));
        for (BbsPostStruct post : posts) {
            if (!post.getUser().getUserId().equals(userId)) {
                return false;
            }
        }
        return !posts.isEmpty();
    }

    /** Plays the display's frames, which move a pager's scroll on. */
    private static void settle(SmoothScrollViewPager pager) {
        // Sixty 16 ms frames, about one second. computeScroll is called directly after each step
        // so that the pager's scroller follows the looper clock.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void tappingAnAuthorShowsTheirPostsInTheHiddenTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two other users post before the board opens; the stored user posts after it opens.
        Bbs.Posted b = Bbs.postAsNewUser(app, 0xffcc3333), c = Bbs.postAsNewUser(app, 0xff33cc33);
        BbsTopActivity top = Bbs.open();
        long mine = Bbs.post(top, 0xff3366cc);
        SmoothScrollViewPager pager = (SmoothScrollViewPager) top.findViewById(R.id.tab_view_pager);
        // The pull reloads page 0 so that it shows the post made after the board opened.
        Bbs.pull(Bbs.pullList(top, 0));
        TestSupport.waitFor(() -> Bbs.shows(top, 0, mine));

        Bbs.row(Bbs.list(top, 0), b.post()).findViewById(R.id.author).performClick();
        // Tapping another user's name moves the pager to page 4 at once; that page then lists only
        // that author's posts.
        assertEquals(4, pager.getCurrentItem());
        settle(pager);
        TestSupport.waitFor(() -> onlyPostsOf(top, 4, b.user()));

        // Back on the first tab, another author is tapped before the pager's scroll has ended.
        top.findViewById(R.id.list1).performClick();
        TestSupport.waitFor(() -> Bbs.shows(top, 0, c.post()));
        Bbs.row(Bbs.list(top, 0), c.post()).findViewById(R.id.author).performClick();
        assertEquals(4, pager.getCurrentItem());
        TestSupport.waitFor(() -> onlyPostsOf(top, 4, c.user()));

        top.findViewById(R.id.list1).performClick();
        TestSupport.waitFor(() -> Bbs.shows(top, 0, mine));
        Bbs.row(Bbs.list(top, 0), mine).findViewById(R.id.author).performClick();
        // Tapping one's own name goes to page 3, the own posts, not to page 4.
        assertEquals(3, pager.getCurrentItem());
        TestSupport.waitFor(() -> onlyPostsOf(top, 3, Bbs.userId(top)));

        // A swipe from the own posts goes no further.
        settle(pager);
        // Once settled, the scroll is exactly three pager widths, for example 2160 with a
        // 720-pixel pager.
        assertEquals(3 * pager.getWidth(), pager.getScrollX());
        long t = SystemClock.uptimeMillis();
        // A leftward drag at y 400 from x 600 to 50, with event times 10 ms apart. From page 3 it
        // would head for page 4, but the pager must stay on page 3 and return to the same scroll.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 50}};
        for (int[] move : moves) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, move[0], move[1], 400, 0));
        }
        settle(pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3 * pager.getWidth(), pager.getScrollX());
    }
}

