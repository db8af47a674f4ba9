/*
 * Drives the image search screen from the main screen's library button through its keyword checks,
 * failed searches, paged loading of results as the grid is dragged, a preview dialog and finally
 * the photo editor. Each test first runs TestSupport's server and singleton reset, so grid counts
 * and toast counts start from a known state. The helpers search and swipe act on views as a user
 * would, and swipe builds its motion events with EditPhotoTest's touch helper and lets the main
 * looper run with its idle helper.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.imageSearch.SearchImageActivity;
import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Image search: keyword, pages of results, preview and the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Landscape, so that 24 results do not fit in the grid and it can be scrolled for more.
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class SearchImageTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because the assertions below count grid items and toasts, and
        // state left in singletons by another test would change those counts.
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    /**
     * Fills the field and taps the button without waiting, so callers wait for the toast or the
     * grid count that the search leads to.
     */
    static void search(SearchImageActivity search, String keyword) {
        EditText text = (EditText) search.findViewById(R.id.search_text);
        text.requestFocus();
        text.setText(keyword);
        search.findViewById(R.id.search_button).performClick();
    }

    /** A finger drags the grid up to its end (then back to its start), as to see more results. */
    static void swipe(GridView grid) {
        // x is the grid's horizontal middle, and h turns the fractions below into pixel heights.
        float x = grid.getWidth() / 2f, h = grid.getHeight();
        // The first stroke runs from 0.9 up to 0.1 of the height, which scrolls toward the end.
        // The second runs from 0.1 down to 0.9, which scrolls back.
        for (float from : new float[] {0.9f, 0.1f}) {
            grid.dispatchTouchEvent(EditPhotoTest.touch(MotionEvent.ACTION_DOWN, x, h * from));
            for (int i = 1; i <= 8; i++) {
                // y moves in eight equal steps from 'from' toward 1 - from. With from = 0.9, step
                // i is h * (0.9 - 0.8 * i / 8), so step 8 reaches 0.1 h.
                grid.dispatchTouchEvent(EditPhotoTest.touch(MotionEvent.ACTION_MOVE, x, h * (from + (1 - 2 * from) * i / 8)));
            }
            grid.dispatchTouchEvent(EditPhotoTest.touch(MotionEvent.ACTION_UP, x, h * (1 - from)));
            // Lets the fling, and any page load the scroll starts, be handled before the next
            // stroke.
            EditPhotoTest.idle(20);
        }
    }

    @Test
    public void keywordFillsTheGridPageByPageAndAResultOpensTheEditor() throws Exception {
        // Reaches the search screen as a user does: the first item of the library dialog starts
        // it, and that started intent is used to build it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_lib_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent start = shadowOf(main).getNextStartedActivity();
        ActivityController<SearchImageActivity> controller = Robolectric.buildActivity(SearchImageActivity.class, start).setup();
        SearchImageActivity search = controller.get();
        GridView grid = (GridView) search.findViewById(R.id.search_image_result_list);
        assertEquals(4, grid.getNumColumns());

        // The empty-keyword toast is checked with no wait, so it is shown synchronously on the
        // click.
        search(search, "");
        assertEquals(search.getString(R.string.searchimage_edittext_is_empy_message), ShadowToast.getTextOfLatestToast());
        search(search, "dog");
        TestSupport.waitFor(() -> search.getString(R.string.searchimage_failed_search_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getCount());
        // With the server out of reach, the search fails the same way.
        ShadowToast.reset();
        TestSupport.withServerDown(() -> {
            search(search, "flower");
            TestSupport.waitFor(() -> search.getString(R.string.searchimage_failed_search_message).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(0, grid.getCount());

        // Three pages at once, then one more page per swipe at the end of the grid: 3 results, then
        // five empty pages (a toast each: searching, then not found), then no more requests.
        search(search, "flower");
        // The first search loads three pages at once, so 24 items means eight per page.
        TestSupport.waitFor(() -> grid.getCount() == 24);
        // Swipes repeat until the fourth page arrives, and its 3 results bring the count to 27.
        TestSupport.waitFor(() -> {
            swipe(grid);
            return grid.getCount() == 27;
        });
        ShadowToast.reset();
        // Each of the five empty pages adds two toasts, so ten toasts mark the last request.
        TestSupport.waitFor(() -> {
            swipe(grid);
            return ShadowToast.shownToastCount() == 10;
        });
        // Swiping goes on for 1.5 seconds more, and the count staying at ten shows that paging has
        // stopped.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            swipe(grid);
            EditPhotoTest.idle(50);
        }
        assertEquals(10, ShadowToast.shownToastCount());
        assertEquals(search.getString(R.string.searchimage_failed_search_message), ShadowToast.getTextOfLatestToast());

        // A slow network: OK before the picture has arrived.
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are parked in held and never run, so the picture download cannot finish
        // before OK is pressed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        grid.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditPhotoTest.idle(100);
        assertEquals(search.getString(R.string.searchimage_failed_load_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // Restores normal AsyncTask execution, so the next preview can load its picture.
        ShadowPausedAsyncTask.reset();

        grid.performItemClick(null, 1, 0);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = (ImageView) preview.findViewById(R.id.searched_image);
        // OK leads to the editor only once the picture has loaded, so this waits for the preview's
        // drawable.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditPhotoTest.idle(100);
        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("http://images.kamecamera.example/search/flower-2.jpg", edit.getStringExtra("BG_URL"));
        // The default of -1 shows that the degree extra is really present and is 0.
        assertEquals(0, edit.getIntExtra("degree", -1));

        // The search screen is paused, as it would be when the editor comes forward, before the
        // editor is built from the started intent.
        controller.pause();
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        // The editor fetches its background from BG_URL, and the idling gives that fetch time to
        // land.
        EditPhotoTest.idle(1500);
        assertNotNull(((ImageView) editor.findViewById(R.id.background)).getDrawable());
    }
}
