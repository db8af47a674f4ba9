/*
 * Holds the state every SNS sharer shares: the service type, host activity, post fields and the
 * authorize and post callbacks. Callers set the fields and callbacks, then call authorize or post.
 * Subclasses read the fields and report results through the callbacks.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia.util;

import android.app.Activity;

public abstract class ShareSnsBase {

	private int mServiceType;
	protected Activity mActivity;
	protected String mPostTitle;
	protected String mPostMessage;
	protected String mPostLink;
	protected String mPostImage;
	protected ShareCallback mAuthorizeCallback;
	protected ShareCallback mPostCallback;

	public ShareSnsBase(int serviceType, Activity activity) {
		mServiceType = serviceType;
		mActivity = activity;
		// Title, message, link and both callbacks start as null.
		clearPostInfo();
	}

	/******** public function ********/

	/*
	 * 承認されているか
	 */
	public abstract boolean isAuthorize();

	/*
	 * 認証
	 */
	public abstract void authorize();

	/*
	 * 投稿
	 */
	public abstract void post();

	/*
	 * SNS種別(ShareUtilsクラス参照)を取得
	 */
	public int getServiceType() {
		// One of ShareUtils' ServiceType_ flags, fixed by the subclass constructor.
		return mServiceType;
	}

	/*
	 * 以下、下記情報を設定。（情報を投稿するのに使用）
	 * タイトル、本文、ハイパーリンク、画像
	 */
	public String getPostTitle() {
		return mPostTitle;
	}

	public void setPostTitle(String postTitle) {
		mPostTitle = postTitle;
	}

	public String getPostMessage() {
		return mPostMessage;
	}

	public void setPostMessage(String postMessage) {
		mPostMessage = postMessage;
	}

	public String getPostLink() {
		return mPostLink;
	}

	public void setPostLink(String postLink) {
		mPostLink = postLink;
	}

	public String getPostImage() {
		return mPostImage;
	}

	public void setPostImage(String postImage) {
		mPostImage = postImage;
	}

	/*
	 * 承認完了コールバック
	 */
	public void setAuthorizeCallback(ShareCallback authorizeCallback) {
		mAuthorizeCallback = authorizeCallback;
	}

	/*
	 * 投稿完了コールバック
	 */
	public void setPostCallback(ShareCallback postCallback) {
		mPostCallback = postCallback;
	}

	/*****************/

	protected void clearPostInfo() {
		mPostTitle = null;
		mPostMessage = null;
		mPostLink = null;
		mAuthorizeCallback = null;
		mPostCallback = null;
	}

	/*
	 * 設定されているコールバック関数処理
	 */
	protected void handleCallback(ShareCallback callback, boolean succeed) {
		// A null callback is skipped, so reporting a result never needs one to be set.
		if (callback != null) {
			if (succeed) {
				callback.succeed();
			} else {
				callback.failed();
			}
		}
	}
}
