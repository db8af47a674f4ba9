package jp.lorvavo.nagisa.camecamera.common.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.common.HttpRequestAsync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画像検索を行うクラス
 * <p> Google Ajax Search API を使用します</p>
 *
 */
public class SearchImageAsync {
	public static final String TAG = "GoogleImageSearchAsync";

	// セーフモード設定
	public static final String SAFEMODE_OFF 		= "off";
	public static final String SAFEMODE_MODERATE 	= "moderate";
	public static final String SAFEMODE_ACTIVE 		= "active";

	// 画像サイズリスト
	public static final String IMAGESIZE_SMALL = "icon";
	public static final String IMAGESIZE_MEDIUM = "small|medium|large|xlarge";
	public static final String IMAGESIZE_LARGE = "xxlarge";
	public static final String IMAGESIZE_HUGE = "huge";

	// ファイルタイプ
	public static final String FILETYPE_JPG = "jpg";
	public static final String FILETYPE_GIF = "gif";
	public static final String FILETYPE_PNG = "png";
	public static final String FILETYPE_BMP = "bmp";

	// 画像タイプ
	public static final String IMAGETYPE_FACE 		= "face";
	public static final String IMAGETYPE_PHOTO 		= "photo";
	public static final String IMAGETYPE_CLIPART 	= "clipart";
	public static final String IMAGETYPE_LINEART 	= "lineart";
	public static final String IMAGETYPE_NEWS 		= "news";

	/**
	 * 非同期リクエストへのコールバック用
	 */
	public interface Callback {
		void completed(ArrayList<ResponseData> responseDatas);
	}

	/**
	 * セーフモード設定
	 */
	private String mSafeMode = SAFEMODE_MODERATE;
	/**
	 * 取得する画像の数
	 */
	private int mResultSize = 8;
	/**
	 * 取得するページ（スコープ）
	 */
	private int mPage = -1;

	/**
	 * 画像サイズ
	 */
	private String mImageSize = null;
	/**
	 * ファイルタイプ
	 */
	private String mFileType = null;
	/**
	 * 画像タイプ
	 */
	private String mImageType = null;

	/**
	 * Json形式の応答から整形された構造体配列
	 */
	private ArrayList<ResponseData> mResponseDatas = null;
	
	private SearchImageAsync.Callback mCallback = null;

	/**
	 * 画像検索を行う
	 * @param key 検索キーワード
	 * @param callback 非同期リクエストへのコールバック
	 **/
	public void executeAsync(String key, final SearchImageAsync.Callback callback) {
		// コールバック関数の設定
		setCallback(callback);

		// 実行
		executeAsync(key);
	}

	/**
	 * 非同期リクエストを実行する.
	 * @param key 検索キーワード
	 **/
	public void executeAsync(String key) {
		// UTF-8 must be supported by every Java platform, so the catch below is not expected to
		// run; if it did, no request would be sent and the callback would never be called.
		String request = null;
		// The start offset is page times result size and is zero-based: page 1 with 8 results
		// gives start=8, which is the ninth to sixteenth hits. A negative page leaves start out.
		try {
			// URLコーディング
			key = URLEncoder.encode(key, "UTF-8");

			// リクエスト文の生成
			request = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=" + key
					+  (mPage < 0 ? "" :  "&start=" + (mPage * mResultSize)) 						// スコープ
					+ "&rsz=" + mResultSize 														// 返す件数
					+ "&safe=" + URLEncoder.encode(mSafeMode, "UTF-8");								// セーフモード
			// Each optional filter is appended only when it is set, and null leaves the parameter
			// out. The '|' in IMAGESIZE_MEDIUM is percent-encoded like any other character.
			if(mImageSize != null) {
				request += "&imgsz=" + URLEncoder.encode(mImageSize, "UTF-8");						// 画像サイズ
			}
			if(mImageType != null) {
				request += "&imgtype=" + URLEncoder.encode(mImageType, "UTF-8");					// 画像タイプ
			}
			if(mFileType != null) {
				request += "&as_filetype=" + URLEncoder.encode(mFileType, "UTF-8");					// ファイル形式
			}

			// Http要求を実行
			HttpRequestAsync httpRequest = new HttpRequestAsync(HttpRequestAsync.RequestType.Get, request);
			// The parsed list is stored before the callback runs, so getResponseDatas() called
			// inside the callback returns the same list.
			httpRequest.executeAsync(new HttpRequestAsync.Callback() {
				@Override
				public void executed(String response) {
					// 応答文を構造体へ整形する
					mResponseDatas = perseJsonToStruct(response);

					// コールバック呼び出し
					if(mCallback != null) {
						// mCallback is read when the response arrives, so a callback set after
						// executeAsync is still used.
						mCallback.completed(mResponseDatas);
					}
				}});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 応答データの配列を返す
	 * @return 応答データ
	 */
	public ArrayList<ResponseData> getResponseDatas() {
		// Null until the first response has been parsed, and again after release().
		return mResponseDatas;
	}

	/**
	 * 指定した添え字の要素を取得する
	 * @param index 取得するデータの添え字
	 * @return 指定した添え字の応答データ
	 */
	public ResponseData getResponseData(int index) {
		// Throws if no result has arrived yet, after release(), or when the index is outside the
		// list.
		return mResponseDatas.get(index);
	}

	/**
	 * mResponseDatasを切り離す
     * 大きいデータの場合はこの命令でgcさせることで解放
     */
	public void release() {
		mResponseDatas = null;
	}

	/**
	 * 取得する画像の数を設定する.
	 * 初期状態は8
	 * @param resultSize 画像の数
	 */
	public void SetResultSize(int resultSize) {
		// This also moves the start offset when a page is set, because the offset is page × size.
		mResultSize = resultSize;
	}

	/**
	 * 取得するページを設定する。ただしmResultSizeと連動しているので注意
	 * 例）mResultSizeが８の場合、mPageを１に設定すると検索キーワードの「９件目～１６件目」までを取得する
	 * 初期状態は-1（指定しない）
	 * @param page 取得するページ番号
	 */
	public void setPage(int page) {
		mPage = page;
	}

	/**
	 * 取得対象とする画像サイズを設定する。<br/>
	 * <p>
	 * ※パラメーター内に|が含まれているので用途に合わせて使い分けること
	 * </p>
	 * <li>SearchImageAsync.IMAGESIZE_SMALL（icon）
	 * <li>SearchImageAsync.IMAGESIZE_MEDIUM（small|medium|large|xlarge）
	 * <li>SearchImageAsync.IMAGESIZE_LARGE（xxlarge）
	 * <li>SearchImageAsync.IMAGESIZE_HUGE（huge）<br/>
	 *
	 * @param imageSize 画像サイズ<br/>
	 */
	public void setImageSize(String imageSize) {
		mImageSize = imageSize;
	}

	/**
	 * 取得対象とするファイルタイプを設定する。<br/>
	 * <li>SearchImageAsync.FILETYPE_JPG（jpg）<br/>
	 * <li>SearchImageAsync.FILETYPE_GIF（gif）<br/>
	 * <li>SearchImageAsync.FILETYPE_PNG（png）<br/>
	 * <li>SearchImageAsync.FILETYPE_BMP（bmp）
	 *
	 * @param fileType ファイルタイプ<br/>
	 */
	public void setFileType(String fileType) {
		mFileType = fileType;
	}

	/**
	 * 取得対象とする画像タイプを設定する。<br/>
	 * <li>SearchImageAsync.IMAGETYPE_FACE（人の顔）
	 * <li>SearchImageAsync.IMAGETYPE_PHOTO（写真）
	 * <li>SearchImageAsync.IMAGETYPE_CLIPART（クリップアート）
	 * <li>SearchImageAsync.IMAGETYPE_LINEART（線画）
	 * <li>SearchImageAsync.IMAGETYPE_NEWS（ニュース）<br/>
	 * @param imageType 画像タイプ<br/>
	 */
	public void setImageType(String imageType) {
		mImageType = imageType;
	}

	/**
	 * Google Ajax Search セーフモードを設定する<br/>
	 * 基本的にご自由にどうぞ
	 * <li>SearchImageAsync.SAFEMODE_OFF（検索結果に表示する画像をフィルタリングしません）
	 * <li>SearchImageAsync.SAFEMODE_MODERATE（検索結果に表示する画像をフィルタリングしますが、アダルトコンテンツを上位にすることがあります）
	 * <li>SearchImageAsync.SAFEMODE_ACTIVE（適切ではないと思われる画像をフィルタリングします）
	 * @param value セーフモード
	 */
	public void setSafeMode(String value) {
		mSafeMode = value;
	}

	/**
	 * 非同期リクエスト時のコールバックを設定する
	 * @param callback 非同期リクエストへのコールバック
	 */
	public void setCallback(SearchImageAsync.Callback callback) {
		mCallback = callback;
	}

	/**
	 * @param response リクエスト応答文
	 * @return 検索結果のデータ群
	 */
	private static ArrayList<ResponseData> perseJsonToStruct(String response) {
		ArrayList<ResponseData> datas = new ArrayList<ResponseData>();

		// The result is never null. No response (null) gives none. On any JSONException, such as
		// malformed text, a missing responseData or results, or a missing field, parsing stops and
		// the items read so far are returned, possibly none.
		if(response == null) { return datas; }
		try{
			JSONObject requestJson = new JSONObject(response);
			JSONObject responseData = requestJson.getJSONObject("responseData");	// リクエスト全体のレスポンス
			JSONArray requestArray = responseData.getJSONArray("results");			// 各画像に対するjsonリクエスト配列を取得

			for(int i = 0; i < requestArray.length(); i++) {
				// 各ひとつの画像のJsonオブジェクトを取得
				JSONObject imageData = requestArray.getJSONObject(i);
				// 構造体にデータを詰める
				ResponseData resData = new ResponseData();
				resData.setTitle(imageData.getString("title"));
				resData.setWidth(imageData.getInt("width"));
				resData.setHeight(imageData.getInt("height"));
				// The unescapedUrl field is what is stored as the image URL.
				resData.setUrl(imageData.getString("unescapedUrl"));
				resData.setThumbWidth(imageData.getInt("tbWidth"));
				resData.setThumbHeight(imageData.getInt("tbHeight"));
				resData.setThumbUrl(imageData.getString("tbUrl"));
				// 配列へ
				datas.add(resData);
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}

		return datas;
	}

}
