/*
 * A SeekBar whose thumb can be a bitmap drawn at the bar's inner height, and whose track can be
 * swapped for a drawable that paints nothing. Thumb takes its size from the enclosing bar through
 * seekBar, so its intrinsic size follows the bar's current height and padding.
 */
package jp.lorvavo.nagisa.camecamera.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.SeekBar;

/**
 * シークバー
 *
 */
public class SeekBarEx extends SeekBar {
    /**
     * Gives Thumb access to the outer bar's height and padding when it computes its intrinsic
     * size.
     */
    private final SeekBar seekBar = this;

    public SeekBarEx(Context context) {
        super(context);
    }

    public SeekBarEx(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * If the resource cannot be decoded, the bitmap is null and the Thumb constructor fails on
     * getWidth.
     */
    public void setThumbByResource(int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);

        setThumb(new Thumb(bitmap));
    }

    /**
     * Hides the track, because EmptyProgress draws nothing while the thumb still moves.
     */
    public void setEmptyProgress() {
        setProgressDrawable(new EmptyProgress());
    }

    public class EmptyProgress extends Drawable {

        @Override
        public void draw(Canvas canvas) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }
    }

    public class Thumb extends Drawable {
        Bitmap  mBitmap = null;
        /**
         * Width divided by height; for example, a 60x40 bitmap gives 1.5.
         */
        float mAspectRatio = 1.0f;

        /**
         * Leaves mBitmap null, so draw paints nothing and the ratio stays 1.
         */
        public Thumb(){}

        public Thumb(int res) {
            mBitmap = BitmapFactory.decodeResource(getResources(), res);
            mAspectRatio = (float)mBitmap.getWidth() / mBitmap.getHeight();
        }

        public Thumb(Bitmap bitmap) {
            mBitmap = bitmap;
            mAspectRatio = (float)mBitmap.getWidth() / mBitmap.getHeight();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public boolean isStateful() {
            // Returning true lets the drawable receive state changes such as focus, which draw
            // reads to choose the paint colour.
            return true;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getIntrinsicWidth() {
            // For example, a bar 50 px tall with 5 px top and bottom padding gives a height of 40,
            // and a ratio of 1.5 gives a width of 60, truncated to an int.
            return (int)(getIntrinsicHeight() * mAspectRatio);
        }

        @Override
        public int getIntrinsicHeight() {
            // Before layout the bar's height is 0, so this can be zero or negative.
            return seekBar.getHeight() - seekBar.getPaddingTop() - seekBar.getPaddingBottom();
        }

        @Override
        public void draw(Canvas canvas) {
            if(mBitmap != null) {
                int[] STATE_FOCUSED = { android.R.attr.state_focused };

                Rect   rect  = new Rect();
                rect.set(getBounds());
                Paint paint = new Paint();
                if(StateSet.stateSetMatches(STATE_FOCUSED, this.getState()) == true) {
                    paint.setColor(Color.GRAY);
                } else {
                    paint.setColor(Color.WHITE);
                }

                // Scales the whole bitmap into the bounds the SeekBar assigns.
                Rect image_size = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                canvas.drawBitmap(mBitmap, image_size, rect, paint);
            }
        }
    }
}
