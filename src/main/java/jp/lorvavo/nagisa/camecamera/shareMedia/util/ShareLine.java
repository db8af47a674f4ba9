package jp.lorvavo.nagisa.camecamera.shareMedia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

import jp.lorvavo.nagisa.camecamera.utils.ActivityUtils;

/*
 * LINEのシェアを扱うクラス
 */
public class ShareLine extends ShareSnsBase {

	private static final int REQUEST_CODE = 59356;

	public ShareLine(Activity activity) {
		super(ShareUtils.ServiceType_Line, activity);
	}

	/*
	 * 承認されているか ※LINEの場合は常に真を返す
	 */
	@Override
	public boolean isAuthorize() {
		return true;
	}

	/*
	 * ログイン ※LINEの場合は処理をとばして常に成功
	 */
	@Override
	public void authorize() {
		if (mAuthorizeCallback != null) {
			mAuthorizeCallback.succeed();
		}
	}

	/*
	 * 投稿
	 */
	@Override
	public void post() {
		// If LINE is not installed, nothing starts and no callback runs.
		if (ActivityUtils.checkApplicationInstalled(mActivity, "jp.naver.line.android")) {
			try {

				// LINEを起動
				Intent intent = Intent.parseUri("line://msg/text/" + Uri.encode(mPostMessage), Intent.URI_INTENT_SCHEME);
				// mPostMessage is percent-encoded (UTF-8) into the URI.
				intent.setAction(Intent.ACTION_VIEW);
				mActivity.startActivityForResult(intent, REQUEST_CODE);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * アクティビティ結果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity must forward its result here; only RESULT_OK for REQUEST_CODE calls
		// succeed, and failed is never called.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			if (mPostCallback != null) {
				mPostCallback.succeed();
			}
		}
	}
}
