/*
 * Runs the app's top screen. onCreate starts the sticker and point requests, wires the top
 * buttons, runs a background timer that advances the wallpaper carousel every 5 seconds, and
 * resizes the header ad once after the first layout. Images come back through onActivityResult,
 * which reads their EXIF rotation with getRotateDegree and opens EditPhotoActivity with the image
 * URI and a "degree" extra. The "KameCamera" SharedPreferences file is shared state. startCamera
 * stores the new MediaStore path there under "photo_uri", and the camera result reads it back. The
 * same file holds the launch counter and the flag for the review prompt.
 */
package jp.lorvavo.nagisa.camecamera;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;

import jp.lorvavo.nagisa.camecamera.advertise.AdBaseActivity;
import jp.lorvavo.nagisa.camecamera.advertise.AdImagePagerAdapter;
import jp.lorvavo.nagisa.camecamera.advertise.WpAdTask;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsSettingActivity;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsTopActivity;
import jp.lorvavo.nagisa.camecamera.imageSearch.SearchImageActivity;
import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.PointManager;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerShopActivity;

/**
 * initAd, initializeBead, initializeExchanger, showExchanger, getTouchButtonMaskLister and
 * showNagisaAdAndCheckFirstLaunched are not declared here, so they come from AdBaseActivity or its
 * ancestors.
 */
public class MainActivity extends AdBaseActivity {

	/**
	 * Minimum screen height in dp for the footer ad to stay visible. onCreate multiplies it by
	 * display density before comparing it with the height in pixels.
	 */
	private static final float MIN_SIZE_CONTAINS_BELT = 510.f;

	/**
	 * Request カメラ
	 */
	private static final int REQUEST_CAMERA = 1;

	/**
	 * Request ギャラリー
	 */
	private static final int REQUEST_GALLARY = 0;

	/**
	 * ライブラリ選択肢位置関連
	 */
	private static final int SELECT_LIBRARY_GLOBAL  = 0;
	/**
	 * These values must match the item order of selectItems in showSelectPhotoLibraryDialog,
	 * because the dialog reports the tapped index: 0 is the global item and 1 is the local one.
	 */
	private static final int SELECT_LIBRARY_LOCAL = 1;

    /**
     * Background loader that fills the carousel adapter. It gets its adapter and context before
     * execute is called.
     */
    private WpAdTask mWpAdTask = null;

    /**
     * Created in onCreate on the main thread, so runnables posted by the carousel thread run where
     * the ViewPager may be touched.
     */
    private Handler handler;
    /**
     * Interrupted in onDestroy; the interrupt is the loop's only way out.
     */
    private Thread mCarouselThread;

	/**
	 * Row inserted by startCamera. onActivityResult does not read this field; it takes the path
	 * from preferences instead.
	 */
	private Uri photoUri;

	int    mSwitchFlag;
	float  mTouchBeginX;
	float  mTouchBeginY;
	int    mOverX;
	int    mOverY;

    /**
     * Makes fitTopAdSize resize only on the first global layout pass. Later passes, including
     * those caused by its own setLayoutParams calls, do nothing.
     */
    private boolean mLaunchFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		setContentView(R.layout.activity_main);

		// タイトルバー無効化
		if(getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

        // Same request as the splash screen. Both callbacks are empty, so this screen does not
        // react to the outcome.
        StickerDirector.getInstance(this).requestStickerDataAsync(
                "http://api.sticker-store.example/api/get_category_posts?post_type=item&slug=iphone-ja&custom_fields=name,icon_url,point,sample_image,file_urls,rank_sort_number,recommend_sort_number",
                new StickerDirector.Callback() {

                    @Override
                    public void succeed() {
                    }

                    @Override
                    public void failed(String exception) {
                    }
                }
        );
		// ポイント情報の初期化
		initializePointManager();

		//	アドの設定
		initAd();

		/*********************ビーズ表示**********************/
		initializeBead();

		/******************交換リストの設定******************/
		initializeExchanger();

        // トップ画面カメラボタン
        ImageButton top_camera_btn = (ImageButton)findViewById(R.id.top_camera_btn);
        // Each top button gets the shared touch listener from getTouchButtonMaskLister for touch
        // feedback, plus its own click action.
        top_camera_btn.setClickable(true);
        top_camera_btn.setOnTouchListener(getTouchButtonMaskLister());
        top_camera_btn.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(final View view) {
        		startCamera();
			}
        });

        // トップ画面ライブラリボタン　
        ImageButton top_lib_btn = (ImageButton)findViewById(R.id.top_lib_btn);
        top_lib_btn.setClickable(true);
        top_lib_btn.setOnTouchListener(getTouchButtonMaskLister());
        top_lib_btn.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(final View view) {
        		showSelectPhotoLibraryDialog();

			}
        });



        // トップ画面参考ボタン
        ImageButton top_ref_bbs = (ImageButton)findViewById(R.id.top_btn_bbs);
        top_ref_bbs.setClickable(true);
        top_ref_bbs.setOnTouchListener(getTouchButtonMaskLister());
        top_ref_bbs.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, BbsTopActivity.class);

                startActivity(intent);
			}
        });

        // スタンプショップボタン
        ImageButton top_sticker_shop_btn = (ImageButton)findViewById(R.id.top_sticker_shop_btn);
        top_sticker_shop_btn.setClickable(true);
        top_sticker_shop_btn.setOnTouchListener(getTouchButtonMaskLister());
        top_sticker_shop_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, StickerShopActivity.class);
                // Opened with REQUEST_GALLARY. A RESULT_OK return therefore goes through the
                // gallery branch of onActivityResult, which reads data.getData().
                intent.putExtra("stickershop_start", 0);

                startActivityForResult(intent, REQUEST_GALLARY);
			}
		});

        // 設定ボタン
        View bbs_setting = findViewById(R.id.bbs_setting);
        bbs_setting.setOnTouchListener(getTouchButtonMaskLister());
        bbs_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BbsSettingActivity.class);
                // Also uses REQUEST_GALLARY, so an OK result from settings is handled like a
                // picked image.
                startActivityForResult(intent, REQUEST_GALLARY);
			}
		});

		// Counts this launch and may show the review prompt; see showQuestionReviewDialog.
		showQuestionReviewDialog();

		showNagisaAdAndCheckFirstLaunched();

		/*******************************壁紙カルーセル********************************/
        mWpAdTask = new WpAdTask();

        final ViewPager pager = (ViewPager) findViewById(R.id.iv_wp_adv);
        final AdImagePagerAdapter adapter = new AdImagePagerAdapter(this);
        pager.setAdapter(adapter);

        // Must be created here on the main thread so it binds to the UI looper.
        handler = new Handler();
        // Background timer for the carousel. It only sleeps, and hands each page change to the
        // main thread through handler, because ViewPager must be touched on the UI thread. It ends
        // when onDestroy interrupts it.
        mCarouselThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // If interrupt arrives while the thread is posting rather than sleeping, the
                // interrupt status stays set, and the next sleep throws at once, so the thread
                // still ends.
                while (true) {
                    /*
                     * 5秒ごとにループ
                     */
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }

                    // The page count is read on the timer thread and captured as a final value for
                    // the posted runnable.
                    final int pages = adapter.getCount();
                    if (pages > 0) {
	                    handler.post(new Runnable() {
	
	                        @Override
	                        public void run() {
	                            if (pages > 0) {
	                                // Advances one page and wraps to the first. With 3 pages, item
	                                // 1 moves to 2, and item 2 gives 2+1=3, which is not below 3,
	                                // so it returns to 0.
	                                if((pager.getCurrentItem() + 1) < pages) {
	                                    pager.setCurrentItem(pager.getCurrentItem() + 1);
	                                } else {
	                                    pager.setCurrentItem(0);
	                                }
	                            }
	                        }
	                    });
                    }
           }
        }});
        mCarouselThread.start();

        /*
         * MainActivityの下部の広告はサイズがギリギリな小さい画面の場合表示させない
         */
        //画面サイズ取得
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Example: at density 2.0 the limit is 510 × 2.0 = 1020 px, so an 960 px tall screen hides
        // the footer ad.
        float rimit_size = MIN_SIZE_CONTAINS_BELT * metrics.density;
        if (rimit_size > metrics.heightPixels) { //pading、margin換算を含んでるべきだがとりあえずこれで
            // GONE removes the footer from layout, so fitTopAdSize later measures its height as 0.
            findViewById(R.id.footer_ad_layout).setVisibility(View.GONE);
        }

        mWpAdTask.setAdapter(adapter);
        mWpAdTask.setContext(this);
        //非同期実行
        mWpAdTask.execute();

		// レイアウト確定後にヘッダー広告のサイズを調整する
        final ImageView img = (ImageView) findViewById(R.id.top_ad_bg);
        ViewTreeObserver vto = img.getViewTreeObserver();
        // The listener is never removed and fires after every layout pass. View sizes are only
        // known after layout, which is why the resize waits for it; mLaunchFlag limits the work to
        // the first call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				fitTopAdSize();
			}
		});

		final Intent intent = getIntent();
		final String action = intent.getAction();
		// SHARPカメラから呼ばれた場合はスタートする. 何もなければ普通に立ち上げる.
		if("jp.co.sharp.android.ACTION_MODE_CAMERA".equals(action)){
			// When launched with this camera-mode action, the capture flow starts right away
			// instead of waiting for a button.
			startCamera();		// カメラを起動させる
		}
	}


	/**
	 * nagisaSDK 対応 画面の大きなサイズ調整（小さすぎる場合）
	 */
	private void fitTopAdSize() {
		// Example: app 1800, footer 150 plus margins 25+25 = 200, header 1200, menu 300. Since
		// 1200 < 1600, the image height becomes 1600 − 300 = 1300 while its width stays the same.
		if(!mLaunchFlag){
			mLaunchFlag = true;
			/******CPU画像サイズオーバーフィット体制に向けた処理******/
	        final RelativeLayout app = (RelativeLayout) findViewById(R.id.content_main_activity);
	        final int appHeight = app.getHeight();
	        final ImageView img = (ImageView) findViewById(R.id.top_ad_bg);
	        final int orgHeaderAdWidth = img.getWidth();
	        final int orgHeaderAdHeight = img.getHeight();


	        //メニュー部分の幅高さ
	        final RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.menulayout);
	        final int menuHeight = menuLayout.getHeight();


	        //広告部分の幅高さ
	        final RelativeLayout footerAdLayout = (RelativeLayout) findViewById(R.id.footer_ad_layout);
	        //広告部分のマージン取得（高さに換算する必要あり）
	        ViewGroup.MarginLayoutParams footerAdLayoutParam = (ViewGroup.MarginLayoutParams)footerAdLayout.getLayoutParams();

	        /*
	         * 広告部分の合計の高さ
	         * 高さ+marginの合計
	         */
	        final int footerAdHeight = footerAdLayout.getHeight()
	        							+ footerAdLayoutParam.topMargin
	        							+ footerAdLayoutParam.bottomMargin;

	        final RelativeLayout headerAdLayout = (RelativeLayout) findViewById(R.id.layout_header_menu);
	        final int headerAdHeight = headerAdLayout.getHeight();

	        // Only grows the header. When the header already fills the space above the footer,
	        // nothing changes.
	        if (headerAdHeight < (appHeight - footerAdHeight))  {

	            /*
	             * ヘッダー（広告+メニューを加えたレイアウトの高さ）に余裕がある＝調整が必要
	             * ヘッダーからメニュー部分を引いた枠に合わせて画像の高さ幅を変更
	             */
	        	final int newHeaderAdHeight = (appHeight - footerAdHeight) - menuHeight;



	        	// The new params replace the XML ones, so any rules or margins the image had in
	        	// the layout file are dropped.
	        	RelativeLayout.LayoutParams newLayoutParam = new RelativeLayout.LayoutParams(orgHeaderAdWidth, newHeaderAdHeight);
	            img.setLayoutParams(newLayoutParam);

	            /*************************カルーセルヨコタテリサイズ**************************/
	            final ViewPager viewPager = (ViewPager) findViewById(R.id.iv_wp_adv);
	            //もともとのwidthとheightを引っ張ってくる
	            final float viewPagerWidth = viewPager.getWidth();
	            final float viewPagerHeight = viewPager.getHeight();
	            //マージンの取得構文
	            ViewGroup.MarginLayoutParams viewPaherParam = (ViewGroup.MarginLayoutParams)viewPager.getLayoutParams();
	            final int viewPagerHeightMagin = viewPaherParam.topMargin + viewPaherParam.bottomMargin;

	            // The pager height comes from the image's height before the resize, not the new
	            // one. Example: 900 − 50 margin = 850, and a 600×400 pager becomes 850 × 1.5 =
	            // 1275 wide.
	            final int newViewPagerHeight = orgHeaderAdHeight - viewPagerHeightMagin;
	            final int newViewPagerWidth = (int) (newViewPagerHeight * (viewPagerWidth/viewPagerHeight));

	            //レイアウトごと作っちゃお
	            final RelativeLayout.LayoutParams newViewPagerLayoutParam = new RelativeLayout.LayoutParams(newViewPagerWidth, newViewPagerHeight);
	            // The fresh params carry no margins from the layout file; centring in the parent
	            // is the only rule restored.
	            newViewPagerLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

	            viewPager.setLayoutParams(newViewPagerLayoutParam);
	            /**************************************************************************/

	        }
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // activityStart and activityStop are paired in onStart and onStop so the tracker sees when
        // this screen becomes visible and when it is hidden.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // カルーセルのスレッドを止める
        mCarouselThread.interrupt();
    }


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	// キーイベント制御
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// 戻る
		if( (keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
			/*
			 * 戻るボタンを無効化して広告を表示する
			 */
			showAdRandamizeAndActivityFinish();

        	// Consuming Back stops the default finish. The screen closes only when showExchanger
        	// runs the finish runnable.
        	return true;
        }

		// Other keys return false without calling super, which reports them as unhandled.
		return false;
	}

	// パラメータ取得
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * 画像処理画面へ画像URIを渡す
		 */
    	Intent intent = new Intent(this, EditPhotoActivity.class);
    	// ギャラリー・画像検索からの選択
    	if ((requestCode == REQUEST_GALLARY) && (resultCode == RESULT_OK)) {
        	// Google Analytics
        	KameCameraApp.Tracker.send(MapBuilder.createEvent(
        			"\u30b3\u30f3\u30c6\u30f3\u30c4", "\u753b\u50cf\u30ea\u30bd\u30fc\u30b9", "\u30e9\u30a4\u30d6\u30e9\u30ea", 1L).build());

            // Request code 0 covers the gallery, image search, shop and settings. The first row's
            // _data column is the file path for the EXIF read.
            Cursor c = getContentResolver().query(data.getData(), null, null, null, null);
            c.moveToFirst();
            int degree = getRotateDegree(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            c.close();
            // degree is 90, 180 or 270 from EXIF, 0 for any other orientation, or -1 when the file
            // has no path or cannot be read.
            intent.putExtra("degree", degree);
            intent.setData(data.getData());


    	}
    	// カメラ撮影
    	else if ((requestCode == REQUEST_CAMERA) && (resultCode == RESULT_OK)) {
        	// Google Analytics
        	KameCameraApp.Tracker.send(MapBuilder.createEvent(
        			"\u30b3\u30f3\u30c6\u30f3\u30c4", "\u753b\u50cf\u30ea\u30bd\u30fc\u30b9", "\u30ab\u30e1\u30e9", 1L).build());

	    	SharedPreferences pref;
	    	String photoPath;

	    	pref = getSharedPreferences("KameCamera", MODE_PRIVATE);
	    	photoPath = pref.getString("photo_uri", null);

	    	// A null or empty value means no camera launch was recorded. The user then gets a
	    	// toast and the editor is not opened.
	    	if ((photoPath != null) && (photoPath.length() != 0)) {

	    		Cursor c = getContentResolver().query(Uri.parse("content://media" + photoPath), null, null, null, null);
	    		c.moveToFirst();
	    		String filepath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
	    		c.close();
	            int degree = getRotateDegree(filepath);
	            intent.putExtra("degree", degree);
	            Log.d("KameCamera", "degree:" + degree);
	    		intent.setData(Uri.parse("file://" + filepath));
	    	}
	    	else {
	    		Toast.makeText(this, "Can't find photo.", Toast.LENGTH_LONG).show();
	    		return;
	    	}
    	}
    	else {
    		// Cancelled results and unknown request codes open nothing.
    		return;
    	}



		/*
		 *  遷移画面のセット
		 */
		intent.setAction(Intent.ACTION_VIEW);
		// Both successful branches reach here with the URI and degree set, and open the editor
		// with ACTION_VIEW.
		startActivity(intent);
	}


    /**
     * 回転角度取得処理
     * @param filepath 画像ファイルのパス
     * @return 角度
     */
    private int getRotateDegree(final String filepath) {
        // A row without a file path is treated as an unreadable file.
        if (filepath == null) return -1;
        String _filepath = filepath.replace("file://", "");

        int degree = 0;
        try {
            ExifInterface ei = new ExifInterface(_filepath);
            // Any other orientation, including a missing tag, gives 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90) degree = 90;
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) degree = 180;
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) degree = 270;
        } catch (IOException e) {
            // -1 marks a file whose EXIF data could not be read, which is different from the 0
            // meaning no rotation.
            degree = -1;
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * ポイントマネージャーの初期化
     */
    private void initializePointManager() {
        // ポイント情報を先に取っておく(ここでは直接ポイント情報はいらない)
        PointManager.getInstance(
                getApplicationContext()).initialize(getApplicationContext(),
                new PointManager.Callback() {

                    // The first callback handles the initial point fetch: success does nothing,
                    // and failure shows the HTTP error dialog. The second callback handles the
                    // login event.
                    @Override
                    public void succeed(int point) {

                    }

                    @Override
                    public void failed() {
                        // ポイント取得に失敗した時の処理

                		String title = getResources().getString(R.string.httperror_title);
                		String message = getResources().getString(R.string.httperror_message);
                		// Dialogs need an activity context, so MainActivity.this is used even
                		// though PointManager was given the application context.
                		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                		dialog.setTitle(title);
                		dialog.setMessage(message);
                		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                			@Override
							public void onClick(final DialogInterface dialog, final int id) {
                				dialog.cancel();
							}
                		});
                		dialog.show();
                    }
                },
        		// ログインイベントの実装
                new PointManager.Callback() {
                	@Override
					public void succeed(int point) {

                        // ポイント情報が取得できた時の処理
                        String title;
                        String message;
                        // The first launch gets the welcome title and message, and every later
                        // successful login gets the login pair.
                        if (PointManager.getInstance(getApplicationContext()).isFirstLaunch()) {
                        	title = getResources().getString(R.string.firststart_title);
                        	message = getResources().getString(R.string.firststart_message);
                        } else {
                        	title = getResources().getString(R.string.login_title);
                        	message = getResources().getString(R.string.login_message);
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                        dialog.setTitle(title);
                        dialog.setMessage(message);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
                        dialog.show();
                	}

                    @Override
                    public void failed() {
                        // ポイント情報取得に失敗した時の処理

                		String title = getResources().getString(R.string.httperror_title);
                		String message = getResources().getString(R.string.httperror_message);
                		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                		dialog.setTitle(title);
                		dialog.setMessage(message);
                		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
                		dialog.show();
                    }
                }
        );
    }


    /**
     * This "launched" counter is separate from the splash screen's "launch_times" counter,
     * although both live in the same preferences file.
     */
    private void showQuestionReviewDialog() {

    	final SharedPreferences pref = getSharedPreferences("KameCamera", MODE_PRIVATE);

    	//
    	// アプリが何回起動されたか記録するラウンチカウント
    	//
    	int launched = pref.getInt("launched", 0);

        //
        // レビュー促進ダイアログを表示するかどうかの設定を読み込み
        //
    	boolean indicatedialog = pref.getBoolean("dialog", true);

        // データ保存インスタンス取得
        SharedPreferences.Editor editor = pref.edit();

        // ラウンチカウントのインクリメント
        launched++;
        // The counter is committed before the check, so it advances whether or not the prompt is
        // shown.
        editor.putInt("launched", launched).commit();



    	//
        // 偶数回目の起動時、かつ「今後表示しない」が選ばれていない場合のみ表示する
        //
        if (launched % 2 == 0 && (indicatedialog) ) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(null);
    		builder.setMessage(getString(R.string.review_dialog_text));
    		builder.setPositiveButton(R.string.review_dialog_review, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    	        	// Opens this app's store listing through the market: scheme.
    	        	Uri uri = Uri.parse("market://details?id=jp.lorvavo.nagisa.camecamera");
    	        	Intent i = new Intent(Intent.ACTION_VIEW, uri);
    	        	startActivity(i);
    			}
    		});
    		// "Later" does nothing, so the prompt comes back on the next even launch.
    		builder.setNeutralButton(R.string.review_dialog_after, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    			}
    		});
    		builder.setNegativeButton(R.string.review_dialog_never, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    				// Sets the flag that turns the prompt off for all later launches.
    				pref.edit().putBoolean("dialog", false).commit();
    			}
    		});
    		builder.setCancelable(true);
    		AlertDialog ad = builder.create();
    		ad.show();
        }
    }

    private void showSelectPhotoLibraryDialog() {

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_library_dialog_title);

        String[] selectItems = {
        		getResources().getString(R.string.select_library_dialog_item_global),
        		getResources().getString(R.string.select_library_dialog_item_local)
        };

        // which is the tapped index, matched against the SELECT_LIBRARY constants.
        builder.setItems(selectItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // 選択アイテムより処理を分ける
            	switch (which) {
            	// Google画像検索の場合
				case SELECT_LIBRARY_GLOBAL:
					launchGoogleImageSearch();
					break;
				// 端末内写真の場合
				case SELECT_LIBRARY_LOCAL:
					launchGallary();
					break;

				default:
					break;
				}
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void launchGoogleImageSearch() {

        // Google画像検索Activityをコール
        Intent intent = new Intent(this, SearchImageActivity.class);
        // Opens the image search screen with the gallery request code, so a chosen image returns
        // through the same branch.
        startActivityForResult(intent, REQUEST_GALLARY);
    }

    private void launchGallary() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_GALLARY);
    }

    /**
     * 広告を表示し、閉じられたらアクティビティを終了する
     */
    private void showAdRandamizeAndActivityFinish() {
        // The Runnable runs after the exchanger ad is closed, and that is the only place this
        // screen finishes on Back.
        showExchanger(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
    }


    private void startCamera() {

        // カメラ
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp gives each capture a distinct title.
        String filename = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Creates an empty MediaStore image row. Through EXTRA_OUTPUT, the camera app writes the
        // photo into this row.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // 保存
        SharedPreferences pref;
        pref = getSharedPreferences("KameCamera", MODE_PRIVATE);
        // The path must be saved before launching, because onActivityResult reads it back from
        // preferences to find the photo.
        pref.edit().putString("photo_uri", photoUri.getPath()).commit();

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }
}
