package com.callatec.arrow.base;

import android.app.Activity;
import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Starts the database and the image loader, and keeps the detail and search screens that are
 * open so that only the newest few of them stay on the back stack.
 */
public class MyApplication extends Application {
	private static final int MAX_DETAIL = 3;
	private static MyApplication instance;
	private ArrayList<Activity> detailActivities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ActiveAndroid.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addDetailActivity(Activity activity) {
		detailActivities.add(activity);
	}

	/**
	 * Forgets the screens already closed, then finishes the oldest ones beyond MAX_DETAIL.
	 */
	public void removeExtraActivity() {
		for (int i = detailActivities.size() - 1; i >= 0; i--) {
			if (detailActivities.get(i).isFinishing()) {
				detailActivities.remove(i);
			}
		}
		while (detailActivities.size() > MAX_DETAIL) {
			detailActivities.remove(0).finish();
		}
	}
}
