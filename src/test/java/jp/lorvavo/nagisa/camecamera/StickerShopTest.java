/*
 * Tests the sticker shop: its tabs, point balance, first-visit tutorial and offer-wall button, the
 * detail screen and its download, deep links by sticker id, and how StickerDirector fetches,
 * stores and parses the catalogue. shopIntentFromMain returns the shop intent once MainActivity
 * has stored the catalogue and the 150 starting points, and most tests build the shop from it.
 * shownList finds the list on the page the pager shows. openDetail and download carry a tap
 * through StickerShopDescActivity and hand its result back to the shop explicitly, since
 * Robolectric does not pass results between built activities.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerData;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerShopActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerShopDescActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    /** A first start of MainActivity (150 pt, catalogue stored), then its shop button. */
    static Intent shopIntentFromMain() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The catalogue load and the starting balance both finish asynchronously, so this waits
        // for both before the shop built from the returned intent uses them.
        TestSupport.waitFor(() -> StickerDirector.getInstance(main).IsLoadedStickerData()
                && PointManager.getInstance(main).getPoint() == 150);
        main.findViewById(R.id.top_sticker_shop_btn).performClick();
        // The shop is started for a result, so its intent is taken from that record.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The list of the page that the shop's pager shows: page n is laid out at n pager widths. */
    static ListView shownList(Activity shop) {
        final ViewPager pager = (ViewPager) shop.findViewById(R.id.tab_view_pager);
        // Pager children have positions only after layout, and getLeft means nothing until no
        // layout is pending.
        TestSupport.waitFor(() -> !pager.isLayoutRequested());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Child order need not follow page order, so the page is found by its left edge. With
            // a width of 480, for example, page 2 starts at 960.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ListView) page.findViewById(R.id.sticker_list_view);
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /**
     * Names are read from the adapter's items rather than from on-screen rows, so rows off screen
     * count too.
     */
    static List<String> shownNames(Activity shop) {
        ListView list = shownList(shop);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((StickerData) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    /** Taps the sticker at position on the shown tab and opens the detail screen it starts. */
    static ActivityController<StickerShopDescActivity> openDetail(Activity shop, int position) {
        ListView list = shownList(shop);
        list.performItemClick(list.getChildAt(position), position, 0);
        IntentForResult detail = shadowOf(shop).getNextStartedActivityForResult();
        // The detail screen is started for a result with request code 1.
        assertEquals(1, detail.requestCode);
        return Robolectric.buildActivity(StickerShopDescActivity.class, detail.intent).setup();
    }

    /** Download on the detail screen, its result handed back to the shop. */
    static void download(Activity shop, ActivityController<StickerShopDescActivity> desc) {
        desc.get().findViewById(R.id.download_button).performClick();
        // Only a detail screen that finishes itself has a result to hand back. It is then torn
        // down, and its result code and intent reach the shop's onActivityResult through
        // receiveResult.
        if (desc.get().isFinishing()) {
            desc.pause().stop().destroy();
            shadowOf(shop).receiveResult(desc.getIntent(), shadowOf(desc.get()).getResultCode(),
                    shadowOf(desc.get()).getResultIntent());
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void shopShowsTabsBalanceTutorialAndOfferWall() throws Exception {
        // Only create() runs at first, so the balance can be checked before the shop starts and
        // resumes.
        ActivityController<StickerShopActivity> controller =
                Robolectric.buildActivity(StickerShopActivity.class, shopIntentFromMain()).create();
        StickerShopActivity shop = controller.get();
        final TextView balance = (TextView) shop.findViewById(R.id.point_balance_value);
        assertEquals("-", balance.getText().toString());
        controller.start().resume().visible();
        // The balance shows - until the points are known, then 150 after resume.
        TestSupport.waitFor(() -> "150".equals(balance.getText().toString()));

        // The tutorial shows over a blocker that takes the first touch and hides it.
        final View bubble = shop.findViewById(R.id.tutorial_stickershop_get_image);
        assertNotNull(bubble.getAnimation());
        View blocker = shop.findViewById(R.id.layout_dummy_touch_block);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        // The blocker consumes the touch and goes GONE at once, while the bubble hides later, so
        // the test waits for the bubble.
        assertTrue(blocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(View.GONE, blocker.getVisibility());
        TestSupport.waitFor(() -> bubble.getVisibility() == View.GONE);

        // Tabs: catalogue order, ranking and recommendation ascending; pager follows the radio group.
        ViewPager pager = (ViewPager) shop.findViewById(R.id.tab_view_pager);
        assertEquals(Arrays.asList("ねこ", "いぬ", "さくら", "ふじさん"), shownNames(shop));
        // The list item text uses the micro size, compared within half a pixel.
        assertEquals(shop.getResources().getDimension(R.dimen.text_size_micro),
                ((TextView) shownList(shop).getChildAt(0).findViewById(R.id.stickershop_list_item_text)).getTextSize(), 0.5f);
        assertEquals(View.GONE, ((View) shownList(shop).getParent()).findViewById(R.id.sticker_empty_text).getVisibility());
        shop.findViewById(R.id.sticker_category_ranking).performClick();
        // Clicking a radio button moves the pager to the matching tab index.
        assertEquals(StickerShopActivity.SELECT_TAB_RANKING, pager.getCurrentItem());
        assertEquals(Arrays.asList("さくら", "ねこ", "ふじさん", "いぬ"), shownNames(shop));
        shop.findViewById(R.id.sticker_category_recommend).performClick();
        assertEquals(Arrays.asList("ねこ", "ふじさん", "いぬ", "さくら"), shownNames(shop));
        // ... and the radio group follows the pager.
        pager.setCurrentItem(StickerShopActivity.SELECT_TAB_RANKING);
        assertEquals(R.id.sticker_category_ranking, ((RadioGroup) shop.findViewById(R.id.rg_sticker_tab)).getCheckedRadioButtonId());

        // The offer-wall button reaches the metaps stand-in, which awards nothing.
        shop.findViewById(R.id.layout_point_get).performClick();
        // Opening the wall shows a dialog with its provider's title, and waiting for that title
        // confirms that the button reached it.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "metaps".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The server balance is still 150, so opening the wall awards nothing.
        assertEquals(150, TestSupport.serverPoints(PointManager.getInstance(shop).getUuid()));

        // A later visit shows no tutorial, and no blocker takes the first touch.
        StickerShopActivity again = Robolectric.buildActivity(StickerShopActivity.class).setup().get();
        assertNull(again.findViewById(R.id.tutorial_stickershop_get_image));
        assertFalse(again.findViewById(R.id.layout_dummy_touch_block)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void tabsShowTheEmptyTextWithoutACatalogue() throws Exception {
        // There is no MainActivity start here, so no catalogue has been loaded.
        StickerShopActivity shop = Robolectric.buildActivity(StickerShopActivity.class).setup().get();
        for (int tab : new int[] {R.id.sticker_category_new, R.id.sticker_category_ranking, R.id.sticker_category_recommend}) {
            shop.findViewById(tab).performClick();
            ListView list = shownList(shop);
            assertEquals(0, list.getCount());
            assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.sticker_empty_text).getVisibility());
        }
    }

    @Test
    public void deepLinkOpensTheDetailOrSaysAlreadyHave() throws Exception {
        // A sticker_id extra makes the shop start the detail for that sticker directly, without a
        // tap.
        Intent intent = shopIntentFromMain().putExtra("sticker_id", "102");
        StickerShopActivity shop = Robolectric.buildActivity(StickerShopActivity.class, intent).setup().get();
        IntentForResult detail = shadowOf(shop).getNextStartedActivityForResult();
        ActivityController<StickerShopDescActivity> desc =
                Robolectric.buildActivity(StickerShopDescActivity.class, detail.intent).setup();
        assertEquals("50", ((TextView) desc.get().findViewById(R.id.point_value)).getText().toString());
        download(shop, desc);
        final PointManager points = PointManager.getInstance(shop);
        // The 50-point purchase lowers the balance from 150 to 100, both locally and on the
        // server.
        TestSupport.waitFor(() -> points.getPoint() == 100);
        assertEquals(100, TestSupport.serverPoints(points.getUuid()));

        // The same link once the sticker is bought.
        StickerShopActivity again = Robolectric.buildActivity(StickerShopActivity.class, intent).setup().get();
        assertEquals(shop.getString(R.string.stickershop_already_have_sticker), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    /** Asks for the catalogue at url and waits for the outcome: "ok" or "failed". */
    private static String requestCatalogue(String url) {
        // Holds the outcome for waitFor's polling, and stays null until a callback runs.
        final AtomicReference<String> outcome = new AtomicReference<String>();
        StickerDirector.getInstance(RuntimeEnvironment.getApplication()).requestStickerDataAsync(url, new StickerDirector.Callback() {
            public void succeed() { outcome.set("ok"); }
            public void failed(String errorMsg) { outcome.set("failed"); }
        });
        TestSupport.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void catalogueIsStoredAndReadBackFieldByField() throws Exception {
        // The URL ends at custom_fields, so each call below chooses which fields the posts carry.
        String catalogue = "http://api.sticker-store.example/api/get_category_posts?post_type=item&slug=iphone-ja&custom_fields=";
        StickerDirector director = StickerDirector.getInstance(RuntimeEnvironment.getApplication());
        // Asking for all seven fields stores all four stickers.
        assertEquals("ok", requestCatalogue(catalogue + "name,icon_url,point,sample_image,file_urls,rank_sort_number,recommend_sort_number"));
        assertEquals(4, director.getStickerDatas().size());

        // A reply without a post list fails and keeps the stored catalogue.
        assertEquals("failed", requestCatalogue("http://ad.kamecamera.example/wp/list.json"));
        assertEquals(4, director.getStickerDatas().size());
        // Posts that lack fields are not stored.
        assertEquals("ok", requestCatalogue(catalogue + "name,icon_url,point"));
        assertEquals(0, director.getStickerDatas().size());

        // A stored record, field by field.
        StickerData cat = new StickerData(3, "Cat", "cat", "I", 100, "S", new ArrayList<String>(Arrays.asList("a", "b")), 2, 5);
        // Each stringToStickerData reader takes the stored record with its commas removed and
        // returns one field from it.
        String record = StickerDirector.stickerDataToString(cat).replace(",", "");
        assertEquals("S", StickerDirector.stringToStickerDataSampleUrl(record));
        assertEquals(2, StickerDirector.stringToStickerDataRankingSortNo(record));
        assertEquals(5, StickerDirector.stringToStickerDataRecommendSortNo(record));
        assertEquals(Arrays.asList("a", "b"), StickerDirector.stringToStickerDataFileUrls(record));
        // A record stored without sort numbers.
        String old = "3##Cat##cat##I##100##S##a#b#";
        assertEquals(Arrays.asList("a", "b"), StickerDirector.stringToStickerDataFileUrls(old));
        assertEquals(Arrays.asList("a", "b"), StickerDirector.stringToStickerData(old).fileUrls);
        // A missing sort number reads back as -1.
        assertEquals(-1, StickerDirector.stringToStickerData(old).rankingSortNo);
    }
}
