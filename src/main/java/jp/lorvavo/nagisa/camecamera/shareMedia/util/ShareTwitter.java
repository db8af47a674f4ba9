/*
 * Authorizes with Twitter through TwitterOAuthActivity and posts a status with twitter4j. The
 * authorization state is read from the default SharedPreferences under
 * TwitterOAuthActivity.PREFERENCE_KEY. isAuthorize checks it along with the stored token, and
 * onResume reports it to mAuthorizeCallback when the user comes back. Posting runs on an
 * AsyncTask, and its result reaches mPostCallback on the main thread.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/*
 * twitterの認証、投稿を扱うクラス
 */
public class ShareTwitter extends ShareSnsBase {

	// デバッグ用タグ
	public static String TAG = "ShareTwitter";

	private SharedPreferences mPreference;

	/**
	 * Passed to TwitterOAuthActivity; it stays null unless setCallbackUrl is called before
	 * authorize.
	 */
	private String mCallbackUrl;

	public ShareTwitter(Activity activity) {
		super(ShareUtils.ServiceType_Twitter, activity);
		mPreference = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/*
	 * 承認されているか
	 */
	@Override
	public boolean isAuthorize() {
		// Authorized needs a stored access token and a saved state of success or end.
		int preference_oauth_state = mPreference.getInt(TwitterOAuthActivity.PREFERENCE_KEY,
				TwitterOAuthActivity.STATE_OAUTH_NONE);
		return TwitterUtils.hasAccessToken(mActivity)
				&& (preference_oauth_state == TwitterOAuthActivity.STATE_OAUTH_SUCCESS
						|| preference_oauth_state == TwitterOAuthActivity.STATE_OAUTH_END);
	}

	/*
	 * 認証
	 */
	@Override
	public void authorize() {
		Intent intent = new Intent(mActivity, TwitterOAuthActivity.class);
		intent.putExtra(TwitterOAuthActivity.CALLBACK_URL_INTENT_KEY, mCallbackUrl);
		// Started without asking for a result; the outcome is picked up from preferences in
		// onResume.
		mActivity.startActivity(intent);
	}

	/*
	 * 投稿
	 */
	@Override
	public void post() {
		postImpl();
	}

	/*
	 * コールバックURL
	 */
	public String CallbackUrl() {
		return mCallbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		mCallbackUrl = callbackUrl;
	}

	/*
	 * ライフサイクル
	 */
	public void onResume() {
		int preference_oauth_state = mPreference.getInt(TwitterOAuthActivity.PREFERENCE_KEY,
				TwitterOAuthActivity.STATE_OAUTH_NONE);
		// Success calls succeed, fail calls failed, any other value including none does nothing.
		// With the success state kept, succeed fires on every resume.
		switch (preference_oauth_state) {
		case TwitterOAuthActivity.STATE_OAUTH_SUCCESS:
			if (mAuthorizeCallback != null) {
				mAuthorizeCallback.succeed();
			}
			break;
		case TwitterOAuthActivity.STATE_OAUTH_FAIL:
			if (mAuthorizeCallback != null) {
				mAuthorizeCallback.failed();
			}
			break;
		}
	}

	/*
	 * 実投稿処理
	 */
	private void postImpl() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// The link is appended after a space: message M with link L gives "M L", and with
				// no link the message is sent alone.
				String text = mPostMessage;
				if (mPostLink != null) {
					text = text + " ";
					text = text + mPostLink;
				}
				StatusUpdate status = new StatusUpdate(text);
				// The temporary copy of the image is deleted once the post has ended.
				File fileOutput = null;
				if (mPostImage != null) {
					try {

						// 一時ファイルとして、ストレージに保存
						fileOutput = File.createTempFile("temp", null, mActivity.getFilesDir());
						FileOutputStream out = new FileOutputStream(fileOutput);
						Bitmap bmp = BitmapFactory.decodeFile(mPostImage);
						// If the image cannot be decoded, the temp file gets no media and the
						// status goes out as text only; the file is still deleted after the post.
						if (bmp != null) {
							bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
							status.setMedia(fileOutput);
						}
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						// An I/O failure while copying the image ends the post as failed before
						// anything is sent.
						return false;
					}
				}

				// 投稿
				String consumerKey;
				String consumerSecret;
				try {
					ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
					Bundle bundle = ai.metaData;
					// The keys come from this package's manifest meta-data.
					consumerKey = bundle.getString("twitter_consumer_key");
					consumerSecret = bundle.getString("twitter_consumer_secret");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				Twitter twitter = TwitterUtils.getTwitterInstance(mActivity, consumerKey, consumerSecret);
				try {
					twitter.updateStatus(status);
				} catch (TwitterException e) {
					e.printStackTrace();
					return false;
				} finally {
					// Runs whether updateStatus succeeds or throws.
					if (fileOutput != null) fileOutput.delete();
				}
				return true;
			}

			// Runs on the main thread with doInBackground's result, which is false after any of
			// the caught failures.
			protected void onPostExecute(Boolean result) {
				if (mPostCallback != null) {
					if (result) {
						mPostCallback.succeed();
					} else {
						mPostCallback.failed();
					}
				}
			}
		};
		task.execute();
	}
}
