/*
 * Draws and tracks a vertical letter index. The constructor reads the styleable attributes, using
 * density-scaled defaults. onTouchEvent turns the finger's y into an index stored in mChoose, and
 * onDraw uses mChoose and mTouchY to size, shift and colour each letter. The listener fires only
 * when the index changes, so dragging within one letter reports it once. Lifting or cancelling the
 * touch resets mChoose to -1, which removes every enlargement and the tip.
 */
package com.callatec.arrow.fancylistindexer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.callatec.arrow.R;

/**
 * A letter bar A..Z down the right edge (widthOffset wide, by default the whole view). A touch
 * that starts on the bar reports each letter it passes; while touching, the letters near the
 * finger grow (and bulge left by maxBezierWidth), and the touched letter shows large beside them
 * when the view is wide enough.
 */
public class FancyIndexer extends View {

	public interface OnTouchLetterChangedListener {
		void onTouchLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchLetterChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mBarWidth, mMinFontSize, mMaxFontSize, mTipFontSize, mBezierWidth, mTipOffset;
	private int mBezierLines, mFontColor, mTipFontColor;
	/**
	 * -1 while no touch is active; otherwise the index in LETTERS of the touched letter.
	 */
	private int mChoose = -1;
	/**
	 * Last touch y in view pixels: the centre of the enlargement and the tip's baseline reference.
	 */
	private float mTouchY;

	public FancyIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyIndexer);
		// The Float.MAX_VALUE default makes barWidth fall back to the view width minus the right
		// padding.
		mBarWidth = a.getDimension(R.styleable.FancyIndexer_widthOffset, Float.MAX_VALUE);
		mMinFontSize = a.getDimension(R.styleable.FancyIndexer_minFontSize, 12 * d);
		mMaxFontSize = a.getDimension(R.styleable.FancyIndexer_maxFontSize, 24 * d);
		mTipFontSize = a.getDimension(R.styleable.FancyIndexer_tipFontSize, 48 * d);
		mBezierWidth = a.getDimension(R.styleable.FancyIndexer_maxBezierWidth, 0);
		mBezierLines = a.getInteger(R.styleable.FancyIndexer_maxBezierLines, 5);
		mTipOffset = a.getDimension(R.styleable.FancyIndexer_additionalTipOffset, 30 * d);
		mFontColor = a.getColor(R.styleable.FancyIndexer_fontColor, Color.DKGRAY);
		mTipFontColor = a.getColor(R.styleable.FancyIndexer_tipFontColor, Color.RED);
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
		mListener = listener;
	}

	private float cellHeight() {
		// For example, 520 px of height inside the padding gives each of the 26 letters 20 px.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
	}

	private float barWidth() {
		// Whichever is smaller wins, so a configured width never extends past the left edge.
		return Math.min(mBarWidth, getWidth() - getPaddingRight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellHeight();
		// The horizontal centre of the bar; letters are drawn centred on it because of the CENTER
		// alignment.
		float x = getWidth() - getPaddingRight() - barWidth() / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			float y = getPaddingTop() + cell * (i + 0.5f);
			// 1 at the finger, falling to 0 maxBezierLines letters away.
			float k = mChoose < 0 ? 0 : Math.max(0, 1 - Math.abs(y - mTouchY) / (cell * mBezierLines));
			// With cell 20, maxBezierLines 5 and a letter 40 px from the finger, k is 1 - 40/100 =
			// 0.6, so the size is min + 0.6 × (max - min), which is 19.2 with the defaults at
			// density 1.
			mPaint.setTextSize(mMinFontSize + (mMaxFontSize - mMinFontSize) * k);
			mPaint.setColor(i == mChoose ? mTipFontColor : mFontColor);
			// Adding a third of the text size lowers the baseline so the glyph sits roughly
			// centred on y.
			canvas.drawText(LETTERS[i], x - mBezierWidth * k, y + mPaint.getTextSize() / 3, mPaint);
		}
		if (mChoose >= 0) {
			mPaint.setTextSize(mTipFontSize);
			mPaint.setColor(mTipFontColor);
			// Placed left of the fullest bulge plus the tip offset, with half the tip size more so
			// that the centred glyph clears them.
			canvas.drawText(LETTERS[mChoose], x - mBezierWidth - mTipOffset - mTipFontSize / 2, mTouchY + mTipFontSize / 3,
					mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Declining a down that starts left of the bar means the rest of that gesture never
		// arrives here. A gesture begun on the bar keeps updating wherever it moves.
		if (action == MotionEvent.ACTION_DOWN && event.getX() < getWidth() - getPaddingRight() - barWidth()) {
			return false;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
		} else {
			mTouchY = event.getY();
			// Clamped to 0..25, so with cell 20 and no padding, y 95 gives index 4 ("E"), and y
			// above or below the bar gives A or Z.
			int index = Math.max(0, Math.min(LETTERS.length - 1, (int) ((mTouchY - getPaddingTop()) / cellHeight())));
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchLetterChanged(LETTERS[index]);
				}
			}
		}
		// Redrawn on every handled event so that the enlargement follows the finger.
		invalidate();
		return true;
	}
}
