/*
 * Hosts the sticker shop: a three-page pager kept in step with a radio tab bar, a point balance
 * fetched from PointManager, and a button that opens an offer wall through the Factory SDK. Buying
 * happens in StickerShopDescActivity, which is started with request code 1. onActivityResult
 * spends the points through PointManager and, on success, removes the item from the pager adapter
 * and records the purchase with StickerDirector. The pager adapter owns the image loading, and
 * this activity pauses, resumes and closes it along with its own lifecycle. When started with a
 * sticker_id extra, it jumps straight to that sticker's detail screen.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

import jp.lorvavo.nagisa.camecamera.BaseActivity;
import jp.lorvavo.nagisa.camecamera.KameCameraApp;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.view.customView.SmoothScrollViewPager;

import net.metaps.sdk.Factory;

public class StickerShopActivity extends BaseActivity {
	public static final String TAG = StickerShopActivity.class.getSimpleName();

    /**
     * Pager page positions for each tab. The tab and page listeners in initializeTabData map
     * between these and the radio button ids.
     */
    public static final int SELECT_TAB_NEW = 0;
    public static final int SELECT_TAB_RANKING = 1;
    public static final int SELECT_TAB_RECOMMEND = 2;
    public static final int SELECT_TAB_MAX = 3;
    
    // スライドするタブView
	private SmoothScrollViewPager pager = null;
    StickerShopPagerAdapter tabAdapter;
    private Handler handler;
    private TextView mPointTextView;
    
    private StickerShopTutorial mTutorial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created on the main thread and used by startTabAnimation to queue tab animations there.
        handler = new Handler();
		setContentView(R.layout.activity_stickershop);

		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.stickershop_title);
        
        final View v = findViewById(R.id.layout_point_get);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.sticker_shop_point_bounce);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Plays the bounce on press but returns false, so the touch still goes on to
                // produce the click below.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                	v.startAnimation(anim);
                    break;
                }
                return false;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The launch runs on a new thread after a 500 ms pause and passes this user's uuid
            	// from PointManager.
            	new Thread(new Runnable() {
            		@Override
            	    public void run() {
            			try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
            			Factory.launchOfferWall(StickerShopActivity.this,
            					PointManager.getInstance(getApplicationContext()).getUuid(), "1");
            	    }
                }).start();
        		// The analytics event is sent right away, before the delayed launch happens.
        		KameCameraApp.Tracker.send(MapBuilder
        				.createEvent("Select", "Metaps", "Main", 1L).build());
            }
        });

        mPointTextView = (TextView)findViewById(R.id.point_balance_value);
        // Placeholder until updatePoint, called from onResume, fills in the balance.
        mPointTextView.setText("-");
        
        initializeTabData();
        initializeTutorial();
        
        Intent intent = getIntent();
        // The sticker_id extra is matched against the unpurchased stickers by comparing it with
        // each id as a string; for example, "42" matches id 42.
        if (intent != null && intent.getExtras() != null) {
        	String sticker_id = intent.getExtras().getString("sticker_id");
        	if (sticker_id != null) {
        		List<StickerData> stickerLst = StickerDirector.getInstance(this).getNotPurchaseStickerDatas();
        		for (int i = 0; i < stickerLst.size(); i++) {
        			if (sticker_id.equals("" + stickerLst.get(i).id)) {
        				Intent sendIntent = new Intent(this, StickerShopDescActivity.class);

        				// SelectIndex is a position in getNotPurchaseStickerDatas, so the detail
        				// screen must index the same list in the same order.
        				sendIntent.putExtra("SelectIndex", i);
        	            startActivityForResult(sendIntent, 1);
        	            
        	            // Returning here skips the "already have" toast and the finish below.
        	            return;
        			}
    			}
    			
    			// No unpurchased sticker has that id, so the user is told they already own it and
    			// the shop closes.
    			Toast.makeText(this, R.string.stickershop_already_have_sticker, Toast.LENGTH_LONG).show();
    			finish();
        	}
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the pager adapter's image cache; its images aren't loaded after this.
		tabAdapter.closeImageCache();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Factory.initialize(this, null, "METAPS_CLIENT_ID", "METAPS_APP_ID", "METAPS_APP_KEY", 0);
		// The balance is fetched again each time the screen returns to the foreground.
		updatePoint();
		tabAdapter.resumeImageTasks();
	}

	@Override
	protected void onPause() {
		super.onPause();
		tabAdapter.pauseImageTasks();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only results from the detail screen started with request code 1 are handled, and only
		// when it reports IsPurchased.
		if(resultCode == RESULT_OK &&
		   requestCode == 1) {
			boolean isPurchased = intent.getBooleanExtra("IsPurchased", false);
			if(isPurchased) {
				final int id = intent.getExtras().getInt("sticker_id");
				int point = intent.getExtras().getInt("sticker_point");
	    		final String slug = intent.getExtras().getString("sticker_slug");
	    		final String name = intent.getExtras().getString("sticker_name");
				// Points are deducted first. The item is removed from the shop and stored as
				// purchased only inside succeed, so a failed request leaves both unchanged.
				PointManager.getInstance(getApplicationContext()).usePoint(point, id, new PointManager.Callback() {
					@Override
					public void succeed(int point) {
						tabAdapter.removePurchaeItem(id, slug);
						StickerDirector.getInstance(StickerShopActivity.this).purchase(slug, id);
						StickerShopActivity.this.showToast(R.string.sticker_get_succeed);
						KameCameraApp.Tracker.send(MapBuilder
								.createEvent("コンテンツ", "スタンプDL",
								name, 1L).build());
				        // The returned balance replaces the label, with -1 shown as a dash.
				        mPointTextView.setText(""+(point == -1 ? "-" : point));
					}
					@Override
					public void failed() {
						// On failure, only an error toast is shown.
						StickerShopActivity.this.showToast(R.string.httperror_title);
					}
				});
			}
		}
	}
	
    /**
     * タブとスライドビューの切り替えを設定する。
     */
    private void initializeTabData() {
        pager = (SmoothScrollViewPager) findViewById(R.id.tab_view_pager);

        tabAdapter = new StickerShopPagerAdapter(this);

        pager.setAdapter(tabAdapter);

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_sticker_tab);
        // Radio buttons drive the pager here, and the page listener below drives the radio buttons
        // back, so swiping and tapping stay in step.
        rg.setOnCheckedChangeListener(
                
        		// RadioGroupの選択変更リスナー。
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                    	
                        // タブのアニメーションを開始する。
                        startTabAnimation(checkedId);

                        if (checkedId == R.id.sticker_category_new) {
                            pager.setCurrentItem(SELECT_TAB_NEW);
                        } 
                        else if (checkedId == R.id.sticker_category_ranking) {
                            pager.setCurrentItem(SELECT_TAB_RANKING);
                        } 
                        else if (checkedId == R.id.sticker_category_recommend) {
                            pager.setCurrentItem(SELECT_TAB_RECOMMEND);
                        }
                    }
                }
        );
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                case SELECT_TAB_NEW:
                    RadioButton tabA = (RadioButton) findViewById(R.id.sticker_category_new);
                    // setChecked fires the group listener above, which starts the tab animation
                    // and sets the pager to the page it is already on.
                    tabA.setChecked(true);
                    
                    break;
                case SELECT_TAB_RANKING:
                    RadioButton tabB = (RadioButton) findViewById(R.id.sticker_category_ranking);
                    tabB.setChecked(true);
                    
                    break;
                case SELECT_TAB_RECOMMEND:
                    RadioButton tabC = (RadioButton) findViewById(R.id.sticker_category_recommend);
                    tabC.setChecked(true);

                    break;

                // Positions beyond the three tabs change nothing.
                default:
                    break;
                }
            }
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels){
            }
            @Override
            public void onPageScrollStateChanged( int arg0){
            }
        });
    }
    
    private void updatePoint() {
    	PointManager manager = PointManager.getInstance(getApplicationContext());
    	manager.getPoint(new PointManager.Callback() {
			@Override
			public void succeed(final int point) {
				// The display update runs 400 ms later through a new Handler. It hides the
				// progress indicator, reveals the point label and value, plays the bounce once and
				// binds the bounce to later touches.
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
						StickerShopActivity.this.findViewById(R.id.point_balance_progress).setVisibility(View.INVISIBLE);
						StickerShopActivity.this.findViewById(R.id.point_balance_value_pt).setVisibility(View.VISIBLE);
						StickerShopActivity.this.mPointTextView.setVisibility(View.VISIBLE);
						final View v = StickerShopActivity.this.findViewById(R.id.layout_point_balance);
						final Animation anim = AnimationUtils.loadAnimation(StickerShopActivity.this, R.anim.sticker_shop_point_bounce);
						v.startAnimation(anim);
						v.setOnTouchListener(new View.OnTouchListener() {
				            @Override
				            public boolean onTouch(View v, MotionEvent event) {
				                switch (event.getAction() & MotionEvent.ACTION_MASK) {
				                case MotionEvent.ACTION_DOWN:
				                	v.startAnimation(anim);
				                    break;
				                }
				                return false;
				            }
				        });
				        // A balance of -1 is shown as a dash; any other value is shown as its
				        // number.
				        StickerShopActivity.this.mPointTextView.setText(""+(point == -1 ? "-" : point));
				    }
				}, 400);
			}
			@Override
			public void failed() {
		        // On failure the label is reset to a dash straight away, and the progress
		        // indicator is left as it is.
		        mPointTextView.setText("-");
			}
    	});
    }
    
    /**
     * タブをアニメーションさせる。
     * 
     * @param viewId id of the tab view to animate
     */
    private void startTabAnimation(final int viewId) {

        // Posting defers the animation until the current check-change dispatch has finished.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                View v = findViewById(viewId);

                Animation scale = AnimationUtils.loadAnimation(StickerShopActivity.this, R.anim.bbs_tab_selected);
                v.startAnimation(scale);
            }
        });
    }
    
    /**
     * Like the list screen's, this tutorial shows only on the first launch. Only then does the
     * blocking layer take the first touch, which hides it.
     */
    private void initializeTutorial() {
    	View contentView = getWindow().getDecorView();
    	contentView = contentView.findViewById(android.R.id.content);
    	mTutorial = new StickerShopTutorial(this, contentView);
		mTutorial.show(1000L);
		if (!mTutorial.isFirstLaunched()) {
			return;
		}
        // The blocking layer takes the first touch down: it hides the tutorial over 400 ms, stops
        // being focusable and leaves the layout. Other actions are not consumed.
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
