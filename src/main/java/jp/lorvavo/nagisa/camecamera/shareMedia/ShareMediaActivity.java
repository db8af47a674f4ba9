/*
 * Shows share buttons for one saved image, whose path comes from the launching intent's
 * "OutputPath" extra. Facebook, Twitter and LINE buttons all go through postWithDialogImpl: it
 * authorizes the service if needed, opens an editable post dialog, then hands message, link, image
 * and callback to the service helper. The review button and returning share screens come back
 * through onActivityResult, and the BBS button through its upload listener; each can award points
 * via PointManager, show a toast, bump a share counter in preferences and send a tracker event.
 * The static mNowPoint holds the last known point total, so each award toast can show how many
 * points were added. Lifecycle calls are forwarded to the Facebook and Twitter helpers.
 */
package jp.lorvavo.nagisa.camecamera.shareMedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.google.analytics.tracking.android.MapBuilder;

import jp.lorvavo.nagisa.camecamera.KameCameraApp;
import jp.lorvavo.nagisa.camecamera.MainActivity;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.advertise.AdBaseActivity;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.PostCallback;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.SelectServiceTypeCallback;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareCallback;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareFacebook;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareLine;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareSnsBase;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareTwitter;
import jp.lorvavo.nagisa.camecamera.shareMedia.util.ShareUtils;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;
import jp.lorvavo.nagisa.camecamera.utils.ActivityUtils;

public class ShareMediaActivity extends AdBaseActivity{
	
	/**
	 * Empty string when the intent has no extras; that value is then passed unchanged to every
	 * share and upload.
	 */
	String mOutputImageFilepath;

	/**
	 * Static, so every instance shares it. Twitter reads it through getPoint() and the Facebook
	 * and BBS rewards read it directly, subtracting it from the new total to get the number of
	 * points awarded.
	 */
	private static int mNowPoint = 0;
	Context mContext;
	
	/**
	 * Request codes matched in onActivityResult. Only START_APP_REVIEW is passed to
	 * startActivityForResult in this class.
	 */
	public static final int START_APP_REVIEW = 0;
	public static final int START_SHARE_FACEBOOK = 1;
	public static final int START_SHARE_TWITTER = 2;
	public static final int START_SHARE_LINE = 3;
	public static final int START_SHARE_OTHER = 4;
	
	private ShareTwitter mTwitter;
	private ShareFacebook mFacebook;
	private ShareLine mLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_media);

		// ActionBarのHomeボタン有効化
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.sharemedia_title);
		
		mContext= this;
		
		// The value returned synchronously is stored first, and succeed() overwrites it if the
		// callback later reports a total.
		mNowPoint = PointManager.getInstance(this).getPoint(new PointManager.Callback() {

			@Override
			public void succeed(int nPoint) {
				mNowPoint = nPoint;
			}

			@Override
			public void failed() {}});

		initAd();
		
		//保存されたファイルパスを受け取る
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if(b!=null)
		{
			mOutputImageFilepath = b.getString("OutputPath");
		}
		else
		{
			mOutputImageFilepath = "";
		}
		
		//Twitter処理の作成
		mTwitter = new ShareTwitter(this);
		//Twitterのコールバック設定
		String callback_url = null;
		try
		{
			// The Twitter callback URL is read from the application's manifest meta-data under
			// "twitter_callback_url".
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			callback_url = bundle.getString("twitter_callback_url");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// finish() only schedules the close, so onCreate keeps going and setCallbackUrl
			// receives null.
			finish();
		}
		mTwitter.setCallbackUrl(callback_url);
		//Facebook処理の作成
		mFacebook = new ShareFacebook(this, savedInstanceState);
		//Line処理の作成
		mLine = new ShareLine(this);
		
		ImageButton facebookButton = (ImageButton) findViewById(R.id.sharemedia_facebook_button);
	    facebookButton.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	
	        	postWithDialogImpl(
	        			mFacebook,
	        			ShareMediaActivity.this.getString(R.string.share_default_message),
	        			ShareMediaActivity.this.getString(R.string.share_default_link),
	        			mOutputImageFilepath,
	        			new ShareCallback() {

							@Override
							public void succeed() {
							}

							@Override
							public void failed() {
							}
						}
	        			);
	        }
	    });
	    
	    ImageButton twitterButton = (ImageButton) findViewById(R.id.sharemedia_twitter_button);
	    twitterButton.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	
	        	postWithDialogImpl(
	        			mTwitter,
	        			ShareMediaActivity.this.getString(R.string.share_default_message),
	        			ShareMediaActivity.this.getString(R.string.share_default_link),
	        			mOutputImageFilepath,
	        			new ShareCallback() {
							@Override
							public void succeed() {
								
								// Arguments are passed through as given. When the callback reports
								// the new total, the toast shows the difference from the previous
								// total: a total of 100 that becomes 120 gives "20 …". The counter
								// under "share_twitter_photo_times" is then incremented, so a
								// stored 2 is written back and tracked as 3.
								final boolean bGet = PointManager.getInstance(ShareMediaActivity.this).addPoint(20, 4, new PointManager.Callback() {

									@Override
									public void succeed(int nPoint) {
										
										int addPoint = nPoint - getPoint();
										String text = addPoint + " " + getResources().getString(R.string.get_the_point) + "\n" + getResources().getString(R.string.twitter_share_success_text);

										showToast(text);
										
										SharedPreferences pref = getSharedPreferences("KameCamera", Context.MODE_PRIVATE);
										int sharePhotoTimes = pref.getInt("share_twitter_photo_times", 0);
										
										SharedPreferences.Editor editor = pref.edit();
										editor.putInt("share_twitter_photo_times", ++sharePhotoTimes).commit();
										
										// GoogleTrackerを送信
										KameCameraApp.Tracker.send(
												MapBuilder.createEvent(
														"コンテンツ",
														"共有",
														"Twitter",
														(long)sharePhotoTimes
														).build()
														);

										// Stores the new total so the next award computes its
										// difference from 120 rather than 100.
										ShareMediaActivity.setPoint(nPoint);
										
									}

									@Override
									public void failed() {}});
								
								// When addPoint returns false, only the success text is shown,
								// without a point count.
								if(bGet == false)
									showToast(R.string.twitter_share_success_text);
							}

							@Override
							public void failed() {
								// Replaces the generic failure toast from postWithDialogImpl,
								// because showPostDialog installs this callback before posting.
								showToast(ShareUtils.getServiceName(ShareUtils.ServiceType_Twitter) + "へ投稿できませんでした");
							}
						}
	        			);
	        }
	    });
	    

	    ImageButton lineButton = (ImageButton) findViewById(R.id.sharemedia_line_button);
	    
	    lineButton.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	
	        	postWithDialogImpl(
	        			mLine,
	        			ShareMediaActivity.this.getString(R.string.share_default_message),
	        			ShareMediaActivity.this.getString(R.string.share_default_link),
	        			mOutputImageFilepath,
	        			new ShareCallback() {
							@Override
							public void succeed() {
							}

							@Override
							public void failed() {
							}
						}
	        			);
	        }
	    });
	    
	    
	    ImageButton reviewButton = (ImageButton) findViewById(R.id.sharemedia_review_button);
	    reviewButton.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	        	
	        	// Opens the store page for this package. Because it is started for a result with
	        	// START_APP_REVIEW, the return lands in onActivityResultReview when the result is
	        	// not RESULT_OK.
	        	Uri uri = Uri.parse("market://details?id=jp.lorvavo.nagisa.camecamera");
	        	Intent intent_review = new Intent(Intent.ACTION_VIEW, uri);
	        	ShareMediaActivity.this.startActivityForResult(intent_review, START_APP_REVIEW);
	        }
	    });
	    

	    ImageButton bbsButton = (ImageButton) findViewById(R.id.sharemedia_bbs_button);
	    bbsButton.setOnClickListener(new OnClickListener(){
	        @Override
	        public void onClick(View v){
	        	        	
	        	BbsUploader bbsUploader = new BbsUploader(ShareMediaActivity.this);
	        	bbsUploader.setShowGotoBbsDialogFlag(true);
	        	bbsUploader.setUploadedListener(new BbsUploader.OnUploadedListener() {
					
					@Override
					public void onUploaded(int resultCode) {
						// Any upload result other than -1 triggers the BBS reward.
						if(resultCode != -1)
							onUploadedBbs();
					}
				});
	        	bbsUploader.upload(mOutputImageFilepath);
	        }
	    });
	    
	    
		ImageButton backFrontBtn = (ImageButton) findViewById(R.id.sharemedia_backtotop_button);
		backFrontBtn.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				 
			    //接続情報を取得
			    NetworkInfo info = manager.getActiveNetworkInfo();
			    //非通信時
			    if(info == null || info.isConnected() == false)
			    {
					//メイン画面に戻る
					Intent backMainActivity = new Intent(ShareMediaActivity.this, MainActivity.class);
					// CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the
					// front, finishing the activities above it, instead of creating a new
					// instance.
					backMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					backMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(backMainActivity);
			    }
			    
				// Runs whatever the network check found, so MainActivity is started here in every
				// case.
				backMainActivity();
				
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item is consumed here by closing this screen. Other items fall back to the
		// superclass result.
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret =  super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Review and share screens are handled only when they return a result other than
		// RESULT_OK. Facebook's login request code goes to mFacebook whatever its result,
		// so a cancelled login closes its session.
		if (resultCode != Activity.RESULT_OK && requestCode != Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {

			// Stays empty for Twitter, LINE and the other-share code, so the log line shows a
			// blank type for those.
			String code = "";
			switch (requestCode) {
			case START_APP_REVIEW :
				code = "Review";

				onActivityResultReview();
				break;
			case START_SHARE_FACEBOOK :
				code = "Facebook";

				onActivityResultFacebook(data);
				break;
			case START_SHARE_TWITTER :
				break;
			case START_SHARE_LINE :
				break;
			case START_SHARE_OTHER :
				
				// The other-share code shows only a success toast and awards no points.
				showToast(R.string.other_share_success_text);
				break;
			default:
				code = "Unknown";
				break;
			}
			
			Log.d("ShareMedia", "Share type is " + code);
			
		}
		else {
			
			// Reached when the result is RESULT_OK or when the request is the Facebook login. Of
			// those, only the Facebook login code is acted on, so OK results for the other codes
			// are ignored.
			if ( requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE ) {
				mFacebook.onActivityResult(requestCode, resultCode, data);
			}
			
		}
	}
	
	private void onActivityResultReview() {
	
		// Arguments are passed through as given. The dialog, the tracker event (value 1) and the
		// update of mNowPoint all happen only if PointManager calls succeed().
		PointManager.getInstance(mContext).addPoint(50, 5, new PointManager.Callback() {
					
					@Override
					public void succeed(int nPoint) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								ShareMediaActivity.this);
						dialog.setMessage(R.string.success_review);
						dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// OKをクリックしたときの処理
							}
						});
						dialog.show();
						
						// GoogleTrackerを送信
						KameCameraApp.Tracker.send(
								MapBuilder.createEvent(
										"コンテンツ",
										"レビュー",
										null,
										1L
										).build()
										);

						mNowPoint = nPoint;
					}
					
					@Override
					public void failed() {}});
	}

	private void onActivityResultFacebook(Intent data) {
		
    	// Without extras nothing is awarded. A missing "facebook_post_result" defaults to
    	// RESULT_CANCELED, which does not equal 1.
    	if ( data != null && data.getExtras() != null) {
    		
    		Bundle bundle = data.getExtras();
    		int postResult = bundle.getInt("facebook_post_result", Activity.RESULT_CANCELED);
			
    		// 投稿成功時は 1 が返る
    		if ( postResult == 1 ) {
    			
    			final boolean bGet = PointManager.getInstance(mContext).addPoint(20, 3, new PointManager.Callback() {
    				
    				@Override
    				public void succeed(int nPoint) {
    					
    					// The difference is computed before mNowPoint is updated at the end of
    					// this callback; reversing that order would always show 0 added.
    					int addPoint = nPoint - mNowPoint;
						String text = addPoint + " " + getResources().getString(R.string.get_the_point) + "\n" + getResources().getString(R.string.facebook_share_success_text);
						
    					showToast(text);
    					
    					SharedPreferences pref = getSharedPreferences("KameCamera", Context.MODE_PRIVATE);
    					// Counts successful Facebook shares separately from Twitter and BBS, and
    					// sends the incremented count as the event value.
    					int sharePhotoTimes = pref.getInt("share_fb_photo_times", 0);
    					
    					SharedPreferences.Editor editor = pref.edit();
    					editor.putInt("share_fb_photo_times", ++sharePhotoTimes).commit();
    					
    					// GoogleTrackerを送信
    					KameCameraApp.Tracker.send(
    							MapBuilder.createEvent(
    									"コンテンツ",
    									"共有",
    									"Facebook",
    									(long)sharePhotoTimes
    									).build()
    									);
    					mNowPoint = nPoint;
    				}
					
    				@Override
					public void failed() {}});
    			
    			// Falls back to a plain success toast when addPoint returns false.
    			if(bGet == false)
					showToast(R.string.facebook_share_success_text);
    		}
    		
    	}
	}
	
	private void onUploadedBbs() {
		
		// Same award pattern as Facebook, using its own arguments and the "share_bbs_photo_times"
		// counter.
		final boolean bGet = PointManager.getInstance(mContext).addPoint(5, 16, new PointManager.Callback() {
			
			@Override
			public void succeed(int nPoint) {
				
				int addPoint = nPoint - mNowPoint;
				String text = addPoint + " " + getResources().getString(R.string.get_the_point) + "\n" + getResources().getString(R.string.bbs_share_success_text);

				showToast(text);
				
				SharedPreferences pref = getSharedPreferences("KameCamera", Context.MODE_PRIVATE);
				int sharePhotoTimes = pref.getInt("share_bbs_photo_times", 0);
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("share_bbs_photo_times", ++sharePhotoTimes).commit();
				
				// GoogleTrackerを送信
				KameCameraApp.Tracker.send(
						MapBuilder.createEvent(
								"コンテンツ",
								"共有",
								"シェア",
								(long)sharePhotoTimes
								).build());
				
				mNowPoint = nPoint;
			}

			@Override
			public void failed() {}});

		if(bGet == false)
			showToast(R.string.bbs_share_success_text);
		
	}
	
	/**
	 * Lets code without an instance, such as the Twitter callback, update the shared total.
	 */
	public static void setPoint(int nPoint)
	{
		mNowPoint = nPoint;
	}
	
	public static int getPoint()
	{
		return mNowPoint;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Twitter helper gets onResume only. All other lifecycle calls here go to the Facebook
		// helper.
		mTwitter.onResume();
		mFacebook.onResume();
		// initAd also runs in onCreate, so a fresh launch calls it twice: once on create and once
		// on the first resume.
		initAd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFacebook.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFacebook.onPause();
	}

	@Override
	protected void onDestroy() {
		// The Facebook helper is torn down before the superclass finishes destroying the activity.
		mFacebook.onDestroy();
		super.onDestroy();
	}
	
	protected void showBead()
	{
		backMainActivity();
	}
	
	private void backMainActivity()
	{
		//メイン画面に戻る
		Intent backMainActivity = new Intent(ShareMediaActivity.this, MainActivity.class);
		backMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		backMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(backMainActivity);
	}
	
	
	/**
	 * These ServiceType_ numbers differ from the START_SHARE_* request codes. Any other value
	 * does nothing.
	 */
	public void postWithDialog(int serviceType, String message, String link, String image, ShareCallback callback) {

		// Dispatches on the ShareUtils service type to the matching helper field, which is why
		// those helpers must already exist from onCreate before this is called.
		switch (serviceType) {
		case ShareUtils.ServiceType_Twitter:
			postWithDialogImpl(mTwitter, message, link, image, callback);
			break;
		case ShareUtils.ServiceType_Facebook:
			postWithDialogImpl(mFacebook, message, link, image, callback);
			break;
		case ShareUtils.ServiceType_Line:
			postWithDialogImpl(mLine, message, link, image, callback);
			break;
		default:
			break;
		}
	}
	
	public void showSelectServiceTypeDialog(int selectedServiceType) {

		// The select callback is empty, so the chosen service is not acted on here.
		ShareUtils.showSelectServiceTypeDialog(this, selectedServiceType, new SelectServiceTypeCallback() {
			
			@Override
			public void select(int serviceType) {
			}
		});
	}
	
	public void postWithDialogImpl(final ShareSnsBase snsService, final String message, final String link, final String image, final ShareCallback callback) {
		
		// Installs generic success and failure toasts. showPostDialog replaces this callback with
		// the caller's own one before post(), so the toasts apply only until then.
		snsService.setPostCallback(new ShareCallback() {
			
			@Override
			public void succeed() {
				
				ActivityUtils.showToast(
						  ShareMediaActivity.this,
						  ShareUtils.getServiceName(snsService.getServiceType()) + "へ投稿しました");
			}
			
			@Override
			public void failed() {
				
				ActivityUtils.showToast(
						  ShareMediaActivity.this,
						  ShareUtils.getServiceName(snsService.getServiceType()) + "へ投稿できませんでした");				
			}
		});

		// An unauthorized service is authorized first and the dialog opens only from the authorize
		// success callback. On failure nothing further happens.
		if (snsService.isAuthorize() == false) {

			snsService.setAuthorizeCallback(new ShareCallback() {

				@Override
				public void succeed() {

					showPostDialog(snsService, message, link, image, callback);
				}

				@Override
				public void failed() {
				}
			});
			
			snsService.authorize();
		}
		else {
			showPostDialog(snsService, message, link, image, callback);
		}
	}
	
	private void showPostDialog(final ShareSnsBase snsService, final String message, final String link, final String image, final ShareCallback callback) {

		String title = ShareUtils.getServiceName(snsService.getServiceType()) + "へ共有する";

		// The dialog starts with the default message; post() receives the possibly edited text,
		// and cancel() drops the share.
		ShareUtils.showPostDialog(this, title, message, new PostCallback() {

			@Override
			public void post(String message) {

				snsService.setPostMessage(message);
				snsService.setPostLink(link);
				snsService.setPostImage(image);
				// The callback is set here, after message, link and image, so the caller's
				// callback is the one that post() reports to.
				snsService.setPostCallback(callback);
				snsService.post();
			}

			@Override
			public void cancel() {}
		});
	}
}
