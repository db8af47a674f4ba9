package jp.lorvavo.nagisa.camecamera.shareMedia.util;

/*
 * 共有完了コールバック
 */
public interface ShareCallback {

	// 処理成功時
	void succeed();

	// 処理失敗時
	void failed();
}
