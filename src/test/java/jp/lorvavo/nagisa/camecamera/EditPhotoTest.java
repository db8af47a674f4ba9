/*
 * Drives the photo editor the way a finger would. Helpers build multi-pointer MotionEvents, tap
 * views through the window, open the sticker list and hand its pick back, and draw a frame after
 * each change as a device would. Each test starts from a photo written by PhotoSourceTest and
 * advances the paused main looper with idle. The tests cover placing, flipping, moving, turning,
 * pinching, deleting and undoing stickers and writing the result. They also cover an unreadable
 * photo, the back confirmation with its one-time tutorial, and a sticker bought through the list's
 * shop button.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoActivity;
import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoView;
import jp.lorvavo.nagisa.camecamera.preview.ImagePreviewActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerData;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerListActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing a photo and picking its stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPhotoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    static void idle(long millis) {
        // Runs the main-looper tasks due within millis, advancing the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A touch event with one pointer per x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // Odd-length input drops its last value: touch(MOVE, 0, 200, 400, 300) gives the pointers
        // (0, 200) and (400, 300).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order, so the second x, y pair is always id 1.
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
            points[i].pressure = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time; no meta state, buttons, edge flags or flags; precision 1;
        // device 0; source touchscreen.
        return MotionEvent.obtain(now, now, action, n, ids, points, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Taps the screen at the centre of view: the touch goes through the window as a finger's would. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the centre: an 80x60 view at (40, 100) is tapped at (80, 130).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        // Sent to the decor, so whatever covers the view, such as a tutorial blocker, gets the
        // touch first.
        decor.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        decor.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // Gives click handlers and posted work 300 ms before the frame is drawn.
        idle(300);
        draw(decor);
    }

    /** Draws the window of view, as the device's display does after a change (Robolectric draws nothing itself). */
    static void draw(View view) {
        View root = view.getRootView();
        // The bitmap is thrown away; only the draw pass matters.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the add button and opens the sticker list that it started. */
    static ActivityController<StickerListActivity> openList(EditPhotoActivity edit) {
        tap(edit, edit.findViewById(R.id.edit_add_button));
        // getNextStartedActivity consumes the intent, so a tap that started nothing leaves null
        // here.
        return Robolectric.buildActivity(StickerListActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
    }

    /** Taps a category and a sticker in the list; the list closes and its result reaches the editor. */
    static Intent pick(EditPhotoActivity edit, ActivityController<StickerListActivity> controller, int category, int position) {
        StickerListActivity list = controller.get();
        // Scrolls the category's parent to the left edge so that the point tap aims at is on
        // screen.
        list.findViewById(R.id.category_scroll).scrollTo(((View) list.findViewById(category).getParent()).getLeft(), 0);
        tap(list, list.findViewById(category));
        GridView grid = (GridView) list.findViewById(R.id.sticker_shop_purchased_stickerlist);
        // Waits until the cell at position has its image before tapping it.
        TestSupport.waitFor(() -> ((ImageView) grid.getChildAt(position)).getDrawable() != null);
        tap(list, grid.getChildAt(position));
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        // Pauses the list before the result arrives, as when the editor returns to the front.
        controller.pause();
        // The list's own intent stands in as the editor's request.
        shadowOf(edit).receiveResult(list.getIntent(), Activity.RESULT_OK, result);
        // Gives the editor 1.5 s to handle the result.
        idle(1500);
        draw(edit.getWindow().getDecorView());
        return result;
    }

    /** A photo of w x h with that EXIF orientation, opened in the editor as MainActivity hands it over. */
    static EditPhotoActivity editor(int w, int h, int orientation, int degree) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
        // The EXIF orientation is written into the file, while degree travels separately as an
        // extra.
        PhotoSourceTest.writePhoto(photo, w, h, orientation);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("degree", degree);
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, start).setup().get();
        // Lets the photo load before the caller inspects the editor.
        idle(1500);
        return edit;
    }

    /** One touch event sent to the view, then a frame drawn. */
    static void step(View view, int action, float... xy) {
        view.dispatchTouchEvent(touch(action, xy));
        // A short pause after each event, then a frame is drawn.
        idle(20);
        draw(view);
    }

    @Test
    public void stickersAreAddedEditedAndTheFrameIsWrittenOnDone() throws Exception {
        // EXIF orientation 6 turns the 320x240 photo a quarter turn, so it stands 240 wide and 320
        // tall.
        EditPhotoActivity edit = editor(320, 240, 6, 90);

        // The photo stands upright (its black left edge now on top) and fills the frame's height.
        ViewGroup frame = (ViewGroup) edit.findViewById(R.id.photo_frame);
        Bitmap background = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.background)).getDrawable()).getBitmap();
        assertEquals(edit.findViewById(R.id.main_frame).getHeight(), background.getHeight());
        // The aspect ratio is kept after turning: with a frame 1000 px tall, the width is 240 ×
        // 1000 / 320 = 750.
        assertEquals(240 * background.getHeight() / 320, background.getWidth());
        // Red is low near the top centre and blue is high near the bottom centre, which shows
        // which edge ended up on top.
        assertTrue(Color.red(background.getPixel(background.getWidth() / 2, 10)) < 20);
        assertTrue(Color.blue(background.getPixel(background.getWidth() / 2, background.getHeight() - 10)) > 150);

        // The add tutorial's blocker takes the first touch.
        View blocker = edit.findViewById(R.id.layout_dummy_touch_block);
        tap(edit, edit.findViewById(R.id.edit_add_button));
        // The blocker swallowed the tap, so no list was started.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(View.GONE, blocker.getVisibility());

        // Category 1, position 0 is a default sticker, passed by resource id as well as by name.
        Intent first = pick(edit, openList(edit), 1, 0);
        assertTrue(first.getBooleanExtra("isDefault", false));
        assertEquals("default_sticker_1_1", first.getStringExtra("filename"));
        assertEquals(R.drawable.default_sticker_1_1, first.getIntExtra("resId", 0));
        // The frame's child 0 is not a sticker; stickers follow in the order they were added.
        EditPhotoView a = (EditPhotoView) frame.getChildAt(1);
        // The sticker tutorials come with their blocker; the opacity slider and flip act on the new sticker.
        assertEquals(View.VISIBLE, blocker.getVisibility());
        tap(edit, blocker);
        assertEquals(View.GONE, blocker.getVisibility());
        tap(edit, edit.findViewById(R.id.opacity_slider));
        // The tap lands on the slider's centre, which gives half opacity.
        assertEquals(0.5f, a.getAlpha(), 0.02f);
        float[] m = new float[9];
        a.getViewMatrix().getValues(m);
        // The x scale is positive before the flip and negative after it, so the flip mirrors
        // horizontally.
        assertTrue(m[Matrix.MSCALE_X] > 0);
        tap(edit, edit.findViewById(R.id.flip_btn));
        a.getViewMatrix().getValues(m);
        assertTrue(m[Matrix.MSCALE_X] < 0);

        // Positions are 0-based and names are 1-based: position 1 of category 3 is
        // default_sticker_3_2.
        assertEquals("default_sticker_3_2", pick(edit, openList(edit), 3, 1).getStringExtra("filename"));
        EditPhotoView b = (EditPhotoView) frame.getChildAt(2);
        assertEquals(3, frame.getChildCount());
        step(b, MotionEvent.ACTION_DOWN, 100, 100);
        step(b, MotionEvent.ACTION_MOVE, 300, 500);
        // Dragged by (200, 400), so starting from left 0, top 0 it ends at (200, 400).
        step(b, MotionEvent.ACTION_UP, 300, 500);
        assertEquals(200, b.getLeft());
        assertEquals(400, b.getTop());
        int width = b.getWidth();
        // Pointer index 1 is shifted into the action's index bits: the second finger going down or
        // up.
        int down2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int up2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        step(b, MotionEvent.ACTION_DOWN, 0, 200);
        step(b, down2, 0, 200, 400, 200);
        step(b, MotionEvent.ACTION_MOVE, 0, 200, 400, 300);
        // The second finger moves from (400, 200) to (400, 400) around the first at (0, 200),
        // turning the vector between them from (400, 0) to (400, 200).
        step(b, MotionEvent.ACTION_MOVE, 0, 200, 400, 400);
        step(b, up2, 0, 200, 400, 400);
        step(b, MotionEvent.ACTION_UP, 0, 200);
        draw(b);
        b.getViewMatrix().getValues(m);
        // Turned by the fingers' turn from the second finger's down; redraws keep it.
        assertEquals(Math.toDegrees(Math.atan2(200, 400)), Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.1);
        // A pinch from 400 to 800 px apart; the detector starts at 600.
        step(b, MotionEvent.ACTION_DOWN, 0, 200);
        step(b, down2, 0, 200, 400, 200);
        step(b, MotionEvent.ACTION_MOVE, -100, 200, 500, 200);
        step(b, MotionEvent.ACTION_MOVE, -200, 200, 600, 200);
        step(b, up2, -200, 200, 600, 200);
        // Measured from 600 px, the spread of 800 px gives 800 / 600 = 4/3, not 800 / 400 = 2.
        assertEquals(4 / 3f, b.getScale(), 0.01f);
        // The width follows the scale, within 2 px of rounding.
        assertEquals(Math.round(width * 4 / 3f), b.getWidth(), 2);

        // Delete removes the selected sticker; undo brings it back.
        tap(edit, edit.findViewById(R.id.edit_delete_button));
        // Three children drop to two, and undo brings back three.
        assertEquals(2, frame.getChildCount());
        tap(edit, edit.findViewById(R.id.edit_undo_button));
        assertEquals(3, frame.getChildCount());

        tap(edit, TestSupport.button(edit, R.string.done));
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(ImagePreviewActivity.PreviewMode.EDIT_PREVIEW, preview.getSerializableExtra("preview_mode"));
        File jpeg = new File(preview.getStringExtra("OutputPath"));
        // The output lands in a KameCamera folder under the app's files directory.
        assertEquals(new File(edit.getFilesDir(), "KameCamera"), jpeg.getParentFile());
        Bitmap written = BitmapFactory.decodeFile(jpeg.getPath());
        // The JPEG has the frame's size, so the frame is what gets written.
        assertEquals(frame.getWidth(), written.getWidth());
        assertEquals(frame.getHeight(), written.getHeight());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditor() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class)
                .setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.jpg")));
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, start).setup().get();
        // Loading fails after setup, hence the idle before the checks.
        idle(1500);
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksFirstAndTheTutorialShowsOnce() throws Exception {
        EditPhotoActivity edit = editor(240, 320, 0, 0);
        // Dismisses the first-run tutorial so later touches reach the screen.
        tap(edit, edit.findViewById(R.id.layout_dummy_touch_block));
        edit.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.ask_for_confirmation_edit_photo_activity), shadowOf(ask).getMessage().toString());
        // The negative button keeps editing; the positive button, below, leaves.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled, because finishing does not happen within the click itself.
        TestSupport.waitFor(() -> edit.isFinishing());

        EditPhotoActivity again = editor(240, 320, 0, 0);
        // A second editor shows neither the blocker nor the tutorial view, so the first editor's
        // dismissal was remembered.
        assertEquals(View.GONE, again.findViewById(R.id.layout_dummy_touch_block).getVisibility());
        assertNull(again.findViewById(R.id.tutorial_editphoto_add_image));
    }

    @Test
    public void aStickerBoughtFromTheListsShopButtonHasItsCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first start's 150 pt and for the sticker data, both of which come from the
        // server.
        TestSupport.waitFor(() -> PointManager.getInstance(main).getPoint() == 150
                && StickerDirector.getInstance(main).IsLoadedStickerData());
        EditPhotoActivity edit = editor(320, 240, 0, 0);
        tap(edit, edit.findViewById(R.id.layout_dummy_touch_block));
        ActivityController<StickerListActivity> controller = openList(edit);
        StickerListActivity list = controller.get();
        ViewGroup categories = (ViewGroup) list.findViewById(R.id.categoryselect);
        // Five category children before the purchase.
        assertEquals(5, categories.getChildCount());
        tap(list, list.findViewById(R.id.layout_dummy_touch_block));
        // The view with id 0 opens the shop.
        tap(list, list.findViewById(0));
        Intent shopIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerShopActivity.class.getName(), shopIntent.getComponent().getClassName());

        // The shop sells the first sticker of its list (100 pt of the 150 pt of the first start).
        controller.pause();
        StickerShopActivity shop = Robolectric.buildActivity(StickerShopActivity.class, shopIntent).setup().get();
        ListView stickers = (ListView) shop.findViewById(R.id.sticker_list_view);
        // Position 0 is the first sticker in the shop's list.
        stickers.performItemClick(null, 0, 0);
        Intent descIntent = shadowOf(shop).getNextStartedActivity();
        StickerShopDescActivity desc = Robolectric.buildActivity(StickerShopDescActivity.class, descIntent).setup().get();
        desc.findViewById(R.id.download_button).performClick();
        // The detail's result is handed to the shop by hand with receiveResult.
        shadowOf(shop).receiveResult(descIntent, Activity.RESULT_OK, shadowOf(desc).getResultIntent());
        TestSupport.waitFor(() -> StickerDirector.getInstance(main).getPurchaseStickerDatasSize() == 1);
        StickerData bought = StickerDirector.getInstance(main).getPurchaseStickerData(0);

        // Resuming lets the list rebuild its categories with the new purchase.
        controller.resume();
        idle(300);
        // Six children: one more category for the bought set.
        assertEquals(6, categories.getChildCount());
        // The bought set's id is also its category button's id.
        Intent result = pick(edit, controller, bought.id, 1);
        assertFalse(result.getBooleanExtra("isDefault", true));
        // A bought sticker is passed by its file URL at that position, not by resource.
        assertEquals(bought.fileUrls.get(1), result.getStringExtra("filename"));
        // With a default of -1, a result of 0 shows that the extra was set to 0.
        assertEquals(0, result.getIntExtra("resId", -1));
        ViewGroup frame = (ViewGroup) edit.findViewById(R.id.photo_frame);
        // The sticker lands after the frame's non-sticker child.
        assertEquals(120, ((EditPhotoView) frame.getChildAt(1)).getBitmap().getWidth());
    }
}
