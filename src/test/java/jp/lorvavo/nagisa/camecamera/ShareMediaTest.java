/*
 * Tests the share screen opened on a saved picture: posting through twitter4j, Facebook posting,
 * login and logout through the Facebook SDK, the line and review buttons, and the way back to the
 * main screen. A static block starts a local HTTP server before any test runs and points
 * twitter4j's REST base URL at it. The server records every request in twitterRequests and answers
 * each with 403, so posts can be inspected and always fail. setUp resets the shared server, the
 * singletons and the SDK's active session. open builds the screen on a fresh 40x30 JPEG, and share
 * answers the post dialog.
 */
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

import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import jp.lorvavo.nagisa.camecamera.shareMedia.ShareMediaActivity;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareCallback;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareFacebook;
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
    /** Requests that reached the Twitter API stand-in below: path, then body. */
    private static final List<Object[]> twitterRequests = new CopyOnWriteArrayList<Object[]>();

    // A stand-in for Twitter's API on this machine, for the Twitter tests: it keeps each request
    // and refuses it. twitter4j reads its address once, at its first use.
    static {
        try {
            // Port 0 lets the system pick a free port, which is read back below to build the base
            // URL.
            HttpServer twitter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            twitter.createContext("/", exchange -> {
                twitterRequests.add(new Object[] {exchange.getRequestURI().getPath(), exchange.getRequestBody().readAllBytes()});
                // A 403 with length -1 sends no body, so every post takes the app's failure path.
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
            });
            twitter.start();
            // The /1.1/ suffix makes request paths arrive as /1.1/..., the form the post test
            // compares against.
            System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + twitter.getAddress().getPort() + "/1.1/");
        } catch (IOException e) {
            // A server that cannot start fails class initialisation, so no test in the class runs.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
        // The Facebook SDK keeps its active session in a static field.
        Session.setActiveSession(null);
    }

    /** The share screen as saving opens it on a saved 40x30 picture. */
    private static ActivityController<ShareMediaActivity> open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // saved.jpg is overwritten on every call, so each test starts from the same 40x30 picture.
        // Its path is then passed as the OutputPath extra.
        File saved = new File(app.getExternalFilesDir(null), "saved.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, ShareMediaActivity.class).putExtra("OutputPath", saved.getPath());
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ShareMediaActivity.class, intent).setup();
    }

    /** Taps the button and answers the post dialog with "share"; returns the dialog's text. */
    private static String share(Activity activity, int button) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the message EditText, and it is read before OK so that callers can
        // check the default text.
        String text = ((EditText) shadowOf(dialog).getView()).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by OK runs before the caller checks its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void twitterWithoutTokenStartsOAuthWhichStopsWithoutTwitter() throws Exception {
        ShareMediaActivity share = open().get();
        share.findViewById(R.id.sharemedia_twitter_button).performClick();
        // With no stored token, the button starts TwitterOAuthActivity with the app's callback URL
        // instead of posting.
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(TwitterOAuthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("kamecamera://twitter", intent.getStringExtra(TwitterOAuthActivity.CALLBACK_URL_INTENT_KEY));

        // The request token is asked for in onCreate; run that task to its end here.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TwitterOAuthActivity oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved state is STATE_OAUTH_PROCESS once the flow has begun, even though no token can
        // be obtained here.
        assertEquals(TwitterOAuthActivity.STATE_OAUTH_PROCESS, PreferenceManager.getDefaultSharedPreferences(oauth)
                .getInt(TwitterOAuthActivity.PREFERENCE_KEY, -1));
        // Without Twitter there is no authorisation page to open.
        assertNull(shadowOf(oauth).getNextStartedActivity());
    }

    @Test
    public void twitterWithTokenPostsThePictureAndToastsTheFailure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A stored access token together with the success state in preferences lets the button
        // post directly instead of starting OAuth.
        TwitterUtils.storeAccessToken(app, new AccessToken("1-token", "secret"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(TwitterOAuthActivity.PREFERENCE_KEY, TwitterOAuthActivity.STATE_OAUTH_SUCCESS).commit();
        ShareMediaActivity share = open().get();

        assertEquals(share.getString(R.string.share_default_message), share(share, R.id.sharemedia_twitter_button));
        // The failure toast follows the server's 403 reply to the post.
        TestSupport.waitFor(() -> "Twitterへ投稿できませんでした".equals(ShadowToast.getTextOfLatestToast()));
        // The picture went with the post, and its temporary copy is gone.
        Object[] request = twitterRequests.get(twitterRequests.size() - 1);
        assertEquals("/1.1/statuses/update_with_media.json", request[0]);
        byte[] body = (byte[]) request[1];
        // The body is multipart. ISO-8859-1 maps each byte to exactly one char, so the index of
        // the PNG signature in the string is its byte offset in the array, even though the picture
        // was saved as JPEG.
        int png = new String(body, StandardCharsets.ISO_8859_1).indexOf("\u0089PNG");
        // Decoding from that offset gives back an image 40 pixels wide, the saved picture's width.
        assertEquals(40, BitmapFactory.decodeByteArray(body, png, body.length - png).getWidth());
        assertEquals(0, share.getFilesDir().listFiles((dir, name) -> name.startsWith("temp")).length);
    }

    /** A callback that adds each outcome to results: true for success. */
    private static ShareCallback recordInto(final List<Boolean> results) {
        return new ShareCallback() {
            public void succeed() { results.add(true); }
            public void failed() { results.add(false); }
        };
    }

    @Test
    public void facebookWithAnOpenSessionFailsAnUnreadablePictureAndLogsOut() throws Exception {
        ShareMediaActivity share = open().get();
        // Opens an SDK session from an existing token with the publish_actions permission, without
        // any login screen. Idling then lets the session's state changes run.
        Session.openActiveSessionWithAccessToken(share, com.facebook.AccessToken.createFromExistingAccessToken(
                "token", null, null, AccessTokenSource.TEST_USER, Arrays.asList("publish_actions")), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Three bytes cannot be decoded as an image, so posting this file has nothing to send.
        File unreadable = new File(share.getExternalFilesDir(null), "unreadable.jpg");
        Files.write(unreadable.toPath(), new byte[] {1, 2, 3});
        final List<Boolean> posted = new ArrayList<Boolean>();
        // Posts directly through postWithDialog with the unreadable file's path. OK on its dialog
        // starts the post, and the callback records false.
        share.postWithDialog(2, "m", null, unreadable.getPath(), recordInto(posted));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> posted.size() == 1);
        assertEquals(Arrays.asList(false), posted);

        // A separate ShareFacebook, resumed, is enough to log out, because the active session is
        // held statically by the SDK rather than by this object.
        ShareFacebook facebook = new ShareFacebook(share, null);
        facebook.onResume();
        final List<Boolean> loggedOut = new ArrayList<Boolean>();
        facebook.setLogoutCallback(recordInto(loggedOut));
        facebook.logout();
        TestSupport.waitFor(() -> loggedOut.size() == 1);
        assertEquals(Arrays.asList(true), loggedOut);
        // Logout leaves the SDK's shared active session closed.
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void facebookStartsTheSdkLoginAgainAfterABackOutAndGetsItsResult() throws Exception {
        ActivityController<ShareMediaActivity> controller = open();
        ShareMediaActivity share = controller.get();
        share.findViewById(R.id.sharemedia_facebook_button).performClick();
        // The button starts the SDK's LoginActivity for a result, and the session stays OPENING
        // until that result returns.
        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

        // The user backs out of the login: the session closes, and the button starts the login again.
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        // A second click after the failed login must open a new session, so the state is OPENING
        // again rather than staying closed.
        share.findViewById(R.id.sharemedia_facebook_button).performClick();
        login = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

        // An OK result with an empty intent carries no token, so the login still fails.
        shadowOf(share).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());

        Bundle saved = new Bundle();
        // Tearing the screen down with a saved state stores the SDK session under its key in the
        // bundle.
        controller.pause().saveInstanceState(saved).stop().destroy();
        assertTrue(saved.containsKey("com.facebook.sdk.Session.saveSessionKey"));
    }

    @Test
    public void lineStartsOnlyWhenInstalled() throws Exception {
        ShareMediaActivity share = open().get();
        // With no package of that name installed, confirming the dialog starts nothing.
        share(share, R.id.sharemedia_line_button);
        assertNull(shadowOf(share).getNextStartedActivity());

        // Installing a package under that name in the shadow package manager is enough for the
        // button to treat the app as present.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(share.getPackageManager()).installPackage(line);
        share.findViewById(R.id.sharemedia_line_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message mixes Japanese text, # and %, so the comparison below shows that it survives
        // URI encoding unchanged.
        String message = "カメ #デコ 100% ok";
        ((EditText) shadowOf(dialog).getView()).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // getLastPathSegment decodes the segment, so equality with the typed message means it was
        // encoded and read back whole.
        assertEquals("msg", intent.getData().getAuthority());
        assertEquals(message, intent.getData().getLastPathSegment());
    }

    @Test
    public void reviewAwards50OncePerVersion() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the 150 points of a first start, and keeps the uuid that is used to read the
        // server's balance.
        TestSupport.waitFor(() -> PointManager.getInstance(main).getPoint() == 150);
        String uuid = PointManager.getInstance(main).getUuid();
        ShareMediaActivity share = open().get();

        // Three rounds: the first awards 50 (150 to 200), the second in the same version awards
        // nothing, and the third, after versionCode is raised, awards again (250).
        for (int i = 1; i <= 3; i++) {
            if (i == 3) {
                // Raising versionCode in the shadow's stored package info is what the screen reads
                // as a new version.
                shadowOf(share.getPackageManager()).getInternalMutablePackageInfo(share.getPackageName()).versionCode++;
            }
            share.findViewById(R.id.sharemedia_review_button).performClick();
            ShadowActivity.IntentForResult market = shadowOf(share).getNextStartedActivityForResult();
            assertEquals("market://details?id=jp.lorvavo.nagisa.camecamera", market.intent.getDataString());
            // A canceled return still earns the award, so the award does not depend on the result
            // code.
            shadowOf(share).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
            // A second return in the same version sends nothing and shows nothing; a new version awards again.
            final int shown = i == 3 ? 2 : 1;
            // Counts the success dialogs shown so far: one after rounds 1 and 2, and two after
            // round 3.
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
        // Masking checks that both flags are set while ignoring any others the intent carries.
        assertEquals(flags, intent.getFlags() & flags);
        // Exactly one activity is started by the button.
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
