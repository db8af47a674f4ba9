/*
 * A GridView that, when expanded, measures all its rows and fixes its height to them. A
 * surrounding ScrollView then scrolls the whole grid instead of the grid scrolling itself.
 */
package jp.lorvavo.nagisa.camecamera.stickerShop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * ScrollView の中で全行の高さに広げられる GridView
 */
public class StickerGridView extends GridView {
    private boolean mExpanded = false;

    public StickerGridView(Context context) {
        super(context);
    }

    public StickerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // Measuring depends on mExpanded, so a new layout pass is needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // 高さの上限を外して全行を測る
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Stored in the layout params so the parent lays the grid out at its full height.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
