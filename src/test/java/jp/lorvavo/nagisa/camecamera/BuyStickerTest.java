/*
 * Follows one user through the sticker shop against the stub server: buying one sticker, being
 * refused a dearer one, then placing the bought sticker on a photo in the editor. Shop steps come
 * from StickerShopTest helpers, and waiting and server lookups come from TestSupport. Before each
 * test, setUp makes sure the server runs and resets the singletons.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoActivity;
import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoView;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerShopActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerShopDescActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyStickerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void buyOneThenTooDearThenPutItOnAPhoto() throws Exception {
        final StickerShopActivity shop = Robolectric.buildActivity(StickerShopActivity.class,
                StickerShopTest.shopIntentFromMain()).setup().get();
        String uuid = PointManager.getInstance(shop).getUuid();

        // ねこ (100 pt) from the first start's 150 pt: its detail, then download.
        ActivityController<StickerShopDescActivity> desc = StickerShopTest.openDetail(shop, 0);
        // The detail shows the price and the four stickers in the set.
        assertEquals("100", ((TextView) desc.get().findViewById(R.id.point_value)).getText().toString());
        assertEquals(4, ((GridView) desc.get().findViewById(R.id.sticker_grid_view)).getCount());
        final ImageView sample = (ImageView) desc.get().findViewById(R.id.sticker_sample_image);
        // The sample image loads off the main thread, so the test polls for it.
        TestSupport.waitFor(() -> sample.getDrawable() != null);
        StickerShopTest.download(shop, desc);
        final TextView balance = (TextView) shop.findViewById(R.id.point_balance_value);
        // 150 − 100 leaves 50; polling is needed because the balance changes only after the server
        // answers.
        TestSupport.waitFor(() -> "50".equals(balance.getText().toString()));
        // The server's record must match the balance on screen.
        assertEquals(50, TestSupport.serverPoints(uuid));
        assertEquals(shop.getString(R.string.sticker_get_succeed), ShadowToast.getTextOfLatestToast());
        // The bought set's id, 101, is also the id of its category button in the sticker list
        // below.
        assertEquals(101, StickerDirector.getInstance(shop).getPurchaseStickerDatas().get(0).id);
        // The bought ねこ leaves the list; the two category clicks then reorder the remaining
        // stickers.
        assertEquals(Arrays.asList("いぬ", "さくら", "ふじさん"), StickerShopTest.shownNames(shop));
        shop.findViewById(R.id.sticker_category_ranking).performClick();
        assertEquals(Arrays.asList("さくら", "ふじさん", "いぬ"), StickerShopTest.shownNames(shop));
        shop.findViewById(R.id.sticker_category_recommend).performClick();
        assertEquals(Arrays.asList("ふじさん", "いぬ", "さくら"), StickerShopTest.shownNames(shop));

        // ふじさん (500 pt) is too dear: "cannot buy", nothing used or recorded.
        desc = StickerShopTest.openDetail(shop, 0);
        StickerShopTest.download(shop, desc);
        assertEquals(shop.getString(R.string.cannot_buy_sticker_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The detail stays open after the refusal.
        assertFalse(desc.get().isFinishing());
        assertEquals(50, TestSupport.serverPoints(uuid));
        assertEquals(1, StickerDirector.getInstance(shop).getPurchaseStickerDatasSize());

        // The editor's add button: the bought sticker is a category of the list and lands on the photo.
        File photo = new File(shop.getCacheDir(), "photo.png");
        // A 480x640 PNG in the cache directory is the photo handed to the editor.
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class,
                new Intent(shop, EditPhotoActivity.class).setData(Uri.fromFile(photo))).setup().get();
        editor.findViewById(R.id.edit_add_button).performClick();
        // Started for a result, so its request intent is needed later to deliver the pick.
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<StickerListActivity> list =
                Robolectric.buildActivity(StickerListActivity.class, pick.intent).setup();
        // Clicks the category whose button id is the purchased set's id.
        list.get().findViewById(101).performClick();
        final GridView grid = (GridView) list.get().findViewById(R.id.sticker_shop_purchased_stickerlist);
        assertEquals(4, grid.getCount());
        // The cell images load asynchronously, so the test waits until cell 1 has its image before
        // clicking it.
        TestSupport.waitFor(() -> grid.getChildCount() > 1 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(list.get().isFinishing());
        // The list is torn down before its result is delivered, as happens when the editor comes
        // back to the front.
        list.pause().stop().destroy();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        ViewGroup frame = (ViewGroup) editor.findViewById(R.id.photo_frame);
        // The newest sticker is the frame's last child.
        EditPhotoView sticker = (EditPhotoView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(120, sticker.getBitmap().getWidth());
    }
}
