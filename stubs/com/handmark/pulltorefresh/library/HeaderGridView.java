// Stand-in for a header-capable GridView (not part of pull-to-refresh 2.1.1): each header view fills a
// whole row, as position row*numColumns, followed by invisible fillers for the row's other cells, so
// with two columns one header takes positions 0 and 1 and the adapter's first item is position 2.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HeaderGridView extends GridView {
	private final ArrayList<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
	private final ArrayList<Object> mData = new ArrayList<Object>();
	private final ArrayList<Boolean> mSelectable = new ArrayList<Boolean>();
	private HeaderAdapter mWrap;
	// Requested column count; GridView's constructor sets it through setNumColumns.
	private int mRequested;
	private int mCols = 1;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	/** data is what getItemAtPosition gives for the header; isSelectable false makes it unclickable. */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int w = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				super.onMeasure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : widthMeasureSpec,
						heightMeasureSpec);
			}
		};
		row.addView(v);
		mHeaders.add(row);
		mData.add(data);
		mSelectable.add(isSelectable);
		if (mWrap != null) {
			mWrap.notifyDataSetChanged();
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		mRequested = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the column count is known only now.
		if (mWrap != null && columns() != mCols) {
			mWrap.notifyDataSetChanged();
		}
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : Math.max(1, mRequested);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrap != null) {
			mWrap.inner.unregisterDataSetObserver(mWrap.observer);
		}
		mWrap = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mWrap);
	}

	private class HeaderAdapter extends BaseAdapter {
		final ListAdapter inner;
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
			mCols = columns();
			inner.registerDataSetObserver(observer);
		}

		private int headCells() {
			return mHeaders.size() * mCols;
		}

		@Override
		public void notifyDataSetChanged() {
			mCols = columns();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return headCells() + inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			int h = headCells();
			return position >= h ? inner.getItem(position - h) : position % mCols == 0 ? mData.get(position / mCols) : null;
		}

		@Override
		public long getItemId(int position) {
			int h = headCells();
			return position >= h ? inner.getItemId(position - h) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mHeaders.isEmpty() && inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int h = headCells();
			return position >= h ? inner.isEnabled(position - h) : position % mCols == 0 && mSelectable.get(position / mCols);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int h = headCells();
			// Header and filler cells are never recycled into item cells.
			return position >= h ? inner.getItemViewType(position - h) : ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int h = headCells();
			if (position >= h) {
				return inner.getView(position - h, convertView, parent);
			}
			final FrameLayout header = mHeaders.get(position / mCols);
			if (position % mCols == 0) {
				return header;
			}
			// Filler cell: invisible, as tall as its row's header so the next row starts below it.
			View filler = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
				}
			};
			filler.setVisibility(INVISIBLE);
			return filler;
		}
	}
}
