package jp.lorvavo.nagisa.camecamera.shareMedia.util;

/*
 * 投稿ダイアログ用コールバック
 */
public interface PostCallback {

	// 投稿
	void post(String postMessage);

	// キャンセル
	void cancel();
}
