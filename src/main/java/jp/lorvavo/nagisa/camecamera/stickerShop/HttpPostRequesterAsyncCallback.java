/*
 * Receives the result of HttpPostRequesterAsync: the response body on success, or a bare failure.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

public interface HttpPostRequesterAsyncCallback {
	public void succeed(String object);
	public void failed();
}
