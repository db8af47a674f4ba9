/*
 * Supplies the board's tab pages to a ViewPager: each added tab stores a fragment class and an
 * argument Bundle in a TabInfo, and pages are built from these on demand. On every page selection
 * the shown fragment reloads its list and the matching radio button is checked. Because
 * getItemPosition always answers POSITION_NONE, each notifyDataSetChanged from addTab or
 * setTabInfo rebuilds all pages.
 */
package jp.lorvavo.nagisa.camecamera.bbs.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.view.customView.SmoothScrollViewPager;

/**
 * viewpagerにタブを追加するAdapter
 *
 */
public class BbsTabPagerAdapter extends FragmentStatePagerAdapter {

    private ViewPager mViewPager = null;
    private Context ctx = null;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    static final class TabInfo {
    	/**
    	 * Fragment class and Bundle for one tab; setTabInfo can swap args.
    	 */
    	private final Class<? extends AbsBbsTopPagerFragment> clss;
    	private Bundle args;

    	TabInfo(Class<? extends AbsBbsTopPagerFragment> _class, Bundle _args) {
    		clss = _class;
    		args = _args;
    	}
    }

    /**
     * コンストラクタ
     * @param activity
     * @param pager
     */
	public BbsTabPagerAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		ctx = activity;
		// The pager must be a SmoothScrollViewPager, or the cast below throws ClassCastException.
		mViewPager = pager;

		((SmoothScrollViewPager) mViewPager).setHasHiddenPage(true);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
	}


    @Override
    public Fragment getItem(int position) {
    	TabInfo info = tabs.get(position);
        // instantiate and setArguments both receive the TabInfo's current Bundle.
        Fragment fragment = Fragment.instantiate(ctx, info.clss.getName(), info.args);
        fragment.setArguments(info.args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments never survive a change notice, since every page is reported as gone.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    public void addTab(ActionBar.Tab tab, Class<? extends AbsBbsTopPagerFragment> clss, Bundle args) {
    	TabInfo info = new TabInfo(clss, args);
        tab.setTag(info);
        // The tabs list keeps insertion order, so a tab's page position is the order of its addTab
        // call.
        tabs.add(info);
        notifyDataSetChanged();
    }
    
	/**
	 * ページが遷移したタイミングでイベントをフック
	 * 表示されたページのリストを更新し、
	 * そのページに対応するタブをチェックする
	 */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

	    @Override
        public void onPageSelected(int position) {
	    	// instantiateItem returns the fragment the adapter already holds for this position or
	    	// builds one through getItem; the list is then reloaded from page 1.
	    	AbsBbsTopPagerFragment fragment = (AbsBbsTopPagerFragment) instantiateItem(mViewPager, position);
	    	fragment.refreshListView();

	    	// Positions 0 to 4 map to radio buttons list1 to list5; any later position checks
	    	// none.
	    	if (position == 0) {
	    		RadioButton list = ((RadioButton)((SherlockFragmentActivity)ctx).findViewById(R.id.list1));
	    		list.setChecked(true);
	    	} else if (position == 1) {
	    		RadioButton list = ((RadioButton)((SherlockFragmentActivity)ctx).findViewById(R.id.list2));
	    		list.setChecked(true);
	    	} else if (position == 2) {
	    		RadioButton list = ((RadioButton)((SherlockFragmentActivity)ctx).findViewById(R.id.list3));
	    		list.setChecked(true);
	    	} else if (position == 3) {
	    		RadioButton list = ((RadioButton)((SherlockFragmentActivity)ctx).findViewById(R.id.list4));
	    		list.setChecked(true);
	    	} else if (position == 4) {
	    		RadioButton list = ((RadioButton)((SherlockFragmentActivity)ctx).findViewById(R.id.list5));
	    		list.setChecked(true);
	    	}
	    }

	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {

	    }
	};

	public void initDefaultTab(int position) {
    	// Same reload as a page selection, for the given position, without touching the radio
    	// buttons.
    	AbsBbsTopPagerFragment fragment = (AbsBbsTopPagerFragment) instantiateItem(mViewPager, position);
    	fragment.refreshListView();
	}

	/**
	 * タブ毎の情報を更新する
	 */
	public void setTabInfo(int position, Bundle args) {
        // The Bundle is swapped, and the change notice rebuilds the pages, so a fragment already
        // built for this tab is replaced by one with the new Bundle.
        TabInfo info = tabs.get(position);
        info.args = args;
        notifyDataSetChanged();
	}


}
