/*
 * Supplies the shop's tab pages, one per tab up to SELECT_TAB_MAX, each a list of not-purchased
 * stickers in new, ranking or recommend order. All pages share one ImageFetcher, so the host
 * activity must call resumeImageTasks, pauseImageTasks and closeImageCache from its own lifecycle.
 * Tapping a row finds that sticker's index in the director's unsorted list, starts
 * StickerShopDescActivity for a result and remembers the index for getPurchasedStickerData. After
 * a purchase, removePurchaeItem removes the sticker from the list adapter of every page built so
 * far.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageCache;
import jp.lorvavo.nagisa.camecamera.common.external.image.ImageFetcher;

public class StickerShopPagerAdapter extends PagerAdapter {
	private FragmentActivity context;
	private LayoutInflater inflater;
	private ImageFetcher mImageFetcher;
	/**
	 * One slot per tab, filled when the page is instantiated and replaced if the page is built
	 * again. Slots for pages never built stay null, and removePurchaeItem skips them.
	 */
	private ListViewAdapter adapterAry[] = new ListViewAdapter[StickerShopActivity.SELECT_TAB_MAX];
	/**
	 * An index into the director's unsorted not-purchased list, not the row position in a sorted
	 * tab.
	 */
	private int mSelectedIndex;
	
	public StickerShopPagerAdapter(FragmentActivity context) {
		super();
		
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		initializeImageFetcher();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		// Only the view is removed; the page's adapter stays in adapterAry until the page is
		// rebuilt.
		container.removeView((View)view);
	}

	@Override
	public int getCount() {
		return StickerShopActivity.SELECT_TAB_MAX;
	}
	
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View currentView = inflater.inflate(R.layout.stickershop_sticker_list, null);
		ListView listView = (ListView)currentView.findViewById(R.id.sticker_list_view);
		TextView emptyTextView = (TextView)currentView.findViewById(R.id.sticker_empty_text);
		
		StickerDirector director = StickerDirector.getInstance(context);
		ArrayList<StickerData> datas = director.getNotPurchaseStickerDatas();
		// This empty list survives only for a position that matches none of the tabs, and such a
		// page shows the empty-list text.
		ArrayList<StickerData> sortDatas = new ArrayList<StickerData>();
		
		switch(position) {
		case StickerShopActivity.SELECT_TAB_NEW:
			// The director's own list is passed here, but the list adapter clones it, so removing
			// rows does not touch the director.
			sortDatas = datas;
			break;
		case StickerShopActivity.SELECT_TAB_RANKING:
			sortDatas = StickerDirector.sortRankingNo(datas, true);
			break;
		case StickerShopActivity.SELECT_TAB_RECOMMEND:
			sortDatas = StickerDirector.sortRecommendNo(datas, true);
			break;
		default:
			break;
		}
		
		listView.setAdapter(initializeListViewAdapter(position, sortDatas));
		listView.setOnItemClickListener(new OnListViewItemClickListener());
		container.addView(currentView);
		
		// Checked only when the page is built, from the list the page started with.
		if(sortDatas.isEmpty()) {
			emptyTextView.setVisibility(View.VISIBLE);
		}
		else {
			emptyTextView.setVisibility(View.GONE);
		}
		
		return currentView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so equality is enough.
		return view.equals(object);
	}
	
	private ListViewAdapter initializeListViewAdapter(int index, ArrayList<StickerData> datas) {
		adapterAry[index] = new ListViewAdapter(context, datas);
		
		return adapterAry[index];
	}
	
	private void initializeImageFetcher() {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowManager.getDefaultDisplay();

		int imageSize;
		// The shorter display side becomes the fetcher's target size; for example, 1080x1920 gives
		// 1080.
		if ( disp.getWidth() < disp.getHeight() )
			imageSize = disp.getWidth();
		else
			imageSize = disp.getHeight();

		mImageFetcher = new ImageFetcher(context, imageSize);
		float memCacheSize = 0.25F;
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "kc_cache");
		params.setMemCacheSizePercent(memCacheSize);
		// This call needs the support fragment manager, which is why the constructor takes a
		// FragmentActivity.
		mImageFetcher.addImageCache(context.getSupportFragmentManager(), params);
	}
	
	public void closeImageCache() {
		mImageFetcher.closeCache();
	}
	
	public void resumeImageTasks() {
		mImageFetcher.setExitTasksEarly(false);
	}
	
	public void pauseImageTasks() {
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	public void setCurrentPage(int index) {
	}
	
	public StickerData getPurchasedStickerData() {
		StickerDirector sDirector = StickerDirector.getInstance(this.context);
		// Looks up the list again at the index saved on click, so it gives the tapped sticker only
		// while the director's list keeps the order it had at that moment.
		return sDirector.getNotPurchaseStickerData(mSelectedIndex);
	}
	
	public void removePurchaeItem(int stickerId, String stickerSlug) {
		// The same sticker can appear on every tab, so each built adapter removes its own match.
		for(ListViewAdapter adapter : adapterAry) {
			if(adapter != null) {
				adapter.remove(stickerId, stickerSlug);
			}
		}
	}
	
	public class OnListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row comes from the tab's sorted copy, so its position can differ from its
			// director index. For example, ranking row 0 may be director entry 3, and the loop
			// matches it by id and sends "SelectIndex" 3. If no id matches, nothing is launched.
			StickerData data = (StickerData)parent.getItemAtPosition(position);
			StickerDirector sDirector = StickerDirector.getInstance(context);
			List<StickerData> stickerLst = sDirector.getNotPurchaseStickerDatas();
			for(int count=0;count<stickerLst.size();count++) {
				if(data.id == stickerLst.get(count).id) {
					Intent intent = new Intent(context, StickerShopDescActivity.class);
					intent.putExtra("SelectIndex", count);
					// The host activity gets the purchase result under request code 1;
					// mSelectedIndex is saved so it can be read back from that result.
					context.startActivityForResult(intent, 1);
					
					mSelectedIndex = count;
					
					break;
				}
			}
		}
	}
	
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<StickerData> mStickerDatas;
		private Context mContext;
	    
	    public ListViewAdapter(Activity context, ArrayList<StickerData> objects) {
	        super();
	        
	        mContext = context;
	        mLayoutInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        // A shallow copy, so removals change only this tab's row list and not the other tabs
	        // or the director.
	        mStickerDatas = (ArrayList<StickerData>)objects.clone();
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = mLayoutInflater.inflate(R.layout.layout_stickershop_list_adapter, null);
	        }
	        
	        ImageView stickerIconImageView = (ImageView)convertView.findViewById(R.id.stickershop_list_item_image);
	        StickerData data = (StickerData)getItem(position);
	        if (data != null) {
	            mImageFetcher.loadImage(data.iconUrl, stickerIconImageView);
	        }
	        
	        TextView stickerDescText = (TextView)convertView.findViewById(R.id.stickershop_list_item_text);
	        // The text is filled only when the name is not empty and the point is 0 or more. For
	        // example, name "A" with point 30 gives "A\n" styled as text at 0-2, then "30" styled
	        // as points at 2-4, then the point_to_get string styled as text.
	        if (!data.name.equals("") && (-1 < data.point)) {
	        	SpannableStringBuilder ssb = new SpannableStringBuilder();
	        	ssb.append(data.name + "\n");
	        	
	        	int end = ssb.length();
	        	TextAppearanceSpan tassT = new TextAppearanceSpan(mContext, R.style.stickershop_sticker_list_item_text);
	        	ssb.setSpan(tassT, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	
	        	ssb.append(""+ data.point);
	        	
	        	end = ssb.length();
	        	TextAppearanceSpan tassP = new TextAppearanceSpan(mContext, R.style.stickershop_sticker_list_item_point);
	        	// The point span starts the number's digit count back from the end, so it covers
	        	// only the digits just appended.
	        	ssb.setSpan(tassP, end - (""+ data.point).length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	
	        	end = ssb.length();
	        	TextAppearanceSpan tassE = new TextAppearanceSpan(mContext, R.style.stickershop_sticker_list_item_text);
	        	ssb.append(mContext.getString(R.string.point_to_get));
	        	ssb.setSpan(tassE, end, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        	
	            stickerDescText.setText(ssb);
	            // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
	            // scaling it a second time.
	            stickerDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_micro));
	        }
	        
	        return convertView;
	    }
	    
	    @Override
	    public int getCount() {
	        return mStickerDatas != null ? mStickerDatas.size() : 0;
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        return mStickerDatas != null ? mStickerDatas.get(position) : null;
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        // Every row reports id 0; the click listener identifies rows by their StickerData
	        // instead.
	        return 0;
	    }
	    
	    public void remove(int stickerId, String stickerSlug) {
	    	if(mStickerDatas != null) {
	    		for(StickerData data : mStickerDatas) {
	    			// A row is removed only when both the id and the slug match. The break right
	    			// after the removal also stops the for-each loop from moving on over a list
	    			// that has just changed.
	    			if((data.id == stickerId) && data.slug.equals(stickerSlug)){
	    				mStickerDatas.remove(data);
						notifyDataSetChanged();
	    				
	    				break;
	    			}
	    		}
	    	}
	    }
	}
}
