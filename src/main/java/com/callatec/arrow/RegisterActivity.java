/*
 * Collects a user id, a password and a third field (mEditYzm), and opens AuthenticationActivity
 * when the enabled OK button is pressed. onCreate must bind the views in initUI before
 * setOnListener attaches listeners to them. Each field has a watcher that shows that field's clear
 * icon while it holds text and enables OK only when all three fields are non-empty. The clear
 * icons empty their field, which fires the same watcher. A toggle switches the password between
 * masked and plain text, and tapping tv_Verification starts a MyCountTimer on it.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.callatec.arrow.utils.MyCountTimer;

public class RegisterActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Button mBtnOk;
    private EditText mEditUid, mEditPsw, mEditYzm;
    private ImageView mBtnClearYzm, mBtnClearUid, mBtnClearPsw;
    private ToggleButton mTgBtnShowPsw;
    TextView tv_Verification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initUI();
        setOnListener();
    }

    /**
     * Setting empty text fires this field's TextWatcher, which hides the clear icon and disables
     * OK. The clear buttons rely on that rather than updating those views themselves.
     */
    private void clearText(EditText edit) {
        edit.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text. HideReturnsTransformationMethod only hides
        // carriage returns, so every other character is visible. Unchecked masks each character
        // again.
        if (isChecked) {
            mEditPsw
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
        } else {

            mEditPsw
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
        }
    }

    private void setOnListener() {
        // Reads the other two fields directly, so OK turns on as soon as the last empty field gets
        // a character. For example, uid "a", password "x" and an empty third field keep OK
        // disabled until that field gets text.
        mEditUid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mEditUid.getText().toString().length() > 0) {
                    mBtnClearUid.setVisibility(View.VISIBLE);
                    if (mEditPsw.getText().toString().length() > 0 && mEditYzm.getText().toString().length() > 0) {
                        mBtnOk.setEnabled(true);
                    } else {
                        mBtnOk.setEnabled(false);
                    }
                } else {
                    mBtnOk.setEnabled(false);
                    // INVISIBLE keeps the icon's layout space, so the field does not shift as the
                    // icon appears and disappears.
                    mBtnClearUid.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule as the uid watcher, with the password field tested first and the other two
        // checked after it.
        mEditPsw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mEditPsw.getText().toString().length() > 0) {
                    mBtnClearPsw.setVisibility(View.VISIBLE);
                    if (mEditUid.getText().toString().length() > 0 && mEditYzm.getText().toString().length() > 0) {
                        mBtnOk.setEnabled(true);
                    } else {
                        mBtnOk.setEnabled(false);
                    }
                } else {
                    mBtnOk.setEnabled(false);
                    mBtnClearPsw.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule again for the third field. Each of the three watchers can turn OK on or off,
        // and the last edit decides.
        mEditYzm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mEditYzm.getText().toString().length() > 0) {
                    mBtnClearYzm.setVisibility(View.VISIBLE);
                    if (mEditUid.getText().toString().length() > 0 && mEditPsw.getText().toString().length() > 0) {
                        mBtnOk.setEnabled(true);
                    } else {
                        mBtnOk.setEnabled(false);
                    }
                } else {
                    mBtnOk.setEnabled(false);
                    mBtnClearYzm.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // These listeners dereference fields set in initUI, which is why onCreate calls initUI
        // first.
        mBtnOk.setOnClickListener(this);
        mBtnClearUid.setOnClickListener(this);
        mBtnClearPsw.setOnClickListener(this);
        mTgBtnShowPsw.setOnCheckedChangeListener(this);
        mBtnClearYzm.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        tv_Verification.setOnClickListener(this);
    }

    private void initUI() {
        mBtnOk = (Button) findViewById(R.id.btn_Ok);
        mEditYzm = (EditText) findViewById(R.id.edit_yzm);
        mEditUid = (EditText) findViewById(R.id.edit_uid);
        mEditPsw = (EditText) findViewById(R.id.edit_psw);
        mBtnClearYzm = (ImageView) findViewById(R.id.img_yzm_clear_psw);
        mBtnClearUid = (ImageView) findViewById(R.id.img_register_clear_uid);
        mBtnClearPsw = (ImageView) findViewById(R.id.img_register_pwd_clear_psw);
        mTgBtnShowPsw = (ToggleButton) findViewById(R.id.tgbtn_show_psw);
        tv_Verification = (TextView) findViewById(R.id.tv_Verification);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Ok:
                // No field values go into the intent, so the next screen receives none of the
                // typed text.
                Intent intent = new Intent(this, AuthenticationActivity.class);
                startActivity(intent);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_register_clear_uid:
                clearText(mEditUid);
                break;
            case R.id.img_register_pwd_clear_psw:
                clearText(mEditPsw);
                break;
            case R.id.img_yzm_clear_psw:
                clearText(mEditYzm);
                break;
            case R.id.tv_Verification: {
                // Each tap builds and starts a new MyCountTimer with tv_Verification, and this
                // class keeps no reference to it.
                MyCountTimer myCountTimer = new MyCountTimer(tv_Verification);
                myCountTimer.start();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
