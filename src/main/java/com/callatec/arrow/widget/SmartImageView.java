/*
 * Takes the width it is given and sets its height to that width divided by the ratio passed to
 * setRatio. With no ratio set, it measures as a plain ImageView.
 */
package com.callatec.arrow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width by a fixed ratio (width / height).
 */
public class SmartImageView extends ImageView {
	private float mRatio;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float ratio) {
		mRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ratio of 0, the default, or an UNSPECIFIED width falls back to normal ImageView
		// measuring.
		if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height spec is ignored; for example, width 600 with ratio 1.5 gives height 400.
			setMeasuredDimension(width, (int) (width / mRatio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
