/*
 * Shows the city selection layout and adds no behaviour of its own beyond setting that content
 * view.
 */
package com.callatec.arrow.city;

import android.app.Activity;
import android.os.Bundle;

import com.callatec.arrow.R;

public class CitySelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
	}
}
