package jp.lorvavo.nagisa.camecamera.bbs.view.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 最後のページを隠しページにできる ViewPager。
 * 隠しページはスワイプでは表示されず、setCurrentItem でのみ表示される。
 */
public class SmoothScrollViewPager extends ViewPager {
    private boolean mHasHiddenPage = false;
    private boolean mShowHiddenPage = false;

    public SmoothScrollViewPager(Context context) {
        super(context);
    }

    public SmoothScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasHiddenPage(boolean hasHiddenPage) {
        mHasHiddenPage = hasHiddenPage;
    }

    private int getHiddenPage() {
        return getAdapter() == null ? -1 : getAdapter().getCount() - 1;
    }

    @Override
    public void setCurrentItem(int item) {
        mShowHiddenPage = item == getHiddenPage();
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        mShowHiddenPage = item == getHiddenPage();
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHasHiddenPage && !mShowHiddenPage && position == getHiddenPage()) {
                    // フリックで隠しページが選ばれたときは手前のページに戻す
                    setCurrentItem(position - 1, false);
                    return;
                }
                if (position != getHiddenPage()) {
                    mShowHiddenPage = false;
                }
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mHasHiddenPage && !mShowHiddenPage && getHiddenPage() > 0) {
            // ドラッグ中も隠しページが見えないようにする
            int limit = (getHiddenPage() - 1) * (getWidth() + getPageMargin());
            x = Math.min(x, limit);
        }
        super.scrollTo(x, y);
    }
}
