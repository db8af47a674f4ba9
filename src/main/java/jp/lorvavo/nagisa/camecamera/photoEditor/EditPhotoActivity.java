/*
 * Lets the user place stickers over a photo and export the result as a JPEG. onCreate sets up an
 * image cache and the controls, but waits for the first global layout, when the main frame has a
 * size, before loading the photo. The photo is downsampled, rotated by the "degree" extra, scaled
 * to fit, and shown inside mPhotoFrame, which is resized to match it. Stickers come back from the
 * sticker list through onActivityResult and are added to mPhotoFrame; its selected view and
 * history drive the opacity, flip, delete and undo controls. The done action renders mPhotoFrame
 * to a file and opens the preview screen.
 */
package jp.lorvavo.nagisa.camecamera.photoEditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import jp.lorvavo.nagisa.camecamera.BaseActivity;
import jp.lorvavo.nagisa.camecamera.KameCameraApp;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.Utils;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageCache;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageFetcher;
import jp.lorvavo.nagisa.camecamera.common.view.SeekBarEx;
import jp.lorvavo.nagisa.camecamera.preview.ImagePreviewActivity;
import jp.lorvavo.nagisa.camecamera.stickerShop.StickerListActivity;

public class EditPhotoActivity extends BaseActivity{

	// This is the directory name for save photo files.
	private static final String SAVE_DIR_NAME = "KameCamera";

	/**
	 * 編集画面メイン部分のFrame。ここから写真を生成するので有効化が必要。
	 */
	private HistoricalFrameLayout mPhotoFrame;

	private Button mDeleteButton;
	private Button mAddButton;
	/**
	 * Hidden until a sticker is added. Its progress divided by 100 becomes the selected sticker's
	 * alpha, so 100 means fully opaque.
	 */
	private SeekBarEx mOpecitySeekBar;
	private ImageButton mFlipButton;
	private ImageView mFlipButtonView;

	/**
	 * Created in onCreateOptionsMenu and kept disabled until a sticker is placed.
	 */
	private Button doneButton;
	/**
	 * Makes the global layout listener load the photo once. It is also set on load failure, so the
	 * listener does nothing more while the activity finishes.
	 */
	private boolean layouted;
	private RelativeLayout frame;

	/**
	 * Supplies the photo named by the BG_URL extra and the bitmaps of shop stickers, backed by the
	 * "kc_cache" cache.
	 */
	private ImageFetcher mImageFetcher;

	private EditPhotoAddTutorial mAddTutorial;
	private EditPhotoFlipAlphaTutorial mFlipAlphaTutorial;
	private EditPhotoScaleTutorial mScaleTutorial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);


		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.editphoto_title);



		//Bitmapキャッシュロード
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The thumb size passed to the fetcher is the shorter side of the display.
		int imageThumbSize = display.getWidth() < display.getHeight() ? display.getWidth():display.getHeight();
		mImageFetcher = new ImageFetcher(getApplicationContext(), imageThumbSize);

		float memcacheSizePercent = .25f;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "kc_cache");
		cacheParams.setMemCacheSizePercent(memcacheSizePercent);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		final RelativeLayout mainframe = (RelativeLayout)findViewById(R.id.main_frame);
		ViewTreeObserver vto = mainframe.getViewTreeObserver();
		// Views have no size yet during onCreate, so the photo is fitted here. The listener can
		// fire on every layout pass, hence the layouted check.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			final Intent data = getIntent();

			@Override
			public void onGlobalLayout() {
				if (layouted == false) {
					Bitmap backImg = null;
					// 写真エリアの長辺、短辺を算出
					RelativeLayout editPart = (RelativeLayout)findViewById(R.id.main_frame);
					int tmph = editPart.getHeight();
					int tmpw = editPart.getWidth();
					final int editframewidth;
					final int editframeheight;
					// Normalises to portrait whatever the current orientation: width takes the
					// shorter side and height the longer. For example, a 1600x1080 area gives
					// width 1080 and height 1600.
					if (tmph > tmpw) {
						editframewidth = tmpw;
						editframeheight = tmph;
					} else {
						editframewidth = tmph;
						editframeheight = tmpw;
					}


					int degree = 0;
					if(getIntent().getExtras() != null){
						degree = getIntent().getExtras().getInt("degree", 0);
					}


					//写真を取り出す
					if(data.getData() == null){
						// With no content URI, the photo is looked up in the image cache under the
						// BG_URL extra.
						String url = data.getStringExtra("BG_URL");
						backImg = mImageFetcher.getBitmapFromCache(url);
					}else{
						try{
							InputStream in = getContentResolver().openInputStream(data.getData());
							BitmapFactory.Options options = new BitmapFactory.Options();
							// This bounds-only pass reads the photo's size without allocating its
							// pixels.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(in, null, options);

							int imageWidth = 0;
							int imageHeight = 0;
							// After a 90 or 270 degree turn the shown width is the stored height,
							// so the sides are swapped before picking a sample size.
							if(degree == 90 || degree == 270){
								imageWidth = options.outHeight;
								imageHeight = options.outWidth;
							}else{
								imageWidth = options.outWidth;
								imageHeight = options.outHeight;
							}


							// Example: a 4000x3000 photo at 0 degrees in a 1080x1600 frame gives
							// round(3000/1080) = 3, so it decodes at about 1333x1000.
							int inSampleSize = calcSampleSize(imageWidth, imageHeight, editframeheight, editframewidth);

							in.close();

							options.inSampleSize = inSampleSize;
							options.inJustDecodeBounds = false;

							in = getContentResolver().openInputStream(data.getData());
							backImg = BitmapFactory.decodeStream(in, null, options);
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// A photo that cannot be read closes the editor.
					if (backImg == null) {
						layouted = true;
						Toast.makeText(EditPhotoActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
						finish();
						return;
					}


					int imgh = 0; 
					int imgw = 0;
					// imgw and imgh are the photo's sides after rotation, which decide the scale
					// below.
					if(degree == 90 || degree == 270){
						imgh = backImg.getWidth();
						imgw = backImg.getHeight();
					}else{
						imgh = backImg.getHeight();
						imgw = backImg.getWidth();
					}



					//写真を回転、リサイズ
					Matrix mtrx = new Matrix();
					mtrx.postRotate(degree);
					// A portrait photo has its height scaled to the frame's long side, and any
					// other photo has its width scaled to the short side. Example: 1333x1000 in a
					// 1080x1600 frame scales by 1080/1333 ≈ 0.81, to about 1080x810.
					if (imgh > imgw) {
						mtrx.postScale((float)editframeheight / (float)imgh, (float)editframeheight / (float)imgh);
					} else {
						mtrx.postScale((float)editframewidth / (float)imgw, (float)editframewidth / (float)imgw);
					}
					// Rotation and scaling are done in a single pass. Passing false turns off
					// bilinear filtering.
					backImg = Bitmap.createBitmap(backImg, 0, 0, backImg.getWidth(), backImg.getHeight(), mtrx, false);



					// 写真フレームの大きさを表示する写真に合わせる
					mPhotoFrame = (HistoricalFrameLayout)findViewById(R.id.photo_frame);
					// Sizing the frame to the bitmap makes the exported drawing cache cover
					// exactly the photo and its stickers.
					ViewGroup.LayoutParams lp = mPhotoFrame.getLayoutParams();
					lp.width = backImg.getWidth();
					lp.height = backImg.getHeight();
					mPhotoFrame.setLayoutParams(lp);

					// 背景画像を表示
					ImageView backGround = (ImageView)findViewById(R.id.background);
					frame = (RelativeLayout)findViewById(R.id.main_frame);
					backGround.setImageBitmap(backImg);
					frame.setBackgroundColor(Color.BLACK);
					layouted = true;
				}

			}
		});


		mOpecitySeekBar = (SeekBarEx)findViewById(R.id.opacity_slider);

		// Set custom drawables.
		mOpecitySeekBar.setBackgroundResource(R.drawable.kame_opacity_slider_track);
		mOpecitySeekBar.setThumbByResource(R.drawable.kame_opacity_slider_button_normal);
		mOpecitySeekBar.setEmptyProgress();
		mOpecitySeekBar.setOnSeekBarChangeListener(new OnOpecitySeekChangeListener());
		mOpecitySeekBar.setVisibility(View.GONE);

		mFlipButton = (ImageButton) findViewById(R.id.flip_btn_bg);
		mFlipButton.setOnClickListener( new OnFlipChangeListener());
		mFlipButton.setVisibility(View.GONE);
		mFlipButtonView = (ImageView) findViewById(R.id.flip_btn);
		mFlipButtonView.setVisibility(View.GONE);
		mDeleteButton = (Button)findViewById(R.id.edit_delete_button);
		mDeleteButton.setOnClickListener(new onTrashClicklistner());

		mAddButton = (Button)findViewById(R.id.edit_add_button);
		mAddButton.setOnClickListener(new onAddClicklistner());

		initializeUndoRedo();

		initializeTutorial();

	}

	/**
	 * The Up button and the Back key share this dialog. Only "Yes" leaves, and the edit is
	 * discarded.
	 */
	private void alertBackBtnPressed(Context context) {
		new AlertDialog.Builder(context)
		.setMessage(R.string.ask_for_confirmation_edit_photo_activity)
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditPhotoActivity.this.finish();
			}
		}).show();
	}


	private void outputPicture() {
		Bitmap cache_bmp;
		FileOutputStream filePicture = null;

		try {
			// Turning the drawing cache off and then on drops any old capture, so the bitmap
			// reflects the current stickers.
			mPhotoFrame.setDrawingCacheEnabled(false);
			mPhotoFrame.setDrawingCacheEnabled(true);
			cache_bmp = Bitmap.createBitmap(mPhotoFrame.getDrawingCache());

			// Do nothing when bitmap is null.
			if (cache_bmp == null) {
				return;
			}

			// filename
			String dstOfPic = "screen";

			// The name is "screen" followed by the calendar fields, joined with no padding or
			// separators, then ".jpeg".
			Calendar now = Calendar.getInstance();
			StringBuffer sb = new StringBuffer();
			sb.append(dstOfPic);
			sb.append(now.get(Calendar.YEAR));
			sb.append(now.get(Calendar.MONTH));
			sb.append(now.get(Calendar.DAY_OF_MONTH));
			sb.append(now.get(Calendar.HOUR));
			sb.append(now.get(Calendar.MINUTE));
			sb.append(now.get(Calendar.SECOND));
			sb.append(".jpeg");

			File path = new File(getFilesDir(), SAVE_DIR_NAME);
			if (path.exists() == false) {
				path.mkdir();
			} else {
				// Old exports are removed, so the folder keeps only the newest file.
				for (File f : path.listFiles()) {
					f.delete();
				}
			}

			File outPath = new File(path.getPath(), sb.toString());
			filePicture = new FileOutputStream(outPath);
			// JPEG at quality 100. The stream is flushed before the path goes to the preview and
			// is closed in finally.
			cache_bmp.compress(Bitmap.CompressFormat.JPEG, 100, filePicture);
			filePicture.flush();

			//プレビュー画面呼び出し
			Intent intent = new Intent(this, ImagePreviewActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			Bundle bundle = new Bundle();
			// The preview receives the file path and EDIT_PREVIEW mode.
			bundle.putString("OutputPath", outPath.getPath());
			bundle.putSerializable("preview_mode", ImagePreviewActivity.PreviewMode.EDIT_PREVIEW);
			intent.putExtras(bundle);
			startActivity(intent);


		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (filePicture != null) {
				try {
					filePicture.close();
				} catch (IOException e) {
				}
			}
		}

	}


	@Override
	protected void onActivityResult(int reqCd, int resultCd, Intent data){
		// Request code 0 is the sticker list started by onAddClicklistner. Only RESULT_OK adds a
		// sticker and shows the sticker tutorial.
		switch(reqCd){
		case 0:
			switch(resultCd){
			case RESULT_OK:
				putStickerBitmapToEditPhotoView(data);
				showEditStickerTutorial();
			default:
				return;
			}
		default:
			return;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch(item.getItemId()) {
		// Up shows the same confirmation as Back and consumes the event. Other items go to the
		// superclass.
		case android.R.id.home:
			alertBackBtnPressed(this);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuItem done = menu.add(R.string.done);
		// The item's action view is this button, so enabling or disabling the button gates the
		// done action.
		doneButton = getActionMenuItemButton(R.string.done);
		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//GoogleAnalyticsのイベントトラッキング
				final SharedPreferences pref = getSharedPreferences("KameCamera", Context.MODE_PRIVATE);
				// Stores a running count of completed edits in preferences and sends it as the
				// analytics label. For example, the third completion sends "3回". Then it exports.
				int i = pref.getInt("done_edit_photo_times", 0);
				pref.edit().putInt("done_edit_photo_times",++i).commit();

				KameCameraApp.Tracker.send(MapBuilder.createEvent(
						"コンテンツ",      // Event category (required)
						"編集完了",   // Event action (required)
						i + "回",   // Event label
						1L)         // Event value
						.build());
				outputPicture();
			}
		});
		done.setActionView(doneButton);
		done.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM |
				MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		doneButton.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	private void putStickerBitmapToEditPhotoView(Intent data){
		Bundle bundle = data.getExtras();
		// isDefault chooses between a bundled resource (resId) and a cached shop image (filename).
		boolean isDefault = bundle.getBoolean("isDefault");
		String filename = bundle.getString("filename");
		int resId = bundle.getInt("resId");
		Bitmap bitmap;
		if(isDefault){
			bitmap = BitmapFactory.decodeResource(getResources(), resId);
		}
		else{
			bitmap = mImageFetcher.getBitmapFromCache(filename);
		}
		EditPhotoView editPhotoView = new EditPhotoView(this, bitmap, mPhotoFrame);
		editPhotoView.setMargine(1.3f);
		mPhotoFrame.addView(editPhotoView);
		// The new sticker becomes selected, so the slider and flip act on it. Delete, undo and
		// done are enabled.
		mPhotoFrame.setSelectedView(editPhotoView);
		showEditButtons();
		mDeleteButton.setEnabled(true);
		setUndoButtonEnabled(true);
		setActionItemEnabled(true);
	}

	private void setUndoButtonEnabled(boolean b){
		setButtonEnabled(new int[] {R.id.edit_undo_button, R.id.edit_undo_text}, b);
	}

	private void setRedoButtonEnabled(boolean b){
	}

	private void setActionItemEnabled(boolean b){
		doneButton.setEnabled(b);
	}

	@SuppressLint("NewApi")
	private void setButtonEnabled(int [] ids, boolean value){
		for(int id:ids){
			View button = findViewById(id);
			button.setEnabled(value);
			
			if(Utils.hasHoneycomb()){
				button.setAlpha(value ? 1.0f : 0.4f);
			}
		}
	}


	private void showEditButtons(){
		// The slider and flip appear only when Utils.hasHoneycomb() is true. The slider resets to
		// 100 (opaque) for each new sticker.
		if( Utils.hasHoneycomb() ){
			mOpecitySeekBar.setVisibility(View.VISIBLE);
			mOpecitySeekBar.setProgress(100);
			mFlipButton.setVisibility(View.VISIBLE);
			mFlipButtonView.setVisibility(View.VISIBLE);
		}
	}

	private void hideEditButtons(){
		mOpecitySeekBar.setVisibility(View.GONE);
		mFlipButton.setVisibility(View.GONE);
		mFlipButtonView.setVisibility(View.GONE);
	}

	public SeekBarEx getOpecitySeekBar(){ return mOpecitySeekBar; }


	/*透明度*/
	private class OnOpecitySeekChangeListener implements SeekBar.OnSeekBarChangeListener{
		@SuppressLint("NewApi")
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// For example, progress 40 gives alpha 0.4.
			float alpha = progress / 100.0f;
			EditPhotoView view = mPhotoFrame.getSelectedView();
			if( view != null ) {
				view.setAlpha(alpha);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// スライダーをタッチした瞬間だけ履歴をセーブ
			final EditPhotoView view = mPhotoFrame.getSelectedView();
			// One history entry is saved for each drag rather than each progress step, so one undo
			// restores the whole drag.
			if(view != null) {
				mPhotoFrame.addHistory(view, HistoricalFrameLayout.VIEW_UPDATE);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}}

	/*水平反転*/
	private class OnFlipChangeListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Does nothing when no sticker is selected. Otherwise it records the flip so undo can
			// revert it.
			EditPhotoView view = mPhotoFrame.getSelectedView();
			if( view != null ) {
				view.flipHorizontal();
				// flipをしたスタンプをHistoryに記録
				mPhotoFrame.addHistory(view, HistoricalFrameLayout.VIEW_UPDATE);
			}
		}
	}

	private class onAddClicklistner implements View.OnClickListener{
		@Override
		public void onClick(View v) {


			Intent i = new Intent(EditPhotoActivity.this,StickerListActivity.class);
			// Request code 0 is matched in onActivityResult.
			i.putExtra("stickershop_start",1);
			startActivityForResult(i,0);
		}
	}

	/**
	 * ゴミ箱ボタン
	 */
	private class onTrashClicklistner implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			mPhotoFrame.removeSelectedView();
			Log.d("TKC", "child count:" +mPhotoFrame.getChildCount());
			// After a removal, a child count of one or less is treated as no stickers left, so the
			// edit controls are hidden.
			if( mPhotoFrame.getChildCount() <= 1 ) {
				hideEditButtons();
				mDeleteButton.setEnabled(false);
			}
		}
	}


	/**
	 * バックキー押下時に確認ダイアログを表示する．
	 */
	@Override
	public void onBackPressed() {
		alertBackBtnPressed(this);
	}


	/**
	 * Undo, Redoボタン用の初期化
	 */
	private void initializeUndoRedo(){

		ImageButton undoButton = (ImageButton)findViewById(R.id.edit_undo_button);

		setUndoButtonEnabled(false);
		undoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty undo history disables undo. The remaining child count decides whether
				// delete and the edit controls stay available.
				mPhotoFrame.undo();
				if(mPhotoFrame.isUndoEmpty()){
					hideEditButtons();
					setUndoButtonEnabled(false);
					mDeleteButton.setEnabled(false);
				}
				if(mPhotoFrame.getChildCount() <= 1){
					hideEditButtons();
					mDeleteButton.setEnabled(false);
				}
				else{
					mDeleteButton.setEnabled(true);
				}
			}});

		setRedoButtonEnabled(false);
	}


	private void initializeTutorial(){
		final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		mAddTutorial = new EditPhotoAddTutorial(this, contentView);
		// On first launch, the touch-block layer catches the first touch, hides the add tutorial
		// and removes itself. Otherwise the layer is hidden at once.
		mAddTutorial.show(1000);
		mFlipAlphaTutorial = new EditPhotoFlipAlphaTutorial(this, contentView);
		mScaleTutorial = new EditPhotoScaleTutorial(this, contentView);
		View dummy = findViewById(R.id.layout_dummy_touch_block);
		if(mAddTutorial.isFirstLaunched()){
			dummy.setFocusable(true);
			dummy.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mAddTutorial.hide(400);

						View dummy = findViewById(R.id.layout_dummy_touch_block);
						dummy.setFocusable(false);
						dummy.setVisibility(View.GONE);
						result = true;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					return result;
				}
			});
		}
		else{
			dummy.setVisibility(View.GONE);
		}
	}

	private void showEditStickerTutorial(){
		// The layer becomes visible and catches a touch only if the flip and alpha tutorial
		// reports a first launch. That touch hides both sticker tutorials and removes the layer.
		mFlipAlphaTutorial.show(1000);
		mScaleTutorial.show(1000);
		final View dummy = findViewById(R.id.layout_dummy_touch_block);
		dummy.setFocusable(true);
		if(mFlipAlphaTutorial.isFirstLaunched()){
			dummy.setVisibility(View.VISIBLE);
			dummy.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mFlipAlphaTutorial.hide(400);
						mScaleTutorial.hide(400);

						View dummy = findViewById(R.id.layout_dummy_touch_block);
						dummy.setFocusable(false);
						dummy.setVisibility(View.GONE);
						result = true;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					return result;
				}
			});
		}
		else{
			dummy.setFocusable(false);
		}
	}
	
	/**
	 * Returns 1 when the photo fits the frame. Otherwise it returns the rounded ratio of the
	 * shorter side to the matching frame side. A result of 0 is treated by BitmapFactory like 1.
	 */
	static private int calcSampleSize(int width, int height, int frameWidth, int frameHeight){
		int inSampleSize = 1;
		if (height > frameHeight || width > frameWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / frameHeight);
			} else {
				inSampleSize = Math.round((float) width / frameWidth);
			}
		}
		return inSampleSize;
	}
	
	
}
