/*
 * Shows the detail screen for one not-yet-purchased sticker set, picked by the "SelectIndex"
 * extra, with its sample image, price in points and a grid of its sticker images. Every image goes
 * through one ImageFetcher with a memory cache, which must exist before the sample load and the
 * grid adapter use it. The lifecycle callbacks pause, resume, flush and close that fetcher. The
 * download button compares the set's price with the user's current points. If there are enough, it
 * returns RESULT_OK with the sticker's id, slug, point and name to the caller; if not, it shows an
 * alert.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import jp.lorvavo.nagisa.camecamera.BaseActivity;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageCache;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageFetcher;
import jp.lorvavo.nagisa.camecamera.common.view.RecyclingImageView;

public class StickerShopDescActivity extends BaseActivity {
	/**
	 * The entry at the passed index in the director's not-purchased list, so the caller must
	 * compute the index against that same list in the same order.
	 */
	private StickerData mStickerData;
	private ImageFetcher mImageFetcher;
	private GridViewAdapter mGridViewAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickershop_desc);
		
		// getExtras() is null when the intent carries no extras, so a caller that omits
		// "SelectIndex" makes this line throw.
		int index = getIntent().getExtras().getInt("SelectIndex");
		StickerDirector sDirector = StickerDirector.getInstance(this);
		mStickerData = sDirector.getNotPurchaseStickerData(index);
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.stickershop_title);
		
		// Order matters: the sample image load and the grid adapter's getView both call
		// mImageFetcher, so it has to be built first.
		initializeImageFetcher();
		initializeGridViewAdapter();

		ImageView sampleImageView = (ImageView)findViewById(R.id.sticker_sample_image);
		mImageFetcher.loadImage(mStickerData.sampleUrl, sampleImageView);
		
		TextView pointTextView = (TextView)findViewById(R.id.point_value);
		// Concatenating with "" turns the int into text; setText(int) would instead treat the
		// number as a string resource id.
		pointTextView.setText(""+mStickerData.point);
		
		ImageButton downloadButton = (ImageButton)findViewById(R.id.download_button);
		downloadButton.setOnClickListener(new OnDownloadButtonClickListener());
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
		// Starts the scroll view at its top, whatever content size the grid gives it.
		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mImageFetcher.closeCache();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Clears the paused flag, tells running loads to exit early and flushes the cache;
		// onResume turns only the early-exit flag back off.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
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
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result;
		switch ( item.getItemId() ) {
		case android.R.id.home:
			// No result is set here, so the caller receives RESULT_CANCELED and treats the set as
			// not bought.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected( item );
		}
		
		return result;
	}
	
	private void initializeImageFetcher() {
		//画像読み込み用クラス生成
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowManager.getDefaultDisplay();

		int imageSize;
		// The target image size is the shorter display side; for example, a 720x1280 screen gives
		// 720.
		if ( disp.getWidth() < disp.getHeight() )
			imageSize = disp.getWidth();
		else
			imageSize = disp.getHeight();

		mImageFetcher = new ImageFetcher(getApplicationContext(), imageSize);
		// The memory cache gets a 0.25 share, and the cache is named "kc_cache", the same name the
		// pager adapter uses.
		float memCacheSize = 0.25F;
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(getApplicationContext(), "kc_cache");
		params.setMemCacheSizePercent(memCacheSize);
		mImageFetcher.addImageCache(getSupportFragmentManager(), params);
	}
	
	private void initializeGridViewAdapter() {
		// The resource id 0 is never used, because getView builds its own image views and does not
		// call the superclass.
		mGridViewAdapter = new GridViewAdapter(
				getApplicationContext(), 
				0, 
				mStickerData.fileUrls);
		
		StickerGridView gridView = (StickerGridView)findViewById(R.id.sticker_grid_view);
		gridView.setAdapter(mGridViewAdapter);
		gridView.setExpanded(true);
	}
	
	private class OnDownloadButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PointManager pointDirector = PointManager.getInstance(getApplicationContext());
			int nowPoint = pointDirector.getPoint();
			
			// The comparison is strict, so a price of 100 with exactly 100 points shows the
			// dialog. The balance is not changed here; the caller gets the sticker details and
			// acts on them.
			if(mStickerData.point < nowPoint) {
				Intent intent = new Intent();
				intent.putExtra("IsPurchased", true);
				intent.putExtra("sticker_id", mStickerData.id);
				intent.putExtra("sticker_slug", mStickerData.slug);
				intent.putExtra("sticker_point", mStickerData.point);
				intent.putExtra("sticker_name", mStickerData.name);
				
				setResult(RESULT_OK, intent);
				
				finish();
			}
			else {
				String title = getResources().getString(R.string.cannot_buy_sticker_title);
				String msg = getResources().getString(R.string.cannot_buy_sticker_message);
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(StickerShopDescActivity.this);
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
		}
	}
	
	private class GridViewAdapter extends ArrayAdapter<String> {
		private Context mContext;
		
		/**
		 * The activity passes the application context, which is used only to create views and to
		 * read the window service.
		 */
		public GridViewAdapter(Context context, int textViewResourceId,	List<String> objects) {
			super(context, textViewResourceId, objects);
			
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells are made only when there is no recycled view. Each cell is a third of the
			// display width wide and 40 px taller than wide; for example, a width of 1080 gives
			// 360x400.
			if (convertView == null) {
				imageView = new RecyclingImageView(mContext);
				
				//画像サイズ設定
				WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
				int boundWidth = windowManager.getDefaultDisplay().getWidth();
				int cellWidth = boundWidth / 3;
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setLayoutParams(
						new AbsListView.LayoutParams(
								cellWidth, 
								cellWidth+40));
			}
			else {
				imageView = (ImageView)convertView;
			}
			
			String url = this.getItem(position);
			if (url != null) {
				mImageFetcher.loadImage(url, imageView);
			}
			
			return imageView;
		}
	}
}
