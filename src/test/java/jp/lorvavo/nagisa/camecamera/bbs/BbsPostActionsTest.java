/*
 * Robolectric tests of the actions on a post in the board's first tab: rating stars, reporting
 * another user's post, deleting an own post and sharing a post's picture. Before each test, setUp
 * builds the same scene: another user's post made through Bbs.postAsNewUser, the board opened as
 * the stored user, an own post, and a pull so that page 0 lists both. Each test then acts on a row
 * through its views. It checks both the screen and what reached the server, through the stub
 * server or the app's log.
 */
package jp.lorvavo.nagisa.camecamera.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.TestSupport;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BbsPostActionsTest {
    /**
     * The other user's id, used to read the rating sum of their post from the server.
     */
    private String other;
    private long theirs;
    private long mine;
    private BbsTopActivity top;

    /** Another user's post and an own post, both shown on the "new" tab. */
    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
        Context app = RuntimeEnvironment.getApplication();
        Bbs.Posted posted = Bbs.postAsNewUser(app, 0xffcc3333);
        other = posted.user();
        theirs = posted.post();
        top = Bbs.open();
        mine = Bbs.post(top, 0xff3366cc);
        Bbs.pull(Bbs.pullList(top, 0));
        TestSupport.waitFor(() -> Bbs.shows(top, 0, mine) && Bbs.shows(top, 0, theirs));
    }

    private View row(BbsTopActivity activity, long postId) {
        return Bbs.row(Bbs.list(activity, 0), postId);
    }

    private int serverSum() {
        // The rating sum of the other user's only post, as the server holds it.
        return Bbs.serverPosts(top, other).optJSONObject(0).optJSONObject("Post").optInt("rating_value_sum");
    }

    /** Taps the stars of the row at a fraction of the bar's width. */
    private static void tap(RatingBar bar, float at) {
        // x is measured inside the padding. On a five-star bar, at = 0.75 falls in the fourth star
        // and at = 0.35 in the second, which gives the ratings 4 and 2 that the test expects.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, as a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private String sumLabel() {
        // The sum label of the other user's post, read again through row on each call.
        return ((TextView) row(top, theirs).findViewById(R.id.post_sum)).getText().toString();
    }

    @Test
    public void starsSendTheRatingUpdateTheSumAndAreKept() throws Exception {
        // A star set from the keys, with no touch before it.
        RatingBar keys = (RatingBar) row(top, theirs).findViewById(R.id.ratingbar);
        // DPAD_RIGHT raises the rating from 0 by one step. The label changes at once, while the
        // server's total follows asynchronously.
        keys.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("合計 1", sumLabel());
        TestSupport.waitFor(() -> serverSum() == 1);

        tap((RatingBar) row(top, theirs).findViewById(R.id.ratingbar), 0.75f);
        assertEquals("合計 4", sumLabel());
        TestSupport.waitFor(() -> serverSum() == 4);

        tap((RatingBar) row(top, theirs).findViewById(R.id.ratingbar), 0.35f);
        assertEquals("合計 2", sumLabel());
        TestSupport.waitFor(() -> serverSum() == 2);

        // A fresh activity loads the rating back from the server. It shows 2, and the server's sum
        // is 2 rather than 1 + 4 + 2, so each rating replaces the previous one.
        BbsTopActivity again = Robolectric.buildActivity(BbsTopActivity.class).setup().get();
        TestSupport.waitFor(() -> Bbs.shows(again, 0, theirs));
        assertEquals(2f, ((RatingBar) row(again, theirs).findViewById(R.id.ratingbar)).getRating(), 0f);
    }

    @Test
    public void warningOnAnotherUsersPostSendsAReport() {
        row(top, theirs).findViewById(R.id.bbs_btn_trash).performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // The warning opens a list of three reasons; the third is picked and then confirmed.
        assertEquals(3, shadowOf(reasons).getItems().length);
        shadowOf(reasons).clickOnItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The completion dialog appears only after the report request returns.
        TestSupport.waitForDialog(top.getString(R.string.bbs_alertdlg_completed));
        assertEquals(top.getString(R.string.bbs_alertdlg_completed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server's answer, which BbsApiAccessSendReport logs.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("BBSAPI").stream().anyMatch(l -> l.msg.equals("status = 1")));
    }

    @Test
    public void trashOnAnOwnPostDeletesIt() throws Exception {
        // On an own post the same button asks to confirm a delete instead of offering reasons.
        row(top, mine).findViewById(R.id.bbs_btn_trash).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.bbs_delete_msg_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !Bbs.shows(top, 0, mine));
        assertEquals(top.getString(R.string.bbs_delete_completed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored user's only post is gone from the server too.
        assertEquals(0, Bbs.serverPosts(top, Bbs.userId(top)).length());
    }

    @Test
    public void shareSendsThePostsImage() throws Exception {
        row(top, theirs).findViewById(R.id.bbs_btn_share).performClick();
        // The chooser starts asynchronously, so the test waits until one is recorded.
        TestSupport.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI names a file whose bytes decode to the 200-pixel-wide picture uploaded in
        // setUp.
        byte[] jpeg = Files.readAllBytes(Paths.get(image.getPath()));
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(bitmap);
        assertEquals(200, bitmap.getWidth());
    }
}
