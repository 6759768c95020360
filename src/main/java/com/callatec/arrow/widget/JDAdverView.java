package com.callatec.arrow.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.callatec.arrow.R;
import com.callatec.arrow.adapter.JDViewAdapter;

/**
 * A one-line notice ticker: after start() it slides the shown notice up and the next one in,
 * every "gap" ms, each slide taking "animDuration" ms, and wraps round after the last notice.
 */
public class JDAdverView extends FrameLayout {
	private JDViewAdapter mAdapter;
	private View mShown, mNext;
	private int mPosition;
	private boolean mStarted;
	private int mGap, mAnimDuration;
	private Handler mHandler = new Handler();

	public JDAdverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JDAdverView);
		mGap = a.getInteger(R.styleable.JDAdverView_gap, 3000);
		mAnimDuration = a.getInteger(R.styleable.JDAdverView_animDuration, 500);
		a.recycle();
	}

	public void setAdapter(JDViewAdapter adapter) {
		mAdapter = adapter;
		mPosition = 0;
		mShown = mNext = null;
		removeAllViews();
		if (adapter.getCount() > 0) {
			mShown = adapter.getView(0, null, this);
			addView(mShown);
		}
		if (adapter.getCount() > 1) {
			mNext = adapter.getView(1, null, this);
			mNext.setVisibility(INVISIBLE);
			addView(mNext);
		}
	}

	/**
	 * Starts the ticker once; a second call while it runs does nothing.
	 */
	public void start() {
		if (!mStarted && mNext != null) {
			mStarted = true;
			mHandler.postDelayed(mSwitch, mGap);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mStarted = false;
		mHandler.removeCallbacks(mSwitch);
	}

	private final Runnable mSwitch = new Runnable() {
		@Override
		public void run() {
			final View out = mShown, in = mNext;
			int h = getHeight();
			in.setVisibility(VISIBLE);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(out, "translationY", 0, -h),
					ObjectAnimator.ofFloat(in, "translationY", h, 0));
			set.setDuration(mAnimDuration);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					out.setVisibility(INVISIBLE);
					out.setTranslationY(0);
					mShown = in;
					mNext = out;
					int count = mAdapter.getCount();
					mPosition = (mPosition + 1) % count;
					// The view that left is bound to the notice after the one now shown.
					mAdapter.getView((mPosition + 1) % count, out, JDAdverView.this);
					if (mStarted) {
						mHandler.removeCallbacks(mSwitch);
						mHandler.postDelayed(mSwitch, mGap);
					}
				}
			});
			set.start();
		}
	};
}
