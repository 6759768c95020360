// Stand-in for SwipeMenuListView's SwipeMenuItem: one button of a row's menu (title, colours, width).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {
	final TextView view;

	public SwipeMenuItem(Context context) {
		view = new TextView(context);
		view.setGravity(Gravity.CENTER);
	}

	public void setBackground(Drawable background) {
		view.setBackgroundDrawable(background);
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		view.setWidth(width);
	}

	public void setTitle(String title) {
		view.setText(title);
	}

	/** Size in sp. */
	public void setTitleSize(int size) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setTitleColor(int color) {
		view.setTextColor(color);
	}
}
