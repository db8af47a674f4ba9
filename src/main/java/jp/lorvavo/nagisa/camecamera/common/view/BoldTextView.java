/*
 * Draws the view's text twice at the same point, first with a white 5 px stroke paint and then
 * with a black fill paint on top, so the glyphs get a white outline. setUp runs from every
 * constructor and builds both paints from the text size at that moment. It also caches the ascent
 * height that onDraw uses as the baseline.
 */
package jp.lorvavo.nagisa.camecamera.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * <b> 縁取り（白）と塗り（黒）のテキストを重ねて描くことで
 * 太字のゴシックテキストを提供する </b>
 */
public class BoldTextView extends TextView {
	Paint mPaintBold;
	Paint mPaintText;
	/**
	 * Set once in setUp from the stroke paint's ascent; later text size changes do not update it
	 * or either paint.
	 */
	float mTextHeight;
	float mTextWidth;

	/**
	 * Reused by every onDraw call instead of allocating a new point per frame.
	 */
	PointF mPoint = new PointF();

	public BoldTextView(Context context) {
		super(context);
		setUp();
	}

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres horizontally using the stroke paint's width. A baseline at the ascent's
		// magnitude puts the tops of the glyphs at the top edge. Styled text is drawn as its plain
		// characters.
		mPoint.x = getWidth() / 2.0f - mPaintBold.measureText(getText().toString()) / 2.0f;
		mPoint.y = mTextHeight;

		// The stroke goes first so the fill covers its inner half, leaving only the outer part as
		// a white rim around each glyph.
		canvas.drawText(getText().toString(), mPoint.x, mPoint.y, mPaintBold);
		canvas.drawText(getText().toString(), mPoint.x, mPoint.y, mPaintText);
	}

	private void setUp() {
		setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		mPaintBold = new Paint();
		mPaintBold.setAntiAlias(true);
		mPaintBold.setStrokeWidth(5.0f);
		mPaintBold.setColor(Color.WHITE);
		mPaintBold.setTextSize(getTextSize());
		mPaintBold.setTextAlign(Align.LEFT);
		mPaintBold.setStyle(Style.STROKE);

		Paint.FontMetrics fm = mPaintBold.getFontMetrics();
		mTextHeight = Math.abs(fm.ascent);

		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setStrokeWidth(3.0f);
		mPaintText.setColor(Color.BLACK);
		mPaintText.setTextSize(getTextSize());
		mPaintText.setTextAlign(Align.LEFT);
		mPaintText.setStyle(Style.FILL);
	}
}
