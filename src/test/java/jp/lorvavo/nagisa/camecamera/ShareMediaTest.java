package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.io.FileOutputStream;

import jp.lorvavo.nagisa.camecamera.shareMedia.ShareMediaActivity;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.TwitterOAuthActivity;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.TwitterUtils;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareMediaTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
        // The Facebook SDK keeps its active session in a static field.
        Session.setActiveSession(null);
    }

    /** The share screen as J11 opens it on a saved 40x30 picture. */
    private static ActivityController<ShareMediaActivity> open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getExternalFilesDir(null), "saved.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, ShareMediaActivity.class).putExtra("OutputPath", saved.getPath());
        return Robolectric.buildActivity(ShareMediaActivity.class, intent).setup();
    }

    /** Taps the button and answers the post dialog with "share"; returns the dialog's text. */
    private static String share(Activity activity, int button) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((EditText) shadowOf(dialog).getView()).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void twitterWithoutTokenStartsOAuthWhichStopsWithoutTwitter() throws Exception {
        ShareMediaActivity share = open().get();
        share.findViewById(R.id.sharemedia_twitter_button).performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(TwitterOAuthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("kamecamera://twitter", intent.getStringExtra(TwitterOAuthActivity.CALLBACK_URL_INTENT_KEY));

        // The request token is asked for in onCreate; run that task to its end here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TwitterOAuthActivity oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TwitterOAuthActivity.STATE_OAUTH_PROCESS, PreferenceManager.getDefaultSharedPreferences(oauth)
                .getInt(TwitterOAuthActivity.PREFERENCE_KEY, -1));
        // Without Twitter there is no authorisation page to open.
        assertNull(shadowOf(oauth).getNextStartedActivity());
    }

    @Test
    public void twitterWithTokenPostsThePictureAndToastsTheFailure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TwitterUtils.storeAccessToken(app, new AccessToken("1-token", "secret"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(TwitterOAuthActivity.PREFERENCE_KEY, TwitterOAuthActivity.STATE_OAUTH_SUCCESS).commit();
        ShareMediaActivity share = open().get();

        assertEquals(share.getString(R.string.share_default_message), share(share, R.id.sharemedia_twitter_button));
        TestSupport.waitFor(() -> "Twitterへ投稿できませんでした".equals(ShadowToast.getTextOfLatestToast()));
        File[] attached = share.getFilesDir().listFiles((dir, name) -> name.startsWith("temp"));
        assertEquals(1, attached.length);
        assertEquals(40, BitmapFactory.decodeFile(attached[0].getPath()).getWidth());
    }

    @Test
    public void facebookStartsTheSdkLoginAgainAfterABackOutAndGetsItsResult() throws Exception {
        ActivityController<ShareMediaActivity> controller = open();
        ShareMediaActivity share = controller.get();
        share.findViewById(R.id.sharemedia_facebook_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

        // The user backs out of the login: the session closes, and the button starts the login again.
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        share.findViewById(R.id.sharemedia_facebook_button).performClick();
        login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

        shadowOf(share).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());

        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().destroy();
        assertTrue(saved.containsKey("com.facebook.sdk.Session.saveSessionKey"));
    }

    @Test
    public void lineStartsOnlyWhenInstalled() throws Exception {
        ShareMediaActivity share = open().get();
        share(share, R.id.sharemedia_line_button);
        assertNull(shadowOf(share).getNextStartedActivity());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(share.getPackageManager()).installPackage(line);
        String message = share(share, R.id.sharemedia_line_button);
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("line://msg/text/" + message, intent.getDataString());
    }

    @Test
    public void reviewAwards50OncePerVersion() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> PointManager.getInstance(main).getPoint() == 150);
        String uuid = PointManager.getInstance(main).getUuid();
        ShareMediaActivity share = open().get();

        for (int i = 1; i <= 3; i++) {
            if (i == 3) {
                shadowOf(share.getPackageManager()).getInternalMutablePackageInfo(share.getPackageName()).versionCode++;
            }
            share.findViewById(R.id.sharemedia_review_button).performClick();
            ShadowActivity.IntentForResult market = shadowOf(share).getNextStartedActivityForResult();
            assertEquals("market://details?id=jp.lorvavo.nagisa.camecamera", market.intent.getDataString());
            shadowOf(share).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
            // A second return in the same version sends nothing and shows nothing; a new version awards again.
            final int shown = i == 3 ? 2 : 1;
            TestSupport.waitFor(() -> TestSupport.dialogs(share.getString(R.string.success_review)).size() == shown);
            assertEquals(i == 3 ? 250 : 200, TestSupport.serverPoints(uuid));
        }
    }

    @Test
    public void backToTopBringsMainBack() throws Exception {
        ShareMediaActivity share = open().get();
        share.findViewById(R.id.sharemedia_backtotop_button).performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, intent.getFlags() & flags);
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
