package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Login form with a user id field and a password field, each with its own clear icon. There is
 * no sign-in server: login hands the typed user id back to the caller as the logged-in user.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Button mBtnLogin;
	private EditText mEditUid, mEditPsw;
	private ImageView mBtnClearUid, mBtnClearPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
		setOnListener();
	}

	/**
	 * A field's clear icon shows only while it has text; login is enabled only when both fields
	 * have text.
	 */
	private class FieldWatcher implements TextWatcher {
		EditText edit;
		ImageView clear;

		FieldWatcher(EditText edit, ImageView clear) {
			this.edit = edit;
			this.clear = clear;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			clear.setVisibility(edit.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			mBtnLogin.setEnabled(mEditUid.length() > 0 && mEditPsw.length() > 0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private void setOnListener() {
		mEditUid.addTextChangedListener(new FieldWatcher(mEditUid, mBtnClearUid));
		mEditPsw.addTextChangedListener(new FieldWatcher(mEditPsw, mBtnClearPsw));
		mBtnLogin.setOnClickListener(this);
		mBtnClearUid.setOnClickListener(this);
		mBtnClearPsw.setOnClickListener(this);
		findViewById(R.id.tv_Register).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	private void initUI() {
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mEditUid = (EditText) findViewById(R.id.edit_uid);
		mEditPsw = (EditText) findViewById(R.id.edit_psw);
		mBtnClearUid = (ImageView) findViewById(R.id.img_login_clear_uid);
		mBtnClearPsw = (ImageView) findViewById(R.id.img_login_clear_psw);
	}

	/**
	 * Returns the user to MineFragment (request 20000) as a mode 1 user without a head image.
	 */
	private void login() {
		Intent data = new Intent();
		data.putExtra("userName", mEditUid.getText().toString());
		data.putExtra("headUrl", "");
		data.putExtra("userMode", 1);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_Register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.img_login_clear_uid:
			mEditUid.setText("");
			break;
		case R.id.img_login_clear_psw:
			mEditPsw.setText("");
			break;
		default:
			break;
		}
	}
}
