/*
 * Runs Twitter OAuth sign-in as an activity whose progress is saved as an int state in the default
 * shared preferences. onCreate reads that state and either finishes at once or reads the consumer
 * key and secret from manifest meta-data, builds a Twitter instance and calls startAuthorize.
 * startAuthorize fetches a request token off the main thread and opens its authorization URL in a
 * viewer. The redirect to the callback URL arrives in onNewIntent, which trades the verifier for
 * an access token and ends in successOAuth or failOAuth. mTwitter and mRequestToken are shared
 * fields, so onNewIntent only works on the same instance that ran startAuthorize.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.lorvavo.nagisa.camecamera.utils.ActivityUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * TwitterOAuth認証用のActivity
 */
public class TwitterOAuthActivity extends Activity {
/// Fields
	public static final String TAG = "TwitterOAuthActivity";
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	/**
	 * Read from the launching intent; it is both the callback sent with the request-token call and
	 * the prefix that onNewIntent requires of incoming data.
	 */
	private String mCallbackURL;
	
	public static final String PREFERENCE_KEY = "preference_key_oauth";
	public static final String CALLBACK_URL_INTENT_KEY = "callback_url_intent_key";
	
	/**
	 * Saved states run START, then PROCESS, then SUCCESS or FAIL; a later onCreate turns SUCCESS
	 * into END, and FAIL restarts from START.
	 */
	public static final int STATE_OAUTH_NONE = 0;
	public static final int STATE_OAUTH_START = 1;
	public static final int STATE_OAUTH_PROCESS = 2;
	public static final int STATE_OAUTH_SUCCESS = 3;
	public static final int STATE_OAUTH_FAIL = 4;
	public static final int STATE_OAUTH_END = 5;
	
	private SharedPreferences mPreference;
	
/// Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mCallbackURL = this.getIntent().
        		getStringExtra(CALLBACK_URL_INTENT_KEY);
          
        // SharedPreferenceのインスタンス取得と状態の確認
        mPreference = PreferenceManager.getDefaultSharedPreferences(this);
        int state = mPreference.getInt(PREFERENCE_KEY, STATE_OAUTH_NONE);
        // A stored access token with no recorded success is treated as END, so the activity closes
        // instead of authorizing again.
        if (TwitterUtils.hasAccessToken(this) && (state != STATE_OAUTH_SUCCESS && state != STATE_OAUTH_END)) {
        	state = STATE_OAUTH_END;
        }
        // NONE, START, PROCESS and FAIL reset to START and fall into default; unknown values also
        // reach default. SUCCESS is promoted to END, and both finish.
        switch (state) {
		case STATE_OAUTH_NONE:
		case STATE_OAUTH_START:
		case STATE_OAUTH_PROCESS:
		case STATE_OAUTH_FAIL:
			mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_START).commit();
			// fall through
		default: {
			// OAuth認証開始
			String consumer_key;
			String consumer_secret;
			try {
				PackageManager pm = getPackageManager(); 
				ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				// If the package lookup fails, the break leaves the activity open with no
				// authorization started.
				consumer_key = info.metaData.getString("twitter_consumer_key");
				consumer_secret = info.metaData.getString("twitter_consumer_secret");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				break;
			}
			mTwitter = TwitterUtils.getTwitterInstance(this, consumer_key, consumer_secret);
			startAuthorize();
			break;
		}
		case STATE_OAUTH_SUCCESS:
			mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_END).commit();
			// fall through
		case STATE_OAUTH_END:
			this.finish();
			break;
        }
    }
 
    /**
     * OAuth認証するメソッド。
     * 事前にTwitterオブジェクトの初期化を済ませておく必要がある。
     */
    private void startAuthorize() {
        // A TwitterException yields a null URL, and onPostExecute then opens nothing.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = null;
                try {
                    mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
                    url = mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return url;
            }
 
            @Override
            protected void onPostExecute(String url) {
            	if (url != null) {
                    // ユーザーをログインさせるためにURLをインテント発行
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		TwitterOAuthActivity.this.startActivity(intent);
                }
            }
        };
        // PROCESS is saved right after the task is queued, before the request token has arrived.
        task.execute();
        // SharedPreferenceの内容を更新
        mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_PROCESS).commit();
    }
 
    /**
     * Intents without data, or whose data does not begin with the callback URL, are ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // 認証が完了すると、OAuth Callback URLにリダイレクトする
        // そのCallbackを受けるための処理
        // 以下のメソッド内からインテント取得・処理が可能
        if (intent == null
                || intent.getData() == null
                || !intent.getData().toString().startsWith(mCallbackURL)) {
            return;
        }
        // The verifier is read on the main thread and handed to the task as its only parameter.
        String verifier = intent.getData().getQueryParameter("oauth_verifier");
 
        AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(String... params) {
                AccessToken accessToken = null;
                try {
                    String verifier = params[0];
                    // Uses the request token that startAuthorize saved; the exchange runs off the
                    // main thread.
                    accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return accessToken;
            }
 
            @Override
            protected void onPostExecute(AccessToken accessToken) {
            	// Null means the exchange threw, so it goes to the failure path.
            	if (accessToken != null) {
            		ActivityUtils.showToast(TwitterOAuthActivity.this, "認証に成功しました");
            		Log.d(TAG, "OAuth Success");
            		// 認証に成功
            		// アクセストークンを保存する
                	TwitterOAuthActivity.this.successOAuth(accessToken);
                } else {
                	ActivityUtils.showToast(TwitterOAuthActivity.this, "認証に失敗しました");
                	TwitterOAuthActivity.this.failOAuth();
                	Log.d(TAG, "OAuth Fail");
                }
            }
        };
        task.execute(verifier);
    }
 
    /**
     * 認証成功時にアクセストークンを保存する
     * @param accessToken
     */
    private void successOAuth(AccessToken accessToken) {
        // After the token is stored, the saved state becomes SUCCESS, and a later onCreate turns
        // it into END.
        TwitterUtils.storeAccessToken(this, accessToken);
        mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_SUCCESS).commit();
        finish();
    }
 
    private void failOAuth() {
    	// FAIL makes the next onCreate start authorization from the beginning.
    	mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_FAIL).commit();
        finish();
    }
}
