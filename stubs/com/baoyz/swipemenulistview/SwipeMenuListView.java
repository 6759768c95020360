// Stand-in for SwipeMenuListView: a ListView whose rows sit in a horizontal layout beside a menu built
// by the SwipeMenuCreator; swiping a row left shows its menu, swiping right hides it, and a tap on a
// menu item calls OnMenuItemClickListener.onMenuItemClick(row position, menu, item index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Opening or closing a menu here only switches its visibility at once, whereas the library's
 * SwipeMenuListView slides the menu in and out with the swipe.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mListener;
	private int mOpen = -1, mDownPos;
	private float mDownX, mDownY;
	private boolean mSwiping;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ListAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = convertView instanceof Row ? (Row) convertView : new Row();
				View content = adapter.getView(position, row.getChildCount() > 1 ? row.getChildAt(0) : null, parent);
				if (content != row.getChildAt(0)) {
					if (row.getChildCount() > 1) {
						row.removeViewAt(0);
					}
					ViewGroup.LayoutParams p = content.getLayoutParams();
					row.addView(content, 0, new LinearLayout.LayoutParams(0, p == null ? ViewGroup.LayoutParams.WRAP_CONTENT : p.height, 1));
				}
				row.position = position;
				row.show();
				return row;
			}

			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			public boolean isEmpty() {
				return adapter.isEmpty();
			}

			public boolean areAllItemsEnabled() {
				return adapter.areAllItemsEnabled();
			}

			public boolean isEnabled(int position) {
				return adapter.isEnabled(position);
			}

			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPos = pointToPosition((int) mDownX, (int) mDownY) - getHeaderViewsCount();
			mSwiping = false;
			if (mOpen != mDownPos) {
				open(-1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiping && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && mDownPos >= 0) {
				mSwiping = true;
				open(dx < 0 ? mDownPos : -1);
				// The row and the list forget the gesture, so it neither clicks nor scrolls.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		return mSwiping || super.dispatchTouchEvent(ev);
	}

	/** Shows the menu of the row at adapter position (-1 hides all). */
	private void open(int position) {
		mOpen = position;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Row) {
				((Row) getChildAt(i)).show();
			}
		}
	}

	private class Row extends LinearLayout {
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView = new LinearLayout(getContext());
		int position;

		Row() {
			super(SwipeMenuListView.this.getContext());
			if (mCreator != null) {
				mCreator.create(menu);
			}
			for (int i = 0; i < menu.items.size(); i++) {
				final int index = i;
				View item = menu.items.get(i).view;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						open(-1);
						if (mListener != null) {
							mListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void show() {
			menuView.setVisibility(position == mOpen ? VISIBLE : GONE);
		}
	}
}
