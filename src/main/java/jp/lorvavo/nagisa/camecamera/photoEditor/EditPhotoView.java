/*
 * Shows one bitmap on the photo-editing canvas as a layer that the user drags with one finger,
 * turns with two and resizes by pinching. Touch handling only stores pending changes (the position
 * in oldx/oldy, a rotation angle and a per-event scale factor) and then invalidates. onDraw folds
 * these changes into the persistent Matrix once, and expandView sizes the square view around the
 * scaled bitmap. setFrame and onMeasure are overridden so layout always uses the view's own
 * position and size. Before each drag or pinch a snapshot goes to the owning
 * HistoricalFrameLayout, and updateView restores such a snapshot.
 */
package jp.lorvavo.nagisa.camecamera.photoEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.Date;

import jp.lorvavo.nagisa.camecamera.common.History;
import jp.lorvavo.nagisa.camecamera.common.Utils;
import jp.lorvavo.nagisa.camecamera.common.view.SeekBarEx;

/**
 * <pre>
 * 画像編集画面の画像表示部です。
 * </pre>
 *
 */
public class EditPhotoView extends ImageView {

    /**
     * Owning layout; each accepted touch sets the selection here and pushes history snapshots to
     * it.
     */
    private HistoricalFrameLayout frame;

    private ScaleGestureDetector mScaleGestureDetector;

    private Paint paint = new Paint();

    private Matrix matrix;

    /**
     * Stacking key that HistoricalFrameLayout sets and renumbers; higher values are drawn above
     * lower ones.
     */
    private int zIndex;

    private Bitmap bmp;

    /**
     * Top-left corner of the view in its parent, in pixels, moved by drags and by the pinch
     * re-centering.
     */
    private float oldx;
    private float oldy;
    /**
     * Sides of the square frame, recomputed by expandView from the bitmap and the total scale.
     */
    private int width;
    private int height;
    /**
     * Pending rotation in degrees; it is zero when no two-finger move has happened since the last
     * draw.
     */
    private float angle;

    /**
     * Amount by which the frame's side exceeds the scaled bitmap's longer side, which leaves room
     * for the bitmap to turn inside the frame.
     */
    private float margine = 1.4f;

    private Line prevLine;

    private boolean mFlipHorizontalInvalidateFlag;

    /**
     * True between onScaleBegin and onScaleEnd; while it is set, onTouchEvent holds the frame
     * center at the point recorded when the pinch began.
     */
    boolean scaleMode = false;

    /**
     * Scale step from the latest pinch event that has not yet been multiplied into
     * mOldScaleFactor; a value of 1 means no step is pending.
     */
    private float mScaleFactor = 1.f;

    /**
     * Total scale already applied to the matrix; getScale returns it and updateView restores it
     * from a History.
     */
    private float mOldScaleFactor = 1.f;

    /**
     * Touch point inside the view at ACTION_DOWN, used as the grip point for drag deltas.
     */
    private float offsetx = 0;
    private float offsety = 0;

    private float centerx = 0;
    private float centery = 0;

    /**
     * Frame center captured at pinch start, in parent coordinates.
     */
    private float oldcenterx = 0;
    private float oldcentery = 0;

    /**
     * Wall-clock milliseconds of the last pinch end; onTouchEvent rejects touches that come within
     * 100 ms of it.
     */
    private long timer = 0;

    /**
     * Stays true until the first draw, which centers the bitmap in the frame once.
     */
    private boolean firstTimeFlg = true;

    public static final int MAX_Z_INDEX = Integer.MAX_VALUE;
    public static final int MIN_Z_INDEX = Integer.MIN_VALUE;

    EditPhotoView(Context context) {
        super(context);
    }

    private EditPhotoActivity mParentActivity;

    public EditPhotoView(EditPhotoActivity context, Bitmap bitmap,
                         HistoricalFrameLayout fl) {
        super(context);
        frame = fl;
        matrix = new Matrix();
        setFocusable(true);
        bmp = bitmap;
        expandView();

        setScaleType(ScaleType.MATRIX);
        // 拡大縮小のみ
        mScaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Highlights the layer, records the current frame center so it can be held
                        // fixed, and pushes a VIEW_UPDATE snapshot before any scaling is applied.
                        setBackgroundColor(Color.argb(64, 255, 255, 255));
                        scaleMode = true;

                        oldcenterx = (oldx + oldx + width) / 2;
                        oldcentery = (oldy + oldy + height) / 2;

                        invalidate();
                        frame.addHistory(EditPhotoView.this,
                                HistoricalFrameLayout.VIEW_UPDATE);
                        return super.onScaleBegin(detector);
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        setBackgroundColor(Color.argb(0, 255, 255, 255));
                        // Resetting the factor to 1 stops later draws from scaling again. The
                        // timestamp opens the 100 ms window in which onTouchEvent refuses input.
                        mScaleFactor = 1.0f;
                        invalidate();
                        timer = new Date().getTime();
                        super.onScaleEnd(detector);
                        scaleMode = false;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // getScaleFactor is the ratio to the previous pinch event, so each event
                        // adds one step; for example, 1.05 and then 1.04, each drawn in turn, give
                        // about 1.092 in total.
                        mScaleFactor = detector.getScaleFactor();
                        invalidate();
                        return true;
                    }
                });

        mFlipHorizontalInvalidateFlag = false;
        mParentActivity = context;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public Bitmap getBitmap() {
        return bmp;
    }

    public float getLayoutOldX() {
        return oldx;
    }

    public float getLayoutOldY() {
        return oldy;
    }

    public int getLayoutWidth() {
        return width;
    }

    public int getLayoutHeight() {
        return height;
    }

    public float getMargine() {
        return margine;
    }

    public void setMargine(float margine) {
        this.margine = margine;
    }

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return mOldScaleFactor;
    }

    public Matrix getViewMatrix() {
        return matrix;
    }

    @SuppressLint("NewApi")
    public void updateView(History history) {
        // Restores the saved frame and total scale; mScaleFactor goes back to 1 so onDraw does not
        // scale the restored matrix again.
        oldx = history.getX();
        oldy = history.getY();
        height = history.getHeight();
        width = history.getWidth();
        mScaleFactor = 1.f;
        mOldScaleFactor = history.getScale();
        matrix = history.getMatrix();

        setFrame((int) oldx, (int) oldy, (int) oldx + width, (int) oldy
                + height);
        // Alpha is applied and copied to the opacity seek bar only when Utils.hasGingerbreadMR1()
        // is true. The bar runs from 0 to 100, so an alpha of 0.5 shows as 50.
        if (Utils.hasGingerbreadMR1()) {
            setAlpha(history.alpha);
            SeekBarEx seekBar = mParentActivity.getOpecitySeekBar();
            if (seekBar != null) {
                seekBar.setProgress((int) (history.alpha * 100));
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Within 100 ms of a pinch ending, the event is left unconsumed by returning false.
        if (new Date().getTime() - timer > 100) {
            // Any accepted touch selects and raises this layer. The scale detector sees each event
            // before the switch, so its callbacks run before the drag and rotation handling.
            frame.setSelectedView(this);
            bringToFront();
            mScaleGestureDetector.onTouchEvent(event);

            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    // The snapshot is taken before the drag changes anything, so undo goes back to
                    // the state before the drag.
                    frame.addHistory(this, HistoricalFrameLayout.VIEW_UPDATE);
                    setBackgroundColor(Color.argb(64, 255, 255, 255));
                    if (event.getPointerCount() == 1) {
                        offsetx = event.getX();
                        offsety = event.getY();
                    }
                    // Cleared so a rotation is never measured against a line from an earlier
                    // gesture.
                    prevLine = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2) {
                        prevLine = new Line(new PointF(event.getX(0), event
                                .getY(0)), new PointF(event.getX(1), event.getY(1)));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setBackgroundColor(Color.argb(0, 255, 255, 255));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // getPointerCount still counts the finger being lifted, so going from two
                    // fingers to one returns false here and skips the re-centering and setFrame
                    // below.
                    return event.getPointerCount() != 2;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        // Event coordinates are relative to this view, which moves with the
                        // finger, so the grip point stays put. For example, an offset of (50,50)
                        // and a move at (60,45) shift oldx by +10 and oldy by -5.
                        float diffx = offsetx - event.getX();
                        float diffy = offsety - event.getY();
                        oldx -= diffx;
                        oldy -= diffy;
                    } else if (event.getPointerCount() == 2) {
                        // If ACTION_POINTER_DOWN was missed, the current line stands in, which
                        // gives an angle of 0 on this first move.
                        if (prevLine == null) {
                            prevLine = new Line(new PointF(event.getX(0), event
                                    .getY(0)), new PointF(event.getX(1), event
                                    .getY(1)));
                        }
                        Line line = new Line(new PointF(event.getX(0), event
                                .getY(0)), new PointF(event.getX(1), event
                                .getY(1)));
                        // Signed angle in degrees between the previous and current finger lines.
                        // onDraw adds it to the matrix on its next draw, once.
                        angle = (float) (prevLine.getAngle(line) * 180 / Math.PI);
                        prevLine = line;
                    }
                    break;
            }

            // expandView grows width and height as the scale grows, which would drift the center,
            // so oldx and oldy are shifted back. For example, a center of 140 at pinch start, with
            // oldx 0 and the width now 300, puts the center at 150, so oldx becomes -10.
            if (scaleMode) {
                centerx = (oldx + oldx + width) / 2;
                centery = (oldy + oldy + height) / 2;

                if (oldcenterx != centerx || oldcentery != centery) {
                    oldx += oldcenterx - centerx;
                    oldy += oldcentery - centery;
                }
            }
            setFrame((int) oldx, (int) oldy, (int) oldx + width, (int) oldy
                    + height);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Whatever the parent passes, the view is placed at oldx/oldy with the size from
        // expandView, so layout passes cannot move it.
        return super.setFrame((int) oldx, (int) oldy, (int) oldx + width,
                (int) oldy + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These sizes use only the pending factor and matter only for the one-time centering
        // below.
        int tmpw = (int) (bmp.getWidth() * mScaleFactor);
        int tmph = (int) (bmp.getHeight() * mScaleFactor);

        // Refreshes width and height before they serve as the rotation and flip pivot.
        expandView();
        // 回転の設定
        int screenWidth = width;
        int screenHeight = height;

        int rotateCenterX = screenWidth / 2;
        int rotateCenterY = screenHeight / 2;

        if (firstTimeFlg) {
            // For example, a 200x100 bitmap at scale 1 with margine 1.4 gets a 280x280 frame and
            // is translated by (40, 90) so it sits in the middle.
            matrix.postTranslate(screenWidth / 2 - tmpw / 2, screenHeight / 2
                    - tmph / 2);
            firstTimeFlg = false;
        }

        matrix.postRotate(angle, rotateCenterX, rotateCenterY);
        angle = 0;

        // Scales about the origin and records the new total in the same draw, so getScale matches
        // the matrix.
        float tmpScale = mOldScaleFactor * mScaleFactor;
        matrix.postScale(mScaleFactor, mScaleFactor);
        mOldScaleFactor = tmpScale;
        // Mirrors about the frame center once per request; a second request mirrors it back.
        if (mFlipHorizontalInvalidateFlag) {
            float originX = screenWidth * 0.5f;
            float originY = screenHeight * 0.5f;
            matrix.postScale(-1.0f, 1.0f, originX, originY);
            mFlipHorizontalInvalidateFlag = false;
        }

        canvas.drawBitmap(bmp, matrix, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reports the size from expandView whatever the measure specs ask for.
        setMeasuredDimension(width, height);
    }

    // 回転時の領域確保
    public void expandView() {
        // Both sides take the bitmap's longer side at the total scale times margine, which makes
        // the frame square; for example, 200x100 at scale 1.5 with margine 1.4 gives 420x420.
        if (bmp != null) {
            int tmpw = (int) (bmp.getWidth() * (mScaleFactor * mOldScaleFactor));
            int tmph = (int) (bmp.getHeight() * (mScaleFactor * mOldScaleFactor));
            if (tmpw > tmph) {
                height = (int) (tmpw * margine);
                width = (int) (tmpw * margine);
            } else {
                width = (int) (tmph * margine);
                height = (int) (tmph * margine);
            }
        }
    }

    public void flipHorizontal() {
        mFlipHorizontalInvalidateFlag = true;
        invalidate();
    }

    /**
     * Sets the same flag as flipHorizontal, so it mirrors once more about the center and undoes
     * one earlier flip.
     */
    public void resetFlipHorizontal() {
        mFlipHorizontalInvalidateFlag = true;
        invalidate();
    }

    /**
     * Segment between two touch points, used to measure how far the two-finger line has turned.
     */
    static class Line {
        // 点A
        public PointF p1;
        // 点B
        public PointF p2;

        public Line(PointF p1, PointF p2) {
            this.p1 = p1;
            this.p2 = p2;

        }

        /**
         * 2直線のなす角をラジアンで取得します.
         */
        public float getAngle(Line line) {
            // atan2 of the cross and dot products gives the signed angle from this line to the
            // other, in (-π, π]; for example, (1,0) against (0,1) gives π/2.
            PointF v1 = getVector();
            PointF v2 = line.getVector();

            return (float) Math.atan2(
                    v1.x * v2.y - v1.y * v2.x,
                    v1.x * v2.x + v1.y * v2.y);
        }

        /**
         * Direction from p1 to p2; its length has no effect on getAngle.
         */
        public PointF getVector() {
            return new PointF(p2.x - p1.x, p2.y - p1.y);
        }
    }

}
