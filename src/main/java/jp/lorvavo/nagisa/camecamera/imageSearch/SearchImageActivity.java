/*
 * Runs a keyword image search, shows the thumbnails in a four-column grid, and opens the photo
 * editor on an image picked through a preview dialog. The search button clears the results and
 * requests pages 0 to 2. Scrolling to the end of the grid requests one more page, until page 8 has
 * been requested. Each async callback appends its results to the adapter, in the order the
 * callbacks arrive. One ImageFetcher loads both the grid thumbnails and the dialog preview, and
 * its cache follows the activity's resume, pause and destroy.
 */
package jp.lorvavo.nagisa.camecamera.imageSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.lorvavo.nagisa.camecamera.BaseActivity;
import jp.lorvavo.nagisa.camecamera.KameCameraApp;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageCache;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageFetcher;
import jp.lorvavo.nagisa.camecamera.common.search.ResponseData;
import jp.lorvavo.nagisa.camecamera.common.search.SearchImageAsync;
import jp.lorvavo.nagisa.camecamera.common.view.RecyclingImageView;
import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoActivity;

public class SearchImageActivity extends BaseActivity {

	public static final String TAG = "SearchImageActivity";

	/**
	 * Highest page index searchImage will request; since mPage starts at -1, pages 0 through 8 can
	 * be fetched, nine in all.
	 */
	private static final int MAX_SEARCH_PAGE = 8;
	
	private SearchImageAsync mSearchImageAsync;
	/**
	 * Index of the last page requested, or -1 before any search; shared by the button and scroll
	 * paths, so both continue the same sequence.
	 */
	private int mPage;
	
	private ImageFetcher mImageFetcher;
	private EditText mKeywordEditText;
	private Button mSearchButton;
	private GridView mGridView;
	private GridAdapter mGridAdapter;
	/**
	 * True only while the user is touch-scrolling or flinging, so that onScroll calls caused by
	 * layout changes do not load more pages.
	 */
	private boolean mGridScrollFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchimage);

        // ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.searchimage_title);
		actionBar.setIcon(null);
		
		mKeywordEditText = (EditText)findViewById(R.id.search_text);
		// Only gaining focus is handled: the default text is cleared, but losing focus does not
		// restore it.
		mKeywordEditText.setOnFocusChangeListener(new OnKeywordEditTextFocusChangeListener());
		
		// テキストを画像検索時のデフォルトに設定
		clearFocusKeywordEditText();
		
		mSearchButton = (Button)findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(new OnSearchButtonClickListener());
		
		mGridView = (GridView)findViewById(R.id.search_image_result_list);
		mGridView.setNumColumns(4);
		mGridView.setOnScrollListener(new OnGridViewScrollListener());
		mGridView.setOnItemClickListener(new OnGridViewItemClickListener());
		
		mGridAdapter = new GridAdapter(getApplicationContext());
		mGridView.setAdapter(mGridAdapter);
		mGridScrollFlag = false;
		
		
		// 検索クラス
		mSearchImageAsync = new SearchImageAsync();
		mSearchImageAsync.setCallback(new OnSearchImageCompleteListener());
		mSearchImageAsync.setImageType("jpg");	// 画像形式はjpg固定
		
		WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		
		int size = 0;
		// Uses the shorter screen side, so the value is the same in portrait and landscape; for
		// example 720x1280 gives 720.
		if(width < height) {
			size = width;
		} else {
			size = height;
		}
		
		// ImageFetcher を生成
		mImageFetcher = new ImageFetcher(getApplicationContext(), size);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "kc_cache");
		// Allows a quarter of the memory-cache budget for the "kc_cache" cache.
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		
		// ページ指定（未検索は-1）
		mPage = -1;
	}

    @Override
    protected void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // Rebinds the visible cells so their thumbnails are requested again after the fetcher is
        // re-enabled.
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases paused work before telling the tasks to exit early and flushing the cache.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	///////////////////////////////////////////////////////
	// private
	///////////////////////////////////////////////////////
	/** キーワードのEditTextにフォーカスが付いたときのテキストと文字色の変更 */
	private void addFocusKeywordEditText() {
		// Removes the grey default text so the user starts typing in an empty field.
		mKeywordEditText.setText("");
		mKeywordEditText.setTextColor(Color.BLACK);
	}
	
	/** EditTextからフォーカスを外してデフォルト表示に戻す */
	private void clearFocusKeywordEditText() {
		mKeywordEditText.clearFocus();
		mKeywordEditText.setText(R.string.searchimage_default_edittext);
		mKeywordEditText.setTextColor(Color.GRAY);
	}
	
	
	/** 画像検索 */
	private void searchImage() {
		
		String keyword = mKeywordEditText.getText().toString();
		
		// If the field was never focused, it still holds the default text, and that text is what
		// gets searched.
		if(keyword == null || "".equals(keyword)) {
			// キーワードがない場合
			showToast(R.string.searchimage_edittext_is_empy_message);
			
		} else {
			// Each call advances the page before executing, so the first call after a reset
			// requests page 0; at mPage 8 the call does nothing and shows no toast.
			if(mPage < MAX_SEARCH_PAGE) {
				mPage++;
				mSearchImageAsync.setPage(mPage);
				mSearchImageAsync.executeAsync(keyword);
				showToast(R.string.searchimage_wait_search_toast);
			}
		}
	}
	
	/** 画像検索結果をリセットする */
	private void resetResult() {
		// Back to -1, so the next searchImage requests page 0 again.
		mPage = -1;
		mGridAdapter.resetItem();
		mGridAdapter.notifyDataSetChanged();
		mGridView.invalidateViews();
	}
	
	/** 画像検索結果を追加する */
	private void addResult(ArrayList<ResponseData> datas) {
		mGridAdapter.addItems(datas);
		mGridAdapter.notifyDataSetChanged();
		mGridView.invalidateViews();
	}
	
	/**
	 * 確認ダイアログを表示し、決定ボタンを押すとEditPhotoActivityに飛ぶ.
	 * 
	 * @param imageUrl 画像のURL
	 * @return 常にtrue
	 */
	private boolean gotoEditPhotoActivity(final String imageUrl) {
		
		// 確認ダイアログ処理
		LayoutInflater inflater = (LayoutInflater) getSystemService(SearchImageActivity.LAYOUT_INFLATER_SERVICE);
		RelativeLayout dialogLayout = (RelativeLayout) inflater.inflate(
				R.layout.searchimage_confirm_dialog,
				null);

		RecyclingImageView imageView = (RecyclingImageView) dialogLayout.findViewById(R.id.searched_image);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAdjustViewBounds(true);
		// Loads the full image URL, not the thumbnail, into the preview; the OK handler below
		// checks the cache for this same URL.
		mImageFetcher.loadImage(imageUrl, imageView);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Toast.makeText(this, "画像が表示されるまでお待ちください", Toast.LENGTH_SHORT).show();
		builder.setTitle(R.string.searchimage_previewdialog_title);
		builder.setView(dialogLayout);

		// positive button
		builder.setPositiveButton(R.string.searchimage_previewdialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// キャッシュに画像があるかないか
				if(mImageFetcher.getBitmapFromCache(imageUrl) == null) {
					showToast(R.string.searchimage_failed_load_message);
				} else {
					// 編集に飛ぶ
					Intent intent = new Intent(SearchImageActivity.this, EditPhotoActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					// Passes rotation 0 and the chosen URL as the background image; result request
					// code 1.
					intent.putExtra("degree", 0);
					intent.putExtra("BG_URL", imageUrl);
					startActivityForResult(intent, 1);
				}
			}
		});

		builder.setNegativeButton(R.string.searchimage_previewdialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
		
		// Always true, so the caller's failure branch for this call is not taken.
		return true;
	}
	
	///////////////////////////////////////////////////////
	// Listener
	///////////////////////////////////////////////////////
	
	/** キーワードのEditTextのフォーカス変更時 */
	private class OnKeywordEditTextFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				addFocusKeywordEditText();
			}
		}
	}
	
	/** 画像のGridView用アダプタ */
	private class GridAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<ResponseData> mImageDatas;

		public GridAdapter(Context context) {
			mContext = context;
			
			mImageDatas = new ArrayList<ResponseData>();
		}

		//表示するアイテムの個数を返す
		@Override
		public int getCount() {
			// Item count drives the grid; it grows by each page's result size through addItems.
			return (mImageDatas != null) ? mImageDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mImageDatas != null) ? mImageDatas.get(position) : new ResponseData();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			if (convertView == null) {
				// New cells get a square size based on a quarter of the screen width, less 20 px;
				// for example a width of 720 gives 180, so cells are 160x160. Recycled views keep
				// the size they were given.
				imageView = new RecyclingImageView(mContext);
				
				WindowManager w = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
				Display d = w.getDefaultDisplay();
				int width = d.getWidth();
				int cellSize = width / 4;
				
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setLayoutParams(new GridView.LayoutParams(cellSize - 20, cellSize - 20));
			} else {
				imageView = (ImageView)convertView;
			}

			if(mImageDatas != null) {
				// Cells show the thumbnail URL, while a click uses the full URL from getUrl; items
				// without a thumbnail still take a cell but load nothing.
				String item = mImageDatas.get(position).getThumbUrl();
				if(item != null) {
					mImageFetcher.loadImage(item, imageView);
				}
			}

			return imageView;
		}

		/**
		 * 要素を追加する.
		 * @param items
		 */
		public void addItems(ArrayList<ResponseData> items) {
			// Appends without checking for duplicates, so an item returned on two pages appears
			// twice.
			mImageDatas.addAll(items);
		}

		/**
		 * 要素をクリアするメソッド.
		 */
		public void resetItem() {
			mImageDatas.clear();
		}

		public String getUrl(int position) {
			return (mImageDatas != null) ? mImageDatas.get(position).getUrl() : null;
		}
		
	}

	/** 末尾までスクロールしたら次のページを検索する */
	private class OnGridViewScrollListener implements AbsListView.OnScrollListener {

        /**
         * Cleared when a page is requested and set again one second later, so one scroll gesture
         * cannot request many pages in a row.
         */
        boolean mUpdateFlag = true;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//表示中の最後の位置
			final int lastItem = firstVisibleItem + visibleItemCount;
			// When the grid is empty, the values are 0, 0 and 0, so this condition holds; only
			// mGridScrollFlag keeps an idle grid from paging.
			if(lastItem >= totalItemCount) {
				if(mGridScrollFlag && mUpdateFlag) {
					searchImage();
					mUpdateFlag = false;
                    checkUpdate();
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 停止時
					mGridScrollFlag = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// タッチスクロール時
					mGridScrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// フリック時
					mGridScrollFlag = true;
					break;
			}
		}

        /**
         * 1秒後に再び更新を許可する
         */
        private void checkUpdate() {
            // The Handler is bound to the thread running onScroll, which is the UI thread. The
            // reset therefore runs there, not on the Timer's thread.
            final Handler handler = new Handler();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mUpdateFlag = true;
                }
            };

            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the timer inside its own task ends the Timer thread after this
                    // single run.
                    handler.post(runnable);
                    // 一度きりなのでタイマーのスレッドを終える
                    timer.cancel();
                }
            };

            timer.schedule(timerTask, 1000);
        }
	}

	/** 検索結果の画像選択時 */
	private class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String imageUrl = mGridAdapter.getUrl(position);
			// getUrl returns null when the item has no full URL, and such items are reported as
			// load failures.
			if(imageUrl == null) {
				// 変なURLの場合
				showToast(R.string.searchimage_failed_load_message);
			} else {
				// 画像を表示して、オッケーなら編集に飛ぶ
				if(!gotoEditPhotoActivity(imageUrl)) {
					showToast(R.string.searchimage_failed_load_message);
				}
			}
		}
	}
	
	/** 検索ボタン押下時 */
	private class OnSearchButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clearing focus does not put the default text back, so the typed keyword stays in the
			// field for searchImage.
			mKeywordEditText.clearFocus();
			
			// Records one analytics event for each button press, even when the keyword is empty.
			KameCameraApp.Tracker.send(MapBuilder
					.createEvent("コンテンツ", "画像検索", null, 1L)
					.build());
			
			// リザルトリセット
			resetResult();
			
			// 3ページずつ処理
			for(int i = 0; i < 3; i++) {
				// Each call is a separate async request with its own toast; with an empty keyword,
				// the empty-field toast appears three times.
				searchImage();
			}
		}
	}
	
	/**
	 * 画像検索のリスナ.
	 *
	 */
	private class OnSearchImageCompleteListener implements SearchImageAsync.Callback {
		@Override
		public void completed(ArrayList<ResponseData> result) {
			// A page with no results is reported as a failure but leaves mPage advanced, so the
			// next request skips to the following page.
			if(result == null || result.size() == 0) {
				showToast(R.string.searchimage_failed_search_message);
			} else {
				addResult(result);
			}
		}
	}
}
