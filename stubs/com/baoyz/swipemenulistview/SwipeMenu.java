// Stand-in for SwipeMenuListView's SwipeMenu: the items shown beside a swiped row.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;

public class SwipeMenu {
	final ArrayList<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
