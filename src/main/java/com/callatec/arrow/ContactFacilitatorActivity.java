/*
 * Shows the service provider's contact layout; its only action is the back image, which finishes
 * the activity and returns to the screen that opened it.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Contact page of the service provider.
 */
public class ContactFacilitatorActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_facilitator);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}
