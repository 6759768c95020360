/*
 * Builds a dialog themed by the CustomProgressDialog style with the customprogressdialog layout,
 * centred in its window. Callers show and dismiss it.
 */
package com.callatec.arrow.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.callatec.arrow.R;

/**
 * A centred loading dialog; each createDialog builds a new one.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// The gravity is written into the window attributes before the dialog is shown, so it
		// applies from the first showing.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}
}
