package jp.lorvavo.nagisa.camecamera.shareMedia.util;

/*
 * 共有ダイアログ用コールバック
 */
public interface SelectServiceTypeCallback {

	// 共有するSNS種別を選択
	void select(int serviceType);
}
