/*
 * Builds a Twitter client from the given consumer key and secret and, when one was saved, adds the
 * user's access token. The token is kept as two strings in a private SharedPreferences file. It
 * counts as saved only when both the token and the secret are present.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia.util;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitterのインスタンス生成とアクセストークンの保存
 */
public class TwitterUtils {
    private static final String PREFERENCE_NAME = "twitter_access_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_SECRET = "token_secret";

    private TwitterUtils() {}

    /**
     * 保存済みのアクセストークンがあれば設定したTwitterを返す
     */
    public static Twitter getTwitterInstance(Context context, String consumerKey, String consumerSecret) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        if (hasAccessToken(context)) {
            twitter.setOAuthAccessToken(loadAccessToken(context));
        }
        return twitter;
    }

    public static void storeAccessToken(Context context, AccessToken accessToken) {
        // commit writes synchronously, so hasAccessToken sees the token as soon as this method
        // returns.
        getPreferences(context).edit()
                .putString(KEY_TOKEN, accessToken.getToken())
                .putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
                .commit();
    }

    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }

    private static AccessToken loadAccessToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String token = preferences.getString(KEY_TOKEN, null);
        String tokenSecret = preferences.getString(KEY_TOKEN_SECRET, null);
        // Either string on its own gives null, so a half-stored pair counts as no token.
        if (token == null || tokenSecret == null) {
            return null;
        }
        return new AccessToken(token, tokenSecret);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
