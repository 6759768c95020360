/*
 * Measures and places children left to right, starting a new row when the next child would
 * overflow the inner width. It also hooks every RadioButton found under each added child. A hooked
 * button that becomes checked calls check(), which unchecks the previous button and notifies the
 * listener. flow() serves both measuring and placing, so onLayout relies on the sizes that
 * onMeasure stored in the children.
 */
package com.callatec.arrow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Lays its children out in rows, wrapping to a new row when one is full, and keeps a single
 * RadioButton checked among all those it holds, however deeply they are nested.
 */
public class FlowRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}

	/**
	 * Id of the checked button, or NO_ID until a button is checked.
	 */
	private int mCheckedId = NO_ID;
	/**
	 * True while check() unchecks the previous button, so the tracker ignores the change that this
	 * causes.
	 */
	private boolean mProtect;
	/**
	 * Widest row found by the last flow() pass, read by onMeasure.
	 */
	private int mUsedWidth;
	private OnCheckedChangeListener mListener;

	private final CompoundButton.OnCheckedChangeListener mTracker = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (!mProtect && isChecked) {
				// Only a change to checked matters; unchecking never changes mCheckedId.
				check(button.getId());
			}
		}
	};

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	private void check(int id) {
		// Checking the id that is already checked skips the unchecking but still notifies the
		// listener.
		if (mCheckedId != NO_ID && mCheckedId != id) {
			// findViewById searches the whole subtree, so a nested previous button is found too.
			View old = findViewById(mCheckedId);
			if (old instanceof RadioButton) {
				mProtect = true;
				((RadioButton) old).setChecked(false);
				mProtect = false;
			}
		}
		mCheckedId = id;
		if (mListener != null) {
			mListener.onCheckedChanged(this, id);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Buttons are hooked only here, so a button must already be in the subtree when its
		// top-level child is added.
		track(child);
	}

	// Hooks every RadioButton in the subtree; a button added already checked becomes the checked one.
	private void track(View view) {
		if (view instanceof RadioButton) {
			if (view.getId() == NO_ID) {
				// Gives an id-less button an id so that findViewById can find it again in check().
				view.setId(view.hashCode());
			}
			((RadioButton) view).setOnCheckedChangeListener(mTracker);
			if (((RadioButton) view).isChecked()) {
				// When several buttons are added already checked, the last one wins and the
				// earlier ones are unchecked.
				check(view.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				track(group.getChildAt(i));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = flow(widthMeasureSpec, heightMeasureSpec, false);
		// The width is the widest row plus padding, and the height is the summed rows plus
		// padding, each limited by resolveSize to what the parent allows.
		setMeasuredDimension(resolveSize(mUsedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The height spec is never read here, because placing skips measuring.
		flow(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), 0, true);
	}

	// Walks the children row by row: measures them, or places them; returns the rows' height.
	private int flow(int widthMeasureSpec, int heightMeasureSpec, boolean place) {
		int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// An UNSPECIFIED width gives no limit, so every child stays on one row.
		boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, line = 0;
		mUsedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (!place) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
			// The cast holds because LinearLayout's layout params extend MarginLayoutParams.
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x > 0 keeps a child wider than the limit on its own row instead of opening an empty
			// row before it. For example, with a limit of 300 and children 120 wide, the third
			// child would end at 360, so it starts row two at the height of row one.
			if (wrap && x > 0 && x + w > max) {
				y += line;
				x = 0;
				line = 0;
			}
			if (place) {
				int left = getPaddingLeft() + x + lp.leftMargin;
				int top = getPaddingTop() + y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += w;
			line = Math.max(line, h);
			mUsedWidth = Math.max(mUsedWidth, x);
		}
		// The height of the last row is added here, because the loop adds a row's height only when
		// the next row starts.
		return y + line;
	}
}
