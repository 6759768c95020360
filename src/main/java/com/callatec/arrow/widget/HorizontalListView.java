/*
 * Turns every adapter item into a child when measuring, places the children in one row with
 * divider gaps, and scrolls the content through View scrolling clamped to 0..mMaxX. A data change
 * only sets a flag and requests layout; onMeasure then rebuilds all the children through getView
 * with no view reuse, and onLayout recomputes mMaxX. Touches reach the children first and then a
 * GestureDetector that drags, flings through the Scroller stepped in computeScroll, and turns taps
 * into item clicks.
 */
package com.callatec.arrow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.callatec.arrow.R;

/**
 * Lays out all the views of its adapter side by side and scrolls them horizontally by drag or
 * fling. A tap reports the item under it to the OnItemClickListener; without one, the tap goes to
 * the row of the enclosing list.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Set by a data change and cleared when onMeasure rebuilds the children.
	 */
	private boolean mDataChanged;
	/**
	 * Largest scrollX allowed: content width minus view width, never negative. It is 0 before the
	 * first layout, so any earlier scroll is pinned to 0.
	 */
	private int mMaxX;
	/**
	 * Index given to setSelection, read by getSelectedView.
	 */
	private int mSelection;
	private int mDividerWidth;
	private Drawable mDivider;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			// requestLayout leads to onMeasure, where the flag makes the children be rebuilt.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops a running fling, so the content halts under the finger.
				mScroller.forceFinished(true);
				// Returning true from onDown is needed for the detector to report the later
				// scroll, fling and tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (Math.abs(dx) > Math.abs(dy)) {
					// A mostly horizontal drag asks the parent not to intercept the rest of the
					// gesture, so an enclosing vertical list does not take it.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is positive when the finger moves left, and adding it moves the content along
				// with the finger.
				scrollTo(getScrollX() + (int) dx, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a rightward fling must lower scrollX; the Scroller
				// bounds are the same 0..mMaxX that scrollTo enforces.
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (getOnItemClickListener() == null) {
					return clickEnclosingRow();
				}
				// Adding scrollX maps the tap into the children's layout coordinates; for example,
				// a tap at 50 while scrolled by 200 hits x = 250.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child i is adapter item i, because onMeasure adds every item in order; a
						// tap inside a divider gap matches no child and returns false.
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	private boolean clickEnclosingRow() {
		View row = this;
		// Walks up the parents until the first AdapterView; row is always the ancestor one level
		// below p, which is the list row holding this view.
		for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int position = list.getPositionForView(row);
				return position != INVALID_POSITION
						&& list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
			row = (View) p;
		}
		return false;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		// Resets the scroll and forces the children to be rebuilt on the next measure.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mSelection);
	}

	/**
	 * Scrolls the item at this position to the left edge.
	 */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		View child = getChildAt(position);
		if (child != null) {
			// Before the children exist nothing scrolls, though mSelection is still stored.
			scrollTo(child.getLeft() - getPaddingLeft(), 0);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll path passes through this clamp, and y is always forced to 0.
		super.scrollTo(Math.max(0, Math.min(x, mMaxX)), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// Reports content width as view width plus mMaxX, so the scrollbar extent matches the row.
		return getWidth() + mMaxX;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first; the detector sees every event too, and the event counts as
		// handled if either side used it.
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Items without layout params default to their natural width and the full height.
				addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT), true);
			}
		}
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Children without a fixed width are measured unbounded, so each takes its natural
			// width.
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			// Dividers sit only between children: three children 100 wide with a divider of 10
			// measure 320.
			width += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		// Worked example: no padding, three children 100 wide, divider 10 and a view 250 wide give
		// x = 330 and mMaxX = 330 - 10 - 250 = 70.
		mMaxX = Math.max(0, x - mDividerWidth + getPaddingRight() - (r - l));
		// Re-clamps the current scroll, since mMaxX may have shrunk, for instance after items were
		// removed.
		scrollTo(getScrollX(), 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (int i = 1; mDivider != null && i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each divider fills the gap to the left of a child from the second one on, at that
			// child's top and bottom.
			mDivider.setBounds(child.getLeft() - mDividerWidth, child.getTop(), child.getLeft(), child.getBottom());
			mDivider.draw(canvas);
		}
	}
}
