/*
 * Declares a result callback with separate success and error methods.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia.util;

/*
 * シェア結果コールバック
 */
public interface ShareResponseCallback {

	public void onSuccess();
	public void onError();

}
