package com.callatec.arrow.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatec.arrow.R;

public class TelephoneDialog extends Dialog implements View.OnClickListener {

	private Context context = null;
	private static TelephoneDialog telephoneDialog = null;
	TextView tvMsg;

	public TelephoneDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TelephoneDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	// Reuses the dialog that is still open; the instance is cleared on dismiss, and when its window
	// goes with a destroyed activity.
	public static TelephoneDialog createDialog(Context context) {
		// While an instance exists, the context passed in is ignored.
		if (telephoneDialog == null) {
			telephoneDialog = new TelephoneDialog(context,
					R.style.CustomProgressDialog);
			telephoneDialog.setContentView(R.layout.telephonedialog);
			telephoneDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			telephoneDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// Clearing the shared instance makes the next createDialog build a
							// fresh dialog with the new context.
							telephoneDialog = null;
						}
					});
		}

		return telephoneDialog;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A destroyed activity removes this window without a dismiss; the shared instance must not
		// keep that activity, so the next createDialog builds a fresh dialog.
		telephoneDialog = null;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_Close:
			telephoneDialog.dismiss();
			break;
		case R.id.btn_Telephone:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			// The number dialled is whatever setMessage last put in tvMsg, so setMessage must run
			// before this button is pressed.
			intent.setData(Uri.parse("tel:" + tvMsg.getText().toString()));
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	public void setMessage(String telephone) {
		// Works on the shared instance rather than this one; it also wires both click listeners,
		// so the buttons do nothing until it is called.
		if (telephoneDialog != null) {
			tvMsg = (TextView) telephoneDialog
					.findViewById(R.id.tv_Telephone);

			Button btn_Telephone = (Button) telephoneDialog
					.findViewById(R.id.btn_Telephone);
			btn_Telephone.setOnClickListener(this);

			View iv_Close = telephoneDialog
					.findViewById(R.id.iv_Close);
			iv_Close.setOnClickListener(this);

			if (tvMsg != null) {
				tvMsg.setText(telephone);
			}
		}
	}
}
