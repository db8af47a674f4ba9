/*
 * Tracks this device's sticker-shop point balance on a server through a single shared instance. A
 * random UUID kept in private preferences identifies the user. initialize creates the UUID on
 * first run, requests the balance, then posts a launch bonus. getPoint, addPoint and usePoint each
 * POST the uuid with their fields, parse a JSON reply, cache "pt" under "Point" when "status" is
 * 1, and report through Callback on the main thread. addPoint first checks date or version records
 * in the same preferences so each bonus type is claimed once per day or per version.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.UUID;

import jp.lorvavo.nagisa.camecamera.common.Constants;
import jp.lorvavo.nagisa.camecamera.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PointManager {
	private static final String TAG = "PointManager";
	private static final String NONE_UUID = "None";
	
	private boolean mIsInitialized;
	private boolean mIsFirstLaunch;
	
	private SharedPreferences mPreferences;
	private String mUuid;
	private Context mContext;
	
	/**
	 * Created once by getInstance and reused for the rest of the process.
	 */
	private static PointManager manager;
	
	public static interface Callback {
		public void succeed(int point);
		public void failed();
	}
	
	public void initialize(Context context, Callback getCallback, Callback addCallback) {
		if ( this.mIsInitialized == false ) {
			// The "None" default marks a first run, when no UUID has been stored yet.
			String uuidByPref = this.mPreferences.getString("UniversallyUniqueIDentifier", NONE_UUID);
			
			if ( NONE_UUID.equals(uuidByPref) ) {
				this.mIsFirstLaunch = true;
				String uuid = UUID.randomUUID().toString();
				
				StringBuilder sb = new StringBuilder();
				String[] uuidAry = uuid.split("-");
				
				for ( int i = 0; i < 5; i++ ) {
					sb.append(uuidAry[i]);
					if ( i == 4 ) {
						break;
					} else {
						sb.append("-");
					}
				}
				// The full randomUUID string is what gets stored and sent.
				uuidByPref = uuid;
				this.mPreferences.edit().putString("UniversallyUniqueIDentifier", uuid).commit();
			}
			
			this.mUuid = uuidByPref;
			
			// The returned cached value is ignored; the fresh balance arrives only through
			// getCallback.
			this.getPoint(getCallback);
			
			boolean complete = false;
			
			// First launch claims 150 points as type 1, which is never blocked; later launches
			// claim 10 as type 2, allowed once per calendar day.
			if ( this.mIsFirstLaunch ) {
				// 初回起動時とき、アカウントを作成
				complete = this.addPoint(150, 1, addCallback);
			} else {
				complete = this.addPoint(10, 2, addCallback);
			}
			
			// When today's login bonus is already recorded, addPoint returns false, so later
			// initialize calls that day request the balance again and stay uninitialized.
			if ( complete ) {
				// addPointのリクエストを開始できた場合に初期化済みとする
				this.mIsInitialized = true;
			}
		}
	}
	
	/**
	 * ユーザーのポイントを取得する
	 * User has your point.
	 */
	public int getPoint(final Callback callback) {
		
		// The reply's "pt" replaces the cached balance, but the return value below is read at
		// once, so it is the old cached value, or -1 if none was ever saved.
		HttpPostRequesterAsync postRequester = new HttpPostRequesterAsync(new HttpPostRequesterAsyncCallback() {
			@Override
			public void succeed(String object) {
				// Stays -1 when the body is not JSON, lacks a field or has a status other than 1;
				// succeed is still called, with -1.
				int point = -1;
				try {
					JSONObject jsonObject = new JSONObject(object);
					if ( 1 == jsonObject.getInt("status") ) {
						point = jsonObject.getInt("pt");
						savePoint(point);
					}
				} catch (JSONException e) {
				}
				
				if ( point == -1 ) {
					// invalid
					Log.d(TAG, "Get the point, but invalid.");
				} else {
					// vaild
					Log.d(TAG, "Get the " + point + " pt Succeed.");
				}
				
				if ( callback != null ) {
					callback.succeed(point);
				}
			}
			@Override
			public void failed() {
				Log.d(TAG, "Get the point Failed.");
				if ( callback != null ) {
					callback.failed();
				}
			}
		});
		postRequester.addString("uuid", this.mUuid);
		postRequester.addInteger("os", 2);
		postRequester.addInteger("app_id", 1);
		postRequester.post(Constants.POINT_GET_URL);
		Log.d(TAG, "Start the getPoint() request.");
		
		// 遅延の可能性あり
		return this.getPoint();
	}
	
	/**
	 * ユーザーにポイントを追加する
	 * Add a point to this user.
	 */
	public boolean addPoint(final int point, final int type, final Callback callback) {
		/*
		 * check type
		 * 1. initialized
		 * 2. login
		 * 3. tweet facebook
		 * 4. tweet twitter
		 * 5. review
		 * 16. visiting BBS
		 */
		
		boolean isAlreadyAdded = false;
		
		// Types not listed, such as 1, are never blocked.
		switch (type) {
			case 1:
				// initialized
				isAlreadyAdded = false;
				break;
			case 2:
				isAlreadyAdded = this.isAlreadyAdd("LastLogin");
				break;
			case 3:
				isAlreadyAdded = this.isAlreadyAdd("LastFacebook");
				break;
			case 4:
				isAlreadyAdded = this.isAlreadyAdd("LastTwitter");
				break;
			case 5:
				isAlreadyAdded = this.isAlreadyReview();
				break;
			case 16:
				isAlreadyAdded = this.isAlreadyAdd("LastBBS");
				break;
		}
		
		// A blocked claim sends nothing and never calls the callback.
		if ( isAlreadyAdded ) {
			Log.d(TAG, "Already add point.");
			return false;
		}
		
		HttpPostRequesterAsync postRequester = new HttpPostRequesterAsync(new HttpPostRequesterAsyncCallback() {
			@Override
			public void succeed(String object) {
				int point = -1;
				try {
					JSONObject jsonObject = new JSONObject(object);
					if ( 1 == jsonObject.getInt("status") ) {
						point = jsonObject.getInt("pt");
						savePoint(point);
					}
				} catch (JSONException e) {
				}
				
				if ( point == -1 ) {
					// invalid
					Log.d(TAG, "Add the point, but invalid.");
				} else {
					// vaild
					Log.d(TAG, "Add the point Succeed.");
					Log.d(TAG, "Now point is " + point + " pt.");
				}
				
				if ( callback != null ) {
					callback.succeed(point);
				}
				
			}
			@Override
			public void failed() {
				Log.d(TAG, "Add the point Failed.");
				if ( callback != null ) {
					callback.failed();
				}
			}
		});
		postRequester.addString("uuid", this.mUuid);
		postRequester.addInteger("pt", point);
		postRequester.addInteger("type", type);
		postRequester.post(Constants.POINT_ADD_URL);
		Log.d(TAG, "Start the addPoint() request.");
		
		// True means only that the request was sent, not that the server granted the points.
		return true;
	}
	
	/**
	 * ユーザーのポイントを使用する
	 * User use your point.
	 */
	public void usePoint(final int point, final int id, final Callback callback) {
		
		// The server replies with the new balance, which replaces the cached one; the spend is not
		// checked against the cache before sending.
		HttpPostRequesterAsync postRequester = new HttpPostRequesterAsync(new HttpPostRequesterAsyncCallback() {
			@Override
			public void succeed(String object) {
				int point = -1;
				try {
					JSONObject jsonObject = new JSONObject(object);
					if ( 1 == jsonObject.getInt("status") ) {
						point = jsonObject.getInt("pt");
						savePoint(point);
					}
				} catch (JSONException e) {
				}
				
				if ( point == -1 ) {
					// invalid
					Log.d(TAG, "Use the point, but invalid.");
				} else {
					// vaild
					Log.d(TAG, "Use the point Succeed.");
					Log.d(TAG, "Now point is " + point + " pt.");
				}
				
				if ( callback != null ) {
					callback.succeed(point);
				}
			}
			@Override
			public void failed() {
				Log.d(TAG, "Use the point Failed.");
				if ( callback != null ) {
					callback.failed();
				}
			}
		});
		postRequester.addString("uuid", this.mUuid);
		postRequester.addInteger("pt", point);
		postRequester.addInteger("content_id", id);
		postRequester.post(Constants.POINT_USE_URL);
		Log.d(TAG, "Start the usePoint() request.");
	}
	
	public boolean isInitialized() {
		return this.mIsInitialized;
	}
	
	public boolean isFirstLaunch() {
		return this.mIsFirstLaunch;
	}
	
	public final String getUuid() {
		return this.mUuid;
	}
	
	/**
	 * Cached balance from the last reply with status 1, or -1 if there has been none.
	 */
	public int getPoint() {
		return this.mPreferences.getInt("Point", -1);
	}
	
	private boolean savePoint(int point) {
		return this.mPreferences.edit().putInt("Point", point).commit();
	}
	
	// Facebook & Twitter & ...
	private boolean isAlreadyAdd(String prefKey) {
		
		Calendar calendar = Calendar.getInstance();
		// The key is year, 1-based month and day joined by spaces, so the claim resets when the
		// local date changes.
		String date = calendar.get(Calendar.YEAR) + " " + (calendar.get(Calendar.MONTH) + 1) + " " + calendar.get(Calendar.DATE);
		
		String pre_date = this.mPreferences.getString(prefKey, NONE_UUID);
		
		// Today's date is written whichever branch runs and before any request, so a claim that
		// later fails still uses up that day.
		if ( date.equals(pre_date) ) {
			this.mPreferences.edit().putString(prefKey, date).commit();
			return true;
		} else {
			this.mPreferences.edit().putString(prefKey, date).commit();
			return false;
		}
	}
	
	// レビュー用
	private boolean isAlreadyReview() {
		// 過去にレビューしたバージョンコードを取得
		String prefKey = "ReviewCompleted";
		// Holds the version code of the last review claim; a reply is allowed once per new version
		// code, which is saved as soon as it is checked.
		String pre_date = this.mPreferences.getString(prefKey, NONE_UUID);
		
		// バージョンコードを取得
		String versionCode = String.valueOf(Utils.getVersionCode(this.mContext));
		
		// バージョンコードが異なる場合は新規バージョンでのレビューとみなせる
		// つまり、取得したバージョンとレビューしたバージョンを比較し、異なれば前者を後者で上書きする
		if ( versionCode.equals(pre_date) ) {
			// 現行バージョンでレビュー済みの場合
			return true;
		} else {
			this.mPreferences.edit().putString(prefKey, versionCode).commit();
			return false;
		}
	}
	
	public static PointManager getInstance(Context context) {
		if ( manager == null ) {
			manager = new PointManager(context);
		}
		return manager;
	}
	private PointManager(Context context) {
		// The application context is kept for reading the version code in isAlreadyReview.
		this.mContext = context.getApplicationContext();
		this.mPreferences = context.getSharedPreferences("StickerShopPointManager", Context.MODE_PRIVATE);
		this.mUuid = null;
		this.mIsInitialized = false;
		this.mIsFirstLaunch = false;
	}
}
