package jp.lorvavo.nagisa.camecamera.common.search;

/**
 * 画像検索(Google)からの応答データを保持する
 *
 */
public class ResponseData {
	/**
	 * 画像のタイトル
	 */
	private String mTitle = "";

	/**
	 * 画像の横サイズ
	 */
	private int mWidth = 0;

	/**
	 * 画像の縦サイズ
	 */
	private int mHeight = 0;

	/**
	 * 画像のURL
	 */
	private String mUrl = "";

	/**
	 * サムネイル画像の横サイズ
	 */
	private int mThumbWidth = 0;

	/**
	 * サムネイル画像の縦サイズ
	 */
	private int mThumbHeight = 0;

	/**
	 * サムネイル画像のURL
	 */
	private String mThumbUrl = "";

	/**
	 * デフォルトコンストラクタ
	 */
	public ResponseData() {
		
	}

	/**
	 * @param title 画像のタイトル
	 * @param width 画像の横サイズ
	 * @param height 画像の縦サイズ
	 * @param url 画像のURL
	 * @param thumbWidth サムネイル画像の横サイズ
	 * @param thumbHeight サムネイル画像の縦サイズ
	 * @param thumbUrl サムネイル画像のURL
	 */
	public ResponseData(String title, int width, int height, String url,
			int thumbWidth, int thumbHeight, String thumbUrl) {
		// Arguments are stored as given, with no null check, so a null title or URL replaces the
		// empty-string default.
		mTitle = title;
		mWidth = width;
		mHeight = height;
		mUrl = url;
		mThumbWidth = thumbWidth;
		mThumbHeight = thumbHeight;
		mThumbUrl = thumbUrl;
	}

	/**
	 * @return 画像のタイトルを取得する
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @return 画像の横サイズを取得する
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * @return 画像の縦サイズを取得する
	 */
	public int getHeight() {
		return mHeight;
	}

	/**
	 * @return 画像のURLを取得する
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * @return サムネイル画像の横サイズを取得する
	 */
	public int getThumbWidth() {
		return mThumbWidth;
	}

	/**
	 * @return サムネイル画像の縦サイズを取得する
	 */
	public int getThumbHeight() {
		return mThumbHeight;
	}

	/**
	 * @return サムネイル画像のURLを取得する
	 */
	public String getThumbUrl() {
		return mThumbUrl;
	}

	/**
	 * @param title 画像のタイトルを設定する
	 */
	public void setTitle(String title) {
		// Setters also store null as given; only an untouched field keeps its "" or 0 default.
		mTitle = title;
	}

	/**
	 * @param width 画像の横サイズを設定する
	 */
	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * @param height 画像の縦サイズを設定する
	 */
	public void setHeight(int height) {
		mHeight = height;
	}

	/**
	 * @param url 画像のURLを設定する
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * @param thumbWidth サムネイル画像の横サイズを設定する
	 */
	public void setThumbWidth(int thumbWidth) {
		mThumbWidth = thumbWidth;
	}

	/**
	 * @param thumbHeight サムネイル画像の縦サイズを設定する
	 */
	public void setThumbHeight(int thumbHeight) {
		mThumbHeight = thumbHeight;
	}

	/**
	 * @param thumbUrl サムネイル画像のURLを設定する
	 */
	public void setThumbUrl(String thumbUrl) {
		mThumbUrl = thumbUrl;
	}
}
