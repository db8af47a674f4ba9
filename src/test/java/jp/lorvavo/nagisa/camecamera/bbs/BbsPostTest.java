/*
 * Robolectric tests that drive posting to the board end to end against the local server. The first
 * test goes from the board's post button through the agreement prompt, the gallery pick, the
 * preview and the upload. The second starts from the share screen's BBS button and checks the
 * once-a-day point reward. setUp runs before each test, so every test starts with the server up
 * and the singletons reset. answer and message read the shadowed alert dialogs. The waits go
 * through TestSupport helpers, because uploads and point updates finish after the click returns.
 */
package jp.lorvavo.nagisa.camecamera.bbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import jp.lorvavo.nagisa.camecamera.MainActivity;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.TestSupport;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsAgreementActivity;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;
import jp.lorvavo.nagisa.camecamera.common.Utils;
import jp.lorvavo.nagisa.camecamera.preview.ImagePreviewActivity;
import jp.lorvavo.nagisa.camecamera.shareMedia.ShareMediaActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test in the class runs with native graphics and a fixed 360x640dp xhdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BbsPostTest {

    @Before
    public void setUp() throws Exception {
        // The server must be up because the board, point and upload calls in both tests go over
        // HTTP to it.
        TestSupport.ensureServer();
        // Reset before each test so that singleton state from one test, such as the point balance,
        // does not carry into the next.
        TestSupport.resetSingletons();
    }

    /** Clicks a button of the latest alert dialog and waits for the one whose title or message is next. */
    private static AlertDialog answer(int button, String next) {
        // The click may start background work that shows the next dialog only later.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Without this wait the following line could return the dialog that was just clicked
        // rather than the one it leads to.
        TestSupport.waitForDialog(next);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // Gives null for a dialog without a message instead of failing on toString.
        return shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void postFromTheBoardAsksAgreementOnceAndUploadsThePickedImage() throws Exception {
        BbsTopActivity top = Bbs.open();
        Button post = TestSupport.button(top, R.string.bbs_post);
        post.performClick();
        // A user who has not agreed yet is asked about the user policy first.
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.bbsuploader_ask_user_policy_message), message(agreement));
        // The neutral button only opens the agreement text and does not agree.
        agreement.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null);
        assertEquals(BbsAgreementActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        post.performClick();
        // Declining closes the prompt; the check below shows the agreement stays unset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(Utils.isAgreementPermitted(top));

        post.performClick();
        // Agreeing records the agreement and opens the gallery with a GET_CONTENT intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // The gallery's part: a picked image behind a content uri.
        Uri picked = Uri.parse("content://media.example/images/1");
        byte[] jpeg = Bbs.jpeg(0xff33aa66);
        // Makes the shadow content resolver return the JPEG bytes when the app opens this uri.
        shadowOf(top.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        // Hands the pick back as the gallery's result, which makes the board start the preview.
        shadowOf(top).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent previewIntent = shadowOf(top).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.PreviewMode.POST_PREVIEW, previewIntent.getSerializableExtra("preview_mode"));
        // Builds the preview from the very intent the board started, so it gets the same mode and
        // image extras.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        // The picked image must have been read through the resolver and shown.
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable());

        TestSupport.button(preview, R.string.post).performClick();
        // Confirming the post starts the upload, which ends in the completed dialog.
        assertEquals(preview.getString(R.string.bbs_alertdlg_completed), message(answer(DialogInterface.BUTTON_POSITIVE,
                preview.getString(R.string.bbs_alertdlg_completed))));
        // A progress dialog must have been shown during the upload and must be closed again by the
        // time it completes.
        boolean progress = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress |= dialog instanceof ProgressDialog;
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertTrue(progress);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the completion dialog finishes the preview.
        TestSupport.waitFor(preview::isFinishing);

        // Refreshes the board's newest-first list until its first entry belongs to this test's
        // board user.
        Bbs.pull(Bbs.pullList(top, 0));
        TestSupport.waitFor(() -> !Bbs.posts(Bbs.list(top, 0)).isEmpty()
                && Bbs.posts(Bbs.list(top, 0)).get(0).getUser().getUserId().equals(Bbs.userId(top)));

        // Agreed once: the gallery opens straight away.
        post.performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(top).getNextStartedActivity().getAction());
    }

    @Test
    public void bbsButtonOfTheShareScreenRegistersUploadsAndGivesFivePointsOnceADay() throws Exception {
        // A fresh install: the board was never visited, so no board user is registered yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String uuid = PointManager.getInstance(main).getUuid();
        // Waits for the starting balance of 150; the later checks count from it: 150 + 50 for the
        // review + 5 for the upload = 205.
        TestSupport.waitFor(() -> PointManager.getInstance(main).getPoint() == 150);
        File saved = new File(main.getCacheDir(), "saved.jpg");
        // The image the share screen will upload; it is compared byte for byte with what the
        // server stores.
        Files.write(saved.toPath(), Bbs.jpeg(0xffaa66cc));
        ShareMediaActivity share = Robolectric.buildActivity(ShareMediaActivity.class,
                new Intent().putExtra("OutputPath", saved.getPath())).setup().get();
        // A review on the same screen first (+50), so that the upload's toast must name its own 5 points.
        share.findViewById(R.id.sharemedia_review_button).performClick();
        // Even a cancelled review flow still ends in the review success dialog, and it adds the 50
        // points.
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitForDialog(share.getString(R.string.success_review));

        share.findViewById(R.id.sharemedia_bbs_button).performClick();
        // The first upload from this screen asks for the policy agreement.
        assertEquals(share.getString(R.string.bbsuploader_ask_user_policy_message), message(ShadowAlertDialog.getLatestAlertDialog()));
        // Agreeing leads straight to the question whether to upload the image.
        AlertDialog image = answer(DialogInterface.BUTTON_POSITIVE, share.getString(R.string.bbsuploader_ask_upload_image_title));
        assertEquals(share.getString(R.string.bbsuploader_ask_upload_image_title), shadowOf(image).getTitle().toString());
        assertEquals(share.getString(R.string.bbsuploader_complete_message),
                message(answer(DialogInterface.BUTTON_POSITIVE, share.getString(R.string.bbsuploader_complete_message))));
        // The server must hold exactly one post by this user.
        JSONArray posts = Bbs.serverPosts(share, Bbs.userId(share));
        assertEquals(1, posts.length());
        try (InputStream served = new URL(posts.getJSONObject(0).getJSONObject("Post").getString("image_url")).openStream()) {
            // The served image is byte for byte the saved file, so the upload sends the file
            // unchanged.
            assertArrayEquals(Files.readAllBytes(saved.toPath()), served.readAllBytes());
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button on the completion dialog gives the reward toast and opens the board.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(share.getString(R.string.bbs_share_success_text)));
        assertEquals(205, TestSupport.serverPoints(uuid));
        // The toast names only the upload's 5 points, not the 50 from the review.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("5 "));
        assertEquals(BbsTopActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // A second upload the same day: no agreement asked, no points.
        share.findViewById(R.id.sharemedia_bbs_button).performClick();
        // The agreement is remembered, so the first dialog now is the upload question.
        assertEquals(share.getString(R.string.bbsuploader_ask_upload_image_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE, share.getString(R.string.bbsuploader_complete_message));
        // The negative button on the completion dialog stays on the share screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With no reward the toast is only the success text, with no points prefix.
        TestSupport.waitFor(() -> share.getString(R.string.bbs_share_success_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Bbs.serverPosts(share, Bbs.userId(share)).length());
        // The second upload the same day still posts, but the balance stays at 205.
        assertEquals(205, TestSupport.serverPoints(uuid));
    }
}
