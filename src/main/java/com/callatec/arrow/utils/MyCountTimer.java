package com.callatec.arrow.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts 60 seconds down on the code button, which stays disabled meanwhile; at the end the
 * button gets its text back and is enabled again.
 */
public class MyCountTimer extends CountDownTimer {
	private TextView btn;
	private CharSequence text;

	public MyCountTimer(TextView btn) {
		super(60000, 1000);
		this.btn = btn;
		text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		btn.setText(text);
		btn.setEnabled(true);
	}
}
