/*
 * Logs in to Facebook, asks for publish permission and posts text or a photo through the Facebook
 * SDK session. A UiLifecycleHelper wraps the status callback, so the host activity must forward
 * its lifecycle calls and onActivityResult here. Each operation it starts records itself in
 * mAction. The result comes from the session status callback, from onActivityResult or from a
 * Graph request. handleAction routes that result to the matching ShareCallback and puts mAction
 * back to None.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;

/*
 * Facebookの認証、投稿を扱うクラス
 */
public class ShareFacebook extends ShareSnsBase {

	// デバッグ用タグ
	public static String TAG = "ShareFacebook";

	/**
	 * Created in the constructor with mStatusCallback, so session state changes reach
	 * onSessionStateChange.
	 */
	private UiLifecycleHelper mUiHelper;
	private ShareCallback mLogoutCallback;
	private ShareCallback mRequestPermissionCallback;
	/**
	 * The operation whose result is awaited; only one is tracked at a time, and starting another
	 * overwrites it.
	 */
	private Action mAction;

	public ShareFacebook(Activity activity, Bundle savedInstanceState) {
		super(ShareUtils.ServiceType_Facebook, activity);
		// mStatusCallback is set by a field initializer, and field initializers run before the
		// constructor body, so it already holds its object here.
		mUiHelper = new UiLifecycleHelper(activity, mStatusCallback);
		mUiHelper.onCreate(savedInstanceState);
		mAction = Action.None;
	}

	/*
	 * 承認されているか
	 */
	@Override
	public boolean isAuthorize() {
		return Session.getActiveSession().isOpened();
	}

	/*
	 * ログイン
	 */
	@Override
	public void authorize() {
		Session session = Session.getActiveSession();
		if (session == null) {

			// セッションがnullの場合、ログイン不可
			Log.e(TAG, "active session is null, in login function.");
		} else {
			if (!session.isOpened()) {
				// A closed session is replaced by a newly built session that is made active, and
				// the open request goes to that new one.
				if (session.isClosed()) {
					session = new Session.Builder(mActivity).build();
					Session.setActiveSession(session);
				}
				Session.OpenRequest openRequest = new Session.OpenRequest(mActivity)
						.setCallback(mStatusCallback);
				session.openForRead(openRequest);
			} else {
				Session.openActiveSession(mActivity, true, mStatusCallback);
			}
			// Set after the open call, so the OPENED state or the activity result that follows is
			// reported as a Login result.
			mAction = Action.Login;
		}
	}

	/*
	 * 投稿
	 */
	@Override
	public void post() {
		// If publish_actions is already granted, the post goes out at once. Otherwise the
		// permission callback is replaced so that a granted permission continues into publish,
		// while a refused one ends without calling mPostCallback.
		if (hasPublishPermission()) {
			publish();
		} else {
			setRequestPermissionCallback(new ShareCallback() {

				@Override
				public void succeed() {
					publish();
				}

				@Override
				public void failed() {}
			});
			requestPublishPermission();
		}
	}

	/*
	 * ログアウト
	 */
	public void logout() {
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {

			// セッショントークンクローズ
			session.closeAndClearTokenInformation();
			// mLogoutCallback runs when the session reports its CLOSED state.
			mAction = Action.Logout;
		}
	}

	/*
	 * ログアウト完了コールバック設定
	 */
	public void setLogoutCallback(ShareCallback logoutCallback) {
		mLogoutCallback = logoutCallback;
	}

	/*
	 * 投稿権取得完了コールバック
	 */
	public void setRequestPermissionCallback(ShareCallback requestPermissionCallback) {
		mRequestPermissionCallback = requestPermissionCallback;
	}

	/*
	 * ライフサイクル
	 */
	public void onResume() {
		mUiHelper.onResume();
	}

	public void onSaveInstanceState(Bundle outState) {
		mUiHelper.onSaveInstanceState(outState);
	}

	public void onPause() {
		mUiHelper.onPause();
	}

	public void onDestroy() {
		mUiHelper.onDestroy();
	}

	/*
	 * アクティビティ結果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mUiHelper.onActivityResult(requestCode, resultCode, data);
		// Runs after the helper has handled the result; if the status callback already used up the
		// action, mAction is None and this only logs "other".
		handleAction(resultCode);
	}

	/*
	 * 投稿
	 */
	private void publish() {
		Session session = Session.getActiveSession();
		// With no open session, nothing is sent and no callback runs.
		if ((session != null) && session.isOpened()) {
			Request.Callback callback = new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					// A request error counts as RESULT_CANCELED, so mPostCallback.failed is
					// called.
					if (response.getError() == null) {
						handleAction(Activity.RESULT_OK);
					} else {
						handleAction(Activity.RESULT_CANCELED);
						Log.e(TAG, response.getError().getErrorMessage());
					}
				}
			};

			// 画像投稿・テキスト単体投稿でリクエストを変える
			Request request;
			if (mPostImage == null) {
				request = createMessageRequest(session, callback);
			} else {
				request = createPhotoRequest(session, callback);
			}
			// An image that cannot be decoded ends the post as a failure.
			if (request == null) {
				handleCallback(mPostCallback, false);
				return;
			}
			new RequestAsyncTask(request).execute();

			// 投稿アクセス
			mAction = Action.Post;
		}
	}

	/*
	 * テキスト単体投稿生成
	 */
	private Request createMessageRequest(Session session, Request.Callback callback) {
		Bundle postParams = new Bundle();
		if (mPostTitle != null) {
			postParams.putString("name", mPostTitle);
		}
		if (mPostLink != null) {
			postParams.putString("link", mPostLink);
		}
		if (mPostMessage != null) {
			postParams.putString("message", mPostMessage);
		}
		// Posts to the user's feed; each field is sent only when non-null, so an all-null post
		// sends an empty parameter set.
		return new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
	}

	/*
	 * 画像投稿生成
	 */
	private Request createPhotoRequest(Session session, Request.Callback callback) {
		Request request;
		// mPostImage is a file path; if it cannot be decoded this returns null, which publish
		// turns into a failed post.
		Bitmap photo = BitmapFactory.decodeFile(mPostImage);
		if (photo == null) {
			request = null;
		} else {
			request = Request.newUploadPhotoRequest(session, photo, callback);
			// The text fields are added to the upload request's own parameters, so the photo and
			// its text go in one request.
			Bundle postParams = request.getParameters();
			if (mPostTitle != null) {
				postParams.putString("name", mPostTitle);
			}
			if (mPostLink != null) {
				postParams.putString("link", mPostLink);
			}
			if (mPostMessage != null) {
				postParams.putString("message", mPostMessage);
			}
			request.setParameters(postParams);
		}
		return request;
	}

	private void handleAction(int resultCode) {
		// mAction is reset before any callback runs, so a callback that starts a new operation
		// keeps its value; for example, the permission callback calling publish leaves mAction as
		// Post.
		Action prevAction = mAction;
		mAction = Action.None;
		// Any result code other than RESULT_OK, including RESULT_CANCELED, reports failure.
		boolean succeed = (resultCode == Activity.RESULT_OK);
		String action = "none";
		switch (prevAction) {
		case Logout:
			action = "logout";
			handleCallback(mLogoutCallback, succeed);
			break;
		case Login:
			action = "login";
			handleCallback(mAuthorizeCallback, succeed);
			break;
		case RequestPermission:
			action = "request_permission";
			handleCallback(mRequestPermissionCallback, succeed);
			break;
		case Post:
			action = "post";
			handleCallback(mPostCallback, succeed);
			break;
		default:
			action = "other";
			break;
		}
		Log.d(TAG, "handleAction : action is " + action);
	}

	/*
	 * 投稿権があるか
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// True only when the active session's granted permissions include publish_actions.
		return (session != null) && session.getPermissions().contains("publish_actions");
	}

	/*
	 * 投稿権を要請する
	 */
	private void requestPublishPermission() {
		Session session = Session.getActiveSession();
		session.requestNewPublishPermissions(
				new Session.NewPermissionsRequest(mActivity, Arrays.asList("publish_actions")));
		// Marks the request so the OPENED_TOKEN_UPDATED state, or the activity result, is routed
		// to mRequestPermissionCallback.
		mAction = Action.RequestPermission;
	}

	/*
	 * セッション変更
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Cancel and authorization errors are only logged; mAction stays set, so the pending
		// callback waits for the next result. A post's result comes only from its request, and
		// CLOSED ends a logout. Other states are ignored.
		if (exception instanceof FacebookOperationCanceledException
				|| exception instanceof FacebookAuthorizationException) {
			Log.e(TAG, exception.getMessage());
		} else if ((state == SessionState.OPENED_TOKEN_UPDATED || state == SessionState.OPENED)
				&& mAction != Action.Post) {
			handleAction(Activity.RESULT_OK);
		} else if (state == SessionState.CLOSED && mAction == Action.Logout) {
			handleAction(Activity.RESULT_OK);
		}
	}

	private enum Action {
		None,
		Logout,
		Login,
		RequestPermission,
		Post;
	}

	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
}
