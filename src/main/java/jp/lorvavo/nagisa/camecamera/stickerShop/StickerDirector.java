package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ステッカーショップで読み込んだステッカーデータを管理するクラス<br/>
 * ステッカーデータを JSON で外部サーバーから取得して 1 つの文字列にまとめて保存する
 */
public class StickerDirector{
	private static final String TAG = "StickerDirector";
	private static final String PREFERENCE_KEY = "AllStickerData";
	private static final String PREFERENCE_STICKERDATA = "StickerData";

	// singleton to manager class
	private static StickerDirector manager;

	private Context mContext;
	// ステッカーデータ保持用
	private SharedPreferences mPreference;
	// ステッカー購入情報保持用
	private PurchaseInfoManager mPurchaseInfo;

	// ステッカーデータ読み込み済みかどうか
	private boolean mIsLoadedStickerData = false;
	// ステッカーデータ取得用のリクエストキュー
	private RequestQueue mRequestQueue;
	public boolean IsLoadedStickerData() {return mIsLoadedStickerData;}

	public interface Callback{
		public void succeed();
		public void failed(String errorMsg);
	} // inner interface Callback

	/**
	 * ステッカーデータを json で取得、保存する<br/>
	 * @param url ステッカーデータの URL
	 * @param callback コールバック
	 */
	public void requestStickerDataAsync(String url, Callback callback){
		// One RequestQueue serves every call. The same listener handles both the response and the
		// error, and Volley delivers either one on the main thread.
		if(mRequestQueue == null){ mRequestQueue = Volley.newRequestQueue(mContext); }
		JsonListener listener = new JsonListener(callback);
		JsonObjectRequest jsonRequest =
				new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, listener);
		mRequestQueue.add(jsonRequest);
		Log.d(TAG, "repuest volley queue start.");
	} // requestStickerDataAsync( String, Callback )


	/**
	 * 指定したステッカーの Slug 名と ID を購入済みとする<br/>
	 * @param slug 購入したステッカーの Slug 名
	 * @param item 購入したステッカーの ID
	 */
	public void purchase(String slug, int item){
		mPurchaseInfo.putPurchaseSticker(slug, item);
	} // purchase( String, int )


	/**
	 * ステッカーショップ内での全ステッカー情報を ArrayList で取得<br/>
	 * ステッカーデータが見つからないときは ArrayList で要素 0 を返す
	 * @return ステッカーデータ ArrayList 配列
	 */
	public ArrayList<StickerData> getStickerDatas(){
		String[] s = getStickerDatasStringArray();
		ArrayList<StickerData> stickerList = new ArrayList<StickerData>();

		if(s != null){
			for(String data : s){
				StickerData stickerData = stringToStickerData(data);
				stickerList.add(stickerData);
			}
		}

		return stickerList;
	} // getStickerDatas()


	/**
	 * ステッカーショップ内での全ステッカー情報の総数を取得<br/>
	 * @return ステッカーの総数
	 */
	public int getStickerDatasSize(){
		String[] s = getStickerDatasStringArray();
		return (s != null) ? s.length : 0;
	} // int getStickerDatasSize()


	/**
	 * ステッカーショップ内に保存されているステッカーデータを取得<br/>
	 * ステッカーデータが見つからないときは null を返す
	 * @param index ステッカーデータのインデックス
	 * @return ステッカーデータ
	 */
	public StickerData getStickerData(int index){
		String s = getStickerDataString(index);
		return (s != null) ? stringToStickerData(s) : null;
	}


	/**
	 * ステッカーショップ内にある指定したステッカー ID と同じ情報を返す<br/>
	 * ステッカーが見つからないときは null を返す
	 * @param id ステッカーのID
	 * @return ステッカーデータ
	 */
	public StickerData getStickerDataById(int id){
		String[] s = getStickerDatasStringArray();

		if(s != null){
			for(String data : s){
				StickerData stickerData = stringToStickerData(data);
				// Every record is parsed in full before its ID is compared, and the first match is
				// returned.
				if(id == stickerData.id){ return stickerData; }
			}
		}

		return null;
	} // getStickerDataById( int )


	/**
	 * ステッカーショップ内にある指定したステッカーのスラッグ名と同じ情報を返す<br/>
	 * ステッカーが見つからないときは null を返す
	 * @param slug ステッカーのスラッグ名
	 * @return ステッカーデータ
	 */
	public StickerData getStickerDataBySlug(String slug){
		String[] s = getStickerDatasStringArray();

		if(s != null){
			for(String data : s){
				StickerData stickerData = stringToStickerData(data);
				// slug must not be null. The first stored record with an equal slug wins.
				if(slug.equals(stickerData.slug)){ return stickerData; }
			}
		}

		return null;
	} // getStickerDataBySlug( String )


	/**
	 * ステッカーショップ内にある指定したステッカーの名前と同じ情報を返す<br/>
	 * ステッカーが見つからないときは null を返す
	 * @param name ステッカーの名前
	 * @return ステッカーデータ
	 */
	public StickerData getStickerDataByName(String name){
		String[] s = getStickerDatasStringArray();

		if(s != null){
			for(String data : s){
				StickerData stickerData = stringToStickerData(data);
				// name must not be null. The first stored record with an equal name wins.
				if(name.equals(stickerData.name)){ return stickerData; }
			}
		}

		return null;
	} // getStickerDataByName( String )


	/**
	 * 読み込んでいるステッカーデータの中から、購入済みのステッカー情報を ArrayList で取得<br/>
	 * ステッカーデータが見つからないときは ArrayList で要素 0 を返す
	 * @return ステッカーデータ ArrayList
	 */
	public ArrayList<StickerData> getPurchaseStickerDatas(){
		String[] s = getStickerDatasStringArray();
		ArrayList<StickerData> stickerList = new ArrayList<StickerData>();

		if(s != null){
			for(String data : s){
				int id = stringToStickerDataId(data);
				// Each stored record is checked against every purchase ID, so the cost grows with
				// stickers times purchases. The stored string is also re-read and re-parsed on
				// every call.
				for(int i = 0; i < mPurchaseInfo.getPurchaseInfoLength(); ++i){
					if(id == mPurchaseInfo.getPurchaseId(i)){
						StickerData stickerData = stringToStickerData(data);
						stickerList.add(stickerData);
						break;
					}
				}
			} // for
		}

		return stickerList;
	} // getPurchaseStickerDatas()


	public int getPurchaseStickerDatasSize(){
		String[] s = getStickerDatasStringArray();
		int size = 0;

		if(s != null){
			for(String data : s){
				int id = stringToStickerDataId(data);
				for(int i = 0; i < mPurchaseInfo.getPurchaseInfoLength(); ++i){
					if(id == mPurchaseInfo.getPurchaseId(i)){
						++size;
						break;
					}
				}
			} // for
		}

		return size;
	} // int getPurchaseStickerDatasSize()


	/**
	 * 読み込んでいるステッカーデータの中から、指定した購入済みステッカーの情報を取得<br/>
	 * ステッカーデータが見つからないときは null を返す
	 * @param index ステッカーデータのインデックス
	 * @return ステッカーデータ
	 */
	public StickerData getPurchaseStickerData(int index){
		String[] s = getStickerDatasStringArray();
		StickerData stickerData = null;
		int count = 0;

		if(s != null){
			for(String data : s){
				// The index counts only purchased stickers, in stored order. The break ensures a
				// duplicate purchase ID is counted once. With stored IDs 5, 7, 9 and purchases 9,
				// 5, index 0 gives 5, index 1 gives 9, and index 2 gives null.
				int id = stringToStickerDataId(data);
				for(int i = 0; i < mPurchaseInfo.getPurchaseInfoLength(); ++i){
					if(id == mPurchaseInfo.getPurchaseId(i)){
						if(count == index){
							stickerData = stringToStickerData(data);
							return stickerData;
						}
						++count;
						break;
					}
				}
			} // for
		}

		// なにも見つからなかったとき
		return stickerData;
	} // getPurchaseStickerData( int )


	/**
	 * 読み込んでいるステッカーデータの中から、未購入のステッカー情報を ArrayList で取得<br/>
	 * ステッカーデータが見つからないときは ArrayList で要素 0 を返す<br/>
	 * 未購入ステッカー情報が無いときも ArrayList で要素 0 を返す
	 * @return ステッカーデータ ArrayList 配列
	 */
	public ArrayList<StickerData> getNotPurchaseStickerDatas(){
		int length = mPurchaseInfo.getPurchaseInfoLength();
		ArrayList<StickerData> notPurchaseDatas;

		// With no purchase records every sticker is unpurchased, so the stored list is returned
		// without matching IDs.
		if(length == 0){
			// 購入情報が無いときは全てのステッカーデータを返す
			notPurchaseDatas = getStickerDatas();
		} else {
			String[] s = getStickerDatasStringArray();
			notPurchaseDatas = new ArrayList<StickerData>();
			boolean purchaseFlag;

			if(s != null){
				for(String data : s){
					purchaseFlag = false;
					int id = stringToStickerDataId(data);
					for(int i = 0; i < length; ++i){
						if(id == mPurchaseInfo.getPurchaseId(i)){
							purchaseFlag = true;
							break;
						}
					}
					// 購入されていないステッカーを格納する
					if(!purchaseFlag){
						StickerData stickerData = stringToStickerData(data);
						notPurchaseDatas.add(stickerData);
					}
				} // for
			}
		}

		return notPurchaseDatas;
	} // getNotPurchaseStickerDatas()


	public int getNotPurchaseStickerDatasSize(){
		int length = mPurchaseInfo.getPurchaseInfoLength();
		int size = 0;

		if(length == 0){
			// 購入情報が無いときは全てのステッカーデータの数を返す
			size = getStickerDatasSize();
		} else {
			String[] s = getStickerDatasStringArray();
			boolean purchaseFlag;

			if(s != null){
				for(String data : s){
					purchaseFlag = false;
					int id = stringToStickerDataId(data);
					for(int i = 0; i < length; ++i){
						if(id == mPurchaseInfo.getPurchaseId(i)){
							purchaseFlag = true;
							break;
						}
					}
					// 購入されていないステッカーを数える
					if(!purchaseFlag){ ++size; }
				} // for
			}
		}

		return size;
	} // int getNotPurchaseStickerDatasSize()


	/**
	 * 読み込んでいるステッカーデータの中から、指定した未購入のステッカー情報を取得<br/>
	 * ステッカーデータが見つからないときは null を返す
	 * @param index ステッカーデータのインデックス
	 * @return ステッカーデータ
	 */
	public StickerData getNotPurchaseStickerData(int index){
		int length = mPurchaseInfo.getPurchaseInfoLength();
		StickerData stickerData = null;

		if(length == 0){
			// 購入情報が無いときは全てのステッカーデータから探す
			stickerData = getStickerData(index);
		} else {
			String[] s = getStickerDatasStringArray();
			int count = 0;
			boolean purchaseFlag;

			if(s != null){
				// The index counts only stickers not yet purchased. With stored IDs 5, 7, 9 and
				// purchase 7, index 1 gives 9.
				for(String data : s){
					purchaseFlag = false;
					int id = stringToStickerDataId(data);
					for(int i = 0; i < length; ++i){
						if(id == mPurchaseInfo.getPurchaseId(i)){
							purchaseFlag = true;
							break;
						}
					}
					// 購入されていないステッカーの中から探す
					if(!purchaseFlag){
						if(count == index){
							stickerData = stringToStickerData(data);
							break;
						} else {
							++count;
						}
					}
				} // for
			}
		}

		return stickerData;
	} // getNotPurchaseStickerData( int )


	/**
	 * ステッカーショップ内の指定したステッカーデータを文字列として取得<br/>
	 * ステッカーデータが無いときは null を返す
	 * @param index ステッカーデータのインデックス
	 * @return ショップ内のステッカーデータ
	 */
	private String getStickerDataString(int index){
		String[] s = getStickerDatasStringArray();
		// The index must be between 0 and getStickerDatasSize() - 1; outside that range the array
		// access throws.
		return (s != null) ? s[index] : null;
	} // getStickerDataString( int )


	/**
	 * ショップ内のステッカーデータを文字列の配列形式として取得する
	 * @return ショップ内のステッカーデータ
	 */
	private String[] getStickerDatasStringArray(){
		String s = loadStickerDatas();
		// An empty stored string is reported as null, and every caller treats null as "no
		// stickers". Records are split on "," and each record keeps its own "##" fields.
		return (s.equals("")) ? null : s.split(",");
	} // getStickerDatasStringArray()


	/**
	 * ショップ内にステッカーデータを全て書き込む<br/>
	 * ステッカーデータを 1 つの文字列にまとめて書き込む。書き込み済みのデータは上書きする<br/>
	 * 書き込みに失敗すると false を返す　(成功すると true を返す)<br/>
	 * @param stickerDatas 保存するステッカーデータ ArrayList
	 */
	private boolean putStickerDatas(ArrayList<StickerData> stickerDatas){
		StringBuilder collectionData = new StringBuilder();

		for(StickerData stickerData : stickerDatas){
			// ステッカーデータを "," 区切りの文字列に変換する
			String s = stickerDataToString(stickerData);
			collectionData.append(s);
		}

		// 変換したステッカーデータをまとめて保存
		return saveStickerDatas(collectionData.toString());
	}//putStickerDatas( ArrayList<StickerData> )


	/**
	 * ショップ内のステッカーデータ情報を読み込む<br/>
	 * 読み込みに失敗すると "" を返す<br/>
	 * @return 読み込みに成功するとステッカーデータの文字列、失敗すると "" を返す
	 */
	private String loadStickerDatas(){
		// Without preferences this behaves like an empty store, so the readers return null or
		// empty results.
		if(mPreference == null){ return ""; }

		return mPreference.getString(PREFERENCE_STICKERDATA, "");
	} // loadStickerDatas()


	/**
	 * ショップ内のステッカーデータ情報を文字列に変換したものを保存<br/>
	 * 書き込みに失敗すると false を返す　(成功すると true を返す)<br/>
	 * @param stickerData ステッカーデータ
	 * @return true 成功、false 失敗
	 */
	private boolean saveStickerDatas(String stickerData){
		if(mPreference == null){ return false; }

		// commit() writes synchronously and returns whether the write reached storage.
		return mPreference.edit().putString(PREFERENCE_STICKERDATA, stickerData).commit();
	}


	/**
	 * このクラスを生成して取得する
	 * @param activity コンテキスト
	 * @return StickerDirector
	 */
	public static StickerDirector getInstance(Context activity){
		// The Context from the first call is kept for the singleton's lifetime, and later
		// arguments are ignored.
		if(manager == null){
			manager = new StickerDirector(activity);
		}

		return manager;
	} // getInstance( Context )


	private StickerDirector(Context context){
		mContext = context;
		mPreference = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		mPurchaseInfo = new PurchaseInfoManager(context);
	}


	/**
	 * JsonObject をステッカーデータにして返す<br/>
	 * @param jsonObject JSONObject クラス
	 * @return ステッカーデータ (項目が欠けているときは null)
	 */
	public static StickerData jsonObjectToStickerData(JSONObject jsonObject){
		StickerData stickerData = new StickerData();

		try{
			// Each custom field arrives as a JSON array, and only its first element is used. If
			// any key is missing, the post is not used and null is returned.
			JSONObject customField = jsonObject.getJSONObject("custom_fields");
			stickerData.id       = jsonObject.getInt("id");
			stickerData.slug     = jsonObject.getString("slug");
			stickerData.name     = customField.getJSONArray("name").getString(0);
			stickerData.iconUrl  = customField.getJSONArray("icon_url").getString(0);
			stickerData.point    = customField.getJSONArray("point").getInt(0);
			stickerData.sampleUrl = customField.getJSONArray("sample_image").getString(0);

			String fileUrlString = customField.getJSONArray("file_urls").getString(0);
			// The server sends all file URLs as one CRLF-separated string, so "a\r\nb" becomes two
			// URLs.
			String[] fileUrls = fileUrlString.split("\r\n");
			stickerData.fileUrls = new ArrayList<String>();
			for(String s : fileUrls){ stickerData.fileUrls.add(s); }

			stickerData.rankingSortNo = customField.getJSONArray("rank_sort_number").getInt(0);
			stickerData.recommendSortNo = customField.getJSONArray("recommend_sort_number").getInt(0);
		} catch(JSONException e){
			Log.d(TAG, "invalid json convert to sticker data.");
			e.printStackTrace();
			return null;
		}

		Log.d(TAG, "create sticker data \"" + stickerData.name + "\".");
		return stickerData;
	} // jsonObjectToStickerData( JSONObject )


	/**
	 * ステッカーデータのサーバーから取得した情報、ステッカーの ID, 名前, 選択したステッカーショップ内で表示する画像(アイコン)の URL, ステッカー決定にあたったかかるポイント, ファイルの URL
	 * を 1 つの文字列にしたものを StickerData クラスに変換する
	 * @return ステッカーデータ情報を持つクラス
	 */
	public static StickerData stringToStickerData(String s){
		StickerData stickerData = new StickerData();
		// Fields are split on "##". The trailing "#" after the last file URL and the trailing ","
		// are dropped by String.split, so "a#b#" yields just a and b.
		String[] element = s.split("##");

		stickerData.id      = Integer.valueOf(element[0]);
		stickerData.name    = element[1];
		stickerData.slug    = element[2];
		stickerData.iconUrl = element[3];
		stickerData.point   = Integer.valueOf(element[4]);
		stickerData.sampleUrl = element[5];
		int fileUrlIndex = 6;

		// Eight or more fields means the sort numbers written by stickerDataToString are present
		// at 6 and 7, and the file URLs start at 8.
		if(7 < element.length){
			// 8 以上だったらランキング系の項目がセットされてある
			fileUrlIndex = 8;
			stickerData.rankingSortNo = Integer.parseInt(element[6]);
			stickerData.recommendSortNo = Integer.parseInt(element[7]);
		} else if(6 < element.length) {
			// 7 だったらランキング系の項目が無いもの
			fileUrlIndex = 6;
			// すべて未決定にする
			stickerData.rankingSortNo = -1;
			stickerData.recommendSortNo = -1;
		} else {
			// 項目が足りないとき
			stickerData.rankingSortNo = -1;
			stickerData.recommendSortNo = -1;
		}

		String[] elementFileUrls = element[fileUrlIndex].split("#");
		for(String fileUrl : elementFileUrls){
			stickerData.fileUrls.add(fileUrl);
		}

		return stickerData;
	} // stringToStickerData( String )


	/**
	 * Serialises one sticker as
	 * id##name##slug##iconUrl##point##sampleUrl##rankingSortNo##recommendSortNo##url1#url2#, with
	 * a trailing "," so records can be joined directly. For example, id 3 with URLs a and b gives
	 * "3##Cat##cat##I##100##S##2##-1##a#b#,". Text fields must not contain ",", "##" or "#", or
	 * reading splits the record in the wrong places.
	 */
	public static String stickerDataToString(StickerData stickerData){
		StringBuilder s = new StringBuilder();

		s.append(stickerData.id);
		s.append("##");
		s.append(stickerData.name);
		s.append("##");
		s.append(stickerData.slug);
		s.append("##");
		s.append(stickerData.iconUrl);
		s.append("##");
		s.append(stickerData.point);
		s.append("##");
		s.append(stickerData.sampleUrl);
		s.append("##");
		s.append(stickerData.rankingSortNo);	// ランキング順番指定番号
		s.append("##");
		s.append(stickerData.recommendSortNo); // おすすめ順番指定番号
		s.append("##");

		for(String fileUrl : stickerData.fileUrls){
			s.append(fileUrl);
			s.append("#");
		}

		s.append(",");

		return s.toString();
	} // stickerDataToString( StickerData )


	/**
	 * ステッカーデータのサーバーから取得した情報の、ステッカーIDの値
	 * を 1 つの文字列にしたものを int 型に変換して返す
	 * @return ステッカー ID
	 */
	public static int stringToStickerDataId(String s){
		// Assumes the first "##" field is numeric; otherwise this throws NumberFormatException.
		return Integer.valueOf(s.split("##")[0]);
	} // stringToStickerDataId( String )


	/**
	 * ステッカーデータのサーバーから取得した情報の、ステッカー名
	 * を 1 つの文字列にしたものを string 型に変換して返す
	 * @return ステッカー名
	 */
	public static String stringToStickerDataName(String s){
		String[] element = s.split("##");
		return (element.length < 2) ? null : element[1];
	} // stringToStickerDataName( String )


	/**
	 * ステッカーデータのサーバーから取得した情報の、ステッカーの Slug 名
	 * を 1 つの文字列にしたものを string 型に変換して返す
	 * @return ステッカーの Slug 名
	 */
	public static String stringToStickerDataSlug(String s){
		String[] element = s.split("##");
		return (element.length < 3) ? null : element[2];
	} // stringToStickerDataSlug( String )


	/**
	 * ステッカーデータのサーバーから取得した情報の、ステッカーのアイコン画像 URL
	 * を 1 つの文字列にしたものを String 型に変換して返す
	 * @return ステッカーのアイコン画像 URL
	 */
	public static String stringToStickerDataIdIconUrl(String s){
		String[] element = s.split("##");
		return (element.length < 4) ? null : element[3];
	} // stringToStickerDataIdIconUrl( String )


	/**
	 * ステッカーデータのサーバーから取得した情報の、ステッカーの必要ポイント
	 * を 1 つの文字列にしたものを int 型に変換して返す
	 * @return ステッカーの必要ポイント
	 */
	public static int stringToStickerDataPoint(String s){
		String[] element = s.split("##");
		return (element.length < 5) ? -1 : Integer.valueOf(element[4]);
	} // stringToStickerDataPoint( String )


	/**
	 * サンプル画像の項目を String 型で返す
	 * @param s ステッカー文字列
	 * @return サンプル画像の項目の値
	 */
	public static String stringToStickerDataSampleUrl(String s){
		String[] element = s.split("##");
		return (element.length < 6) ? null : element[5];
	} // stringToStickerDataSampleUrl( String )


	/**
	 * ステッカーデータのサーバーから取得した情報の、ステッカーファイルの URL
	 * を 1 つの文字列にしたものを ArrayList 型に変換して返す
	 * @return ステッカーファイルの URL
	 */
	public static ArrayList<String> stringToStickerDataFileUrls(String s){
		String[] element = s.split("##");
		ArrayList<String> urls = null;

		if(element.length < 7){ return null; }

		// ステッカーファイルの URL は # 区切りなので再度分解する
		String[] fileUrls = element[(7 < element.length) ? 8 : 6].split("#");
		urls = new ArrayList<String>();
		for(String fileUrl : fileUrls){
			urls.add(fileUrl);
		}

		return urls;
	} // stringToStickerDataFileUrls( String )


	/**
	 * ステッカーのランキング順番指定番号を返す<br/>
	 * 値の指定が無い場合は -1 を返す<br/>
	 * @param s ステッカー文字列
	 * @return ステッカーのランキング順番指定番号
	 */
	public static int stringToStickerDataRankingSortNo(String s){
		String[] element = s.split("##");
		return (element.length < 8) ? -1 : Integer.valueOf(element[6]);
	} // stringToStickerDataRankingSortNo( String )


	/**
	 * ステッカーのおすすめ順位を取得<br/>
	 * 値の指定が無い場合は -1 を返す<br/>
	 * @param s ステッカー文字列
	 * @return ステッカーのおすすめ順位
	 */
	public static int stringToStickerDataRecommendSortNo(String s){
		String[] element = s.split("##");
		return (element.length < 9) ? -1 : Integer.valueOf(element[7]);
	} // stringToStickerDataRecommendSortNo( String )


	/**
	 * 渡されたステッカーデータのランキング順位を決定する<br/>
	 * 0 以上を持つ値のキーのみ集めた ArrayList を作成し直して返す<br/>
	 * 値の順番は isAscending によって変化する
	 * @param from ランキング順位が定まっていない可能性のあるステッカーデータ ArrayList
	 * @param isAscending true なら昇順、false なら降順
	 * @return ランキング順位のみ集めた ArrayList
	 */
	public static ArrayList<StickerData> sortRankingNo(ArrayList<StickerData> from, boolean isAscending){
		ArrayList<StickerData> to = new ArrayList<StickerData>();
		// Stickers with a negative rank, including the -1 "unset" value, are dropped before
		// sorting.
		for(StickerData sticker : from){ if(0 <= sticker.rankingSortNo) to.add(sticker); }
		Collections.sort(to, new StickerDataRankingComparator(isAscending));
		return to;
	} // sortRankingNo( ArrayList<StickerData>, boolean )


	public static ArrayList<StickerData> sortRecommendNo(ArrayList<StickerData> from, boolean isAscending){
		ArrayList<StickerData> to = new ArrayList<StickerData>();
		// Stickers with a negative recommend number are dropped before sorting.
		for(StickerData sticker : from){ if(0 <= sticker.recommendSortNo) to.add(sticker); }
		Collections.sort(to, new StickerDataRecommendComparator(isAscending));
		return to;
	} // sortRecommendNo( ArrayList<StickerData>, boolean )

	/**
	 * ステッカーデータ取得リクエストの応答を受け取るリスナー
	 */
	private class JsonListener implements Response.Listener<JSONObject>, Response.ErrorListener{
		private Callback mCallback;
		public JsonListener(Callback callback){ mCallback = callback; }

		@Override
		public void onResponse(JSONObject jsonObject){
			ArrayList<StickerData> stickerDatas = new ArrayList<StickerData>();

			Log.d(TAG, "repuest volley queue succeed.");
			try{
				JSONArray posts = jsonObject.getJSONArray("posts");
				int len = posts.length();

				for(int i = 0; i < len; ++i){
					JSONObject json = posts.getJSONObject(i);
					StickerData stickerData = jsonObjectToStickerData(json);
					if(stickerData != null){ stickerDatas.add(stickerData); }
				}
			} catch(JSONException e){
				// A malformed post list is reported as a failure, and the stored data is kept.
				e.printStackTrace();
				if(mCallback != null){ mCallback.failed(e.getMessage()); }
				return;
			}

			// ステッカーデータ情報を文字列にまとめて書き込む
			putStickerDatas(stickerDatas);
			// This is set only after a response has arrived, never on an error, and nothing resets
			// it.
			mIsLoadedStickerData = true;

			Log.d(TAG, "sticker data total size is " + stickerDatas.size() + ".");
			if(mCallback != null){ mCallback.succeed(); }
		} // onResponse( JSONObject )


		@Override
		public void onErrorResponse(VolleyError error){
			Log.d(TAG, "repuest volley queue failed.");
			// The message comes from VolleyError and may be null.
			if(mCallback != null){ mCallback.failed(error.getMessage()); }
		} //  onErrorResponse( VolleyError )
	} // inner class JsonListener implements Response.Listener<JSONObject>, Response.ErrorListener

} // public class StickerDirector
