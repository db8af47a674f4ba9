/*
 * Drives MainActivity through Robolectric and checks each top-screen button and the screen it
 * opens, the wallpaper carousel and the lifetime of its timer thread, the footer ad on a short
 * screen, the review prompt over repeated launches, and the exit ad on Back. The review test
 * depends on several launches within one test sharing the same stored preferences.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import jp.lorvavo.nagisa.camecamera.bbs.view.BbsSettingActivity;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    /**
     * Robolectric hands out each started intent only once, so consecutive calls return consecutive
     * starts; the caller must click exactly one button per call.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void fiveButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.top_camera_btn).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.top_lib_btn).performClick();
        // The library button opens a chooser instead of starting an activity, and its item at
        // index 1 is the local-library entry.
        AlertDialog library = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(library).getItems().length);
        assertEquals(main.getString(R.string.select_library_dialog_item_local), shadowOf(library).getItems()[1]);

        main.findViewById(R.id.top_btn_bbs).performClick();
        assertEquals(BbsTopActivity.class.getName(), next(main));
        main.findViewById(R.id.top_sticker_shop_btn).performClick();
        assertEquals(StickerShopActivity.class.getName(), next(main));
        main.findViewById(R.id.bbs_setting).performClick();
        assertEquals(BbsSettingActivity.class.getName(), next(main));
    }

    /** The threads that run MainActivity's own code, such as its carousel timer. */
    private static Set<Thread> mainActivityThreads() {
        // Keeps each live thread that has a stack frame in a class nested in MainActivity, whose
        // names start with "MainActivity$". Comparing the sets from before and after a launch
        // isolates the threads that launch created.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName() + "$")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    @Test
    public void carouselShowsTheServedWallpapersAndAdvances() {
        Set<Thread> before = mainActivityThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.iv_wp_adv);
        // The four pages arrive from the server, so the count is polled rather than read at once;
        // the first page shows, then the timer moves the pager to the second.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 4);
        assertEquals(0, pager.getCurrentItem());
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);

        // Its timer ends with the screen.
        Set<Thread> timer = mainActivityThreads();
        timer.removeAll(before);
        // Exactly one new thread running MainActivity code appeared with this launch, and after
        // the lifecycle ends the test waits for that same thread to die.
        assertEquals(1, timer.size());
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> !timer.iterator().next().isAlive());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void footerAdHiddenOnShortScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.footer_ad_layout).getVisibility());
    }

    @Test
    public void reviewPromptOnEvenLaunchesUntilNever() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        String text = first.getString(R.string.review_dialog_text);
        assertTrue(TestSupport.dialogs(text).isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch, an even count, shows the prompt, and pressing its negative button is
        // the choice that stops later prompts.
        assertEquals(1, TestSupport.dialogs(text).size());
        TestSupport.dialogs(text).get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Launches three and four add no dialog, even though four is even, so the count is still
        // the single dialog from launch two.
        assertEquals(1, TestSupport.dialogs(text).size());
    }

    @Test
    public void backShowsTheExitAdAndFinishesWhenItCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back is consumed and does not finish the screen at once. Only the exit ad's positive
        // button leads to finishing, and that happens later, so it is polled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());

        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> main.isFinishing());
    }
}
