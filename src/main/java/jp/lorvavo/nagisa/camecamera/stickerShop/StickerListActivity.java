/*
 * Shows a strip of category radio buttons and a grid of stickers for the checked category, and
 * returns the tapped sticker to the caller as the activity result. onCreate builds one
 * ImageFetcher with a memory cache, and onPause and onDestroy pause, flush and close it. onResume
 * rebuilds the strip each time: a shop button, four built-in categories, then one button per
 * purchased sticker set. Checking a category records its id in mSelectingRadioButtonId and swaps
 * in a new GridAdapter. The grid's click listener later reads that id to choose between built-in
 * resources and downloaded file URLs.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.BaseActivity;
import jp.lorvavo.nagisa.camecamera.KameCameraApp;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.DefaultStickers;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageCache;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageFetcher;
import jp.lorvavo.nagisa.camecamera.common.view.DeepRadioGroup;
import jp.lorvavo.nagisa.camecamera.common.view.RecyclingImageView;

public class StickerListActivity extends BaseActivity {
	public static final String TAG = StickerListActivity.class.getSimpleName();
	
	/**
	 * Pairs a purchased category's icon view with its icon URL, so the icons can be requested
	 * again whenever a category is checked.
	 */
	private class IconButtonData {
		public ImageView imageView;
		public String url;
		public IconButtonData(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}
	}
	
	ImageFetcher	mImageFetcher;
	GridAdapter		mGridAdapter;
	/**
	 * Id of the last checked category button: 0 for the shop, otherwise a sticker set id. The grid
	 * click listener reads it, so it must be set before the grid is filled.
	 */
	int				mSelectingRadioButtonId;
	/**
	 * Filled in onResume with one entry per purchased sticker set, and cleared there first so that
	 * repeated resumes don't add duplicates.
	 */
	ArrayList<IconButtonData>	mIconButtonDatas;
	StickerListTutorial mTutorial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickerlist);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.stickerlist_title);
        
        mIconButtonDatas = new ArrayList<IconButtonData>();
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display dp = wm.getDefaultDisplay();
        // Uses the shorter display side as the fetcher's image size, so a 720 x 1280 screen gives
        // 720 in either orientation.
        int size = (dp.getWidth() < dp.getHeight()) ? dp.getWidth() : dp.getHeight();
        mImageFetcher = new ImageFetcher(getApplicationContext(), size);
        // Fraction of available memory given to the in-memory image cache; 0.25 is a quarter.
        float memcacheSizePercent = 0.25f;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), "kc_cache");
        cacheParams.setMemCacheSizePercent(memcacheSizePercent);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        initializeTutorial();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	// Clears the early-exit flag set in onPause, so the loads requested below actually run.
    	mImageFetcher.setExitTasksEarly(false);
    	
        /** カテゴリボタンの設定 **/
        DeepRadioGroup radioGroup = (DeepRadioGroup)this.findViewById(R.id.categoryselect);
        // The strip is rebuilt from scratch on every resume, so sets bought in the shop appear
        // when the user comes back. Removing the old views first keeps buttons from being added
        // twice.
        radioGroup.removeAllViews();
        radioGroup.setOnCheckedChangeListener(new OnDeepRadioButtonCheckChangedListener());
        
        LayoutInflater inflater = this.getLayoutInflater();
        View shopCard = inflater.inflate(R.layout.category_toggle_button, null);
        ImageView imageView = (ImageView)shopCard.findViewById(R.id.category_thumbnail);
        imageView.setImageResource(R.drawable.shop_icon);
        RadioButton radioButton = (RadioButton)shopCard.findViewById(R.id.shopcart);
        // Id 0 marks the shop button; the check listener treats 0 as "open the shop" rather than
        // as a category.
        radioButton.setId(0);
        ImageView badgeImageView = (ImageView)shopCard.findViewById(R.id.category_thumbnail_badge);
        badgeImageView.setImageResource(R.drawable.stickershop_badge);
        radioGroup.addView(shopCard);

        // The four built-in categories use sticker ids from DefaultStickers as button ids and take
        // their thumbnails from resources, with no network fetch.
        for(int i = 0; i < 4; i++) {
        	int stickerId = DefaultStickers.GetId(i);
        	View card = inflater.inflate(R.layout.category_toggle_button, null);
        	ImageView iv = (ImageView)card.findViewById(R.id.category_thumbnail);
        	int resId = DefaultStickers.GetThumbResourceId(stickerId);
        	iv.setImageResource(resId);
        	RadioButton rb = (RadioButton)card.findViewById(R.id.shopcart);
        	rb.setId(stickerId);
        	radioGroup.addView(card);
        }
        
        mIconButtonDatas.clear();
        List<StickerData> purchaseStickerDatas =
        		StickerDirector.getInstance(this).getPurchaseStickerDatas();
        // Each purchased set's button id is the set's id, and its icon is loaded asynchronously
        // from iconUrl.
        for(StickerData stickerData : purchaseStickerDatas) {
        	View pawCard = inflater.inflate(R.layout.category_toggle_button, null);
        	ImageView iconImage = (ImageView)pawCard.findViewById(R.id.category_thumbnail);
        	RadioButton pawRadioButton = (RadioButton)pawCard.findViewById(R.id.shopcart);
        	pawRadioButton.setId(stickerData.id);
        	mImageFetcher.loadImage(stickerData.iconUrl, iconImage);
        	radioGroup.addView(pawCard);
        	
        	IconButtonData data = new IconButtonData(iconImage, stickerData.iconUrl);
        	mIconButtonDatas.add(data);
        }
        // Requests id 1 as the initial selection; it can only match one of the ids assigned above.
        radioGroup.check(1);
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
    protected void onPause() {
    	super.onPause();
    	// Makes pending loads stop early and writes the cache out before the activity goes to the
    	// background.
    	mImageFetcher.setPauseWork(false);
    	mImageFetcher.setExitTasksEarly(true);
    	mImageFetcher.flushCache();
    }
    
    final private class OnDeepRadioButtonCheckChangedListener
    		implements DeepRadioGroup.OnCheckedChangeListener{
    	@Override
		public void onCheckedChanged(DeepRadioGroup group, int checkedId) {
			// Stored before branching, so the grid click listener knows which source to read from.
			mSelectingRadioButtonId = checkedId;
			// id 0 is the shop button
			if(checkedId == 0) {
			    Intent intent = new Intent(StickerListActivity.this, StickerShopActivity.class);
			    startActivity(intent);
			} else {
				List<String> stickerUrls = null;
				// Built-in categories leave stickerUrls null, and GridAdapter then reads counts
				// and images from DefaultStickers. A purchased set whose data isn't found also
				// passes null, which gives an empty grid.
				if(!DefaultStickers.IsDefault(checkedId)) {
					StickerData data = 
							StickerDirector.getInstance(StickerListActivity.this).getStickerDataById(checkedId);
					if(data != null) {
						stickerUrls = data.fileUrls;
					} else {
						stickerUrls = null;
					}
				}
				// A fresh adapter per selection keeps the grid's category id fixed for the
				// adapter's lifetime.
				mGridAdapter = new GridAdapter(getApplicationContext(), stickerUrls, checkedId);
				GridView gridView = (GridView)findViewById(R.id.sticker_shop_purchased_stickerlist);
				gridView.setAdapter(mGridAdapter);
				gridView.setOnItemClickListener(new OnGridViewItemClickListener());
				
				for(IconButtonData data : mIconButtonDatas) {
					mImageFetcher.loadImage(data.url, data.imageView);
				}
			}
		}
    }

    final private class OnGridViewItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
        	// A built-in set yields its file name and drawable id. A purchased set yields the
        	// sticker URL at that grid position, and resId stays 0.
        	String selectFilename = null;
        	int resId = 0;
        	if(DefaultStickers.IsDefault(mSelectingRadioButtonId)) {
        		selectFilename = DefaultStickers.GetFileName(mSelectingRadioButtonId, position);
        		resId = DefaultStickers.GetResourceId(mSelectingRadioButtonId, position); 
        	} else {
        		StickerData stickerData = StickerDirector.getInstance(StickerListActivity.this)
        				.getStickerDataById(mSelectingRadioButtonId);
        		selectFilename = stickerData.fileUrls.get(position);
        	}
    		KameCameraApp.Tracker.send(MapBuilder
    				.createEvent("Select", "Sticker",
    				selectFilename, 1L).build());

            Intent i = new Intent();
            Bundle b = new Bundle();
            // The caller uses isDefault to decide whether to read resId or filename.
            b.putBoolean("isDefault", DefaultStickers.IsDefault(mSelectingRadioButtonId));
            b.putString("filename", selectFilename);
            b.putInt("resId", resId);
            i.putExtras(b);
            // RESULT_OK with these extras is how the selection reaches the activity that started
            // this one.
            setResult(RESULT_OK, i);
            finish();
		}
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
		// The up button closes this screen without setting a result.
		case android.R.id.home:
            finish();
            result = true;
            break;
            
        default:
        	result = super.onOptionsItemSelected(item);
        	break;
		}
		return result;
	}

    private class GridAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mFileUrls;
        private int mId;

        public GridAdapter(Context context, List<String> fileUrls, int id) {
            mContext = context;
            mFileUrls = fileUrls;
            mId = id;
        }

        public int getCount() {
        	if(DefaultStickers.IsDefault(mId)) {
        		return DefaultStickers.GetSize(mId);
        	} else {
                // A null list yields 0 items, so getView never reads from it.
                return (mFileUrls != null) ? mFileUrls.size() : 0;
        	}
        }

        public Object getItem(int position) {
        	if(DefaultStickers.IsDefault(mId)) {
        		return DefaultStickers.GetResourceId(mId, position);
        	} else {
                return (mFileUrls != null) ? mFileUrls.get(position) : null;
        	}
        }

        public long getItemId(int position) {
            // Every item reports id 0; the click listener uses the position instead.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
            	imageView = new RecyclingImageView(mContext);

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display disp = wm.getDefaultDisplay();
                int dispWidth = disp.getWidth();
                // A new cell is a third of the display width wide and 40 pixels taller; for
                // example, a display 1080 px wide gives 360 x 400.
                int width = dispWidth / 3;
            	
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width + 40);
                imageView.setLayoutParams(params);
            } else { // Otherwise re-use the converted view
                // A recycled view keeps the size set when it was created and only gets a new
                // image.
                imageView = (ImageView) convertView;
            }

            if(DefaultStickers.IsDefault(mId)) {
            	int resourceId = DefaultStickers.GetResourceId(mId, position);
            	imageView.setImageResource(resourceId);	
            } else {
	            // Load the image from the specified URL
	            final String item = mFileUrls.get(position);
	            if (item != null) {
	            	// A null entry leaves the recycled view's previous image in place.
	            	mImageFetcher.loadImage(item, imageView);
	            }
            }
            return imageView;
        }
    }
    
    private void initializeTutorial() {
    	View contentView = getWindow().getDecorView();
    	contentView = contentView.findViewById(android.R.id.content);
    	mTutorial = new StickerListTutorial(this, contentView);
    	// On first launch, the tutorial is shown over 1000 ms and the touch-blocking layer is
    	// activated. The first touch down hides the tutorial over 400 ms, removes the layer and is
    	// consumed, so it doesn't reach the views below.
    	if(mTutorial.isFirstLaunched()) {
    		mTutorial.show(1000L);
            final View dummy = this.findViewById(R.id.layout_dummy_touch_block);
            dummy.setFocusable(true);
            dummy.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				    switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
				    	mTutorial.hide(400L);
				    	dummy.setFocusable(false);
				    	dummy.setVisibility(View.GONE);
				        return true;
				    default:
				        return false;
				    }
				}
			});	
    	}
    }
}
