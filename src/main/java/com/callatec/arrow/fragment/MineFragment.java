/*
 * Renders the account screen inside MainActivity, shows the login state held by that activity, and
 * routes taps to other screens. The view is inflated once and cached in layout. onCreateView
 * reuses it, and onDestroyView detaches it from its parent so it can be handed out again. initView
 * must run before setOnListener and initLogin, because both use the fields it fills. Login starts
 * for a result under request code 20000, onActivityResult copies the returned user data into the
 * activity and redraws, and onResume re-reads the favourite and history counts from DBUtils.
 */
package com.callatec.arrow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatec.arrow.AboutActivity;
import com.callatec.arrow.AddressListActivity;
import com.callatec.arrow.AuthenticationActivity;
import com.callatec.arrow.CollectActivity;
import com.callatec.arrow.ContactFacilitatorActivity;
import com.callatec.arrow.FootMarkActivity;
import com.callatec.arrow.LoginActivity;
import com.callatec.arrow.MainActivity;
import com.callatec.arrow.MessageCenterActivity;
import com.callatec.arrow.OrderListActivity;
import com.callatec.arrow.R;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.UILUtils;
import com.callatec.arrow.widget.TelephoneDialog;

public class MineFragment extends Fragment implements View.OnClickListener{
	private View layout;
	private TextView mViewLogined;
	private ImageView mImgUserIcon;
	RelativeLayout rl_Sjhy, rl_Ysjhy, rl_Zj;
	TextView tv_Sc, tv_Zj, tv_Exit;

	public MineFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view is re-created, the cached layout is returned without re-inflating; only
		// the login block is redrawn, since the activity's login state may have changed while the
		// view was detached.
		if (layout != null) {
			initLogin();
			return layout;
		}
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		layout = inflater.inflate(R.layout.fragment_mine, container, false);
		initView();
		setOnListener();
		initLogin();
		return layout;
	}
	
	private void initLogin() {
		// The cast assumes MainActivity is the host; under any other activity it throws
		// ClassCastException.
		MainActivity activity = ((MainActivity)getActivity());
		boolean isLogined = activity.getLogined();
		if (isLogined) {
			int userMode = activity.getMode();
			// Mode 1 shows rl_Sjhy, and mode 2 shows rl_Ysjhy and hides rl_Sjhy; any other mode
			// leaves both rows as they were.
			if (userMode == 1) {
				rl_Sjhy.setVisibility(View.VISIBLE);
				rl_Ysjhy.setVisibility(View.INVISIBLE);
			} else if (userMode == 2) {
				rl_Sjhy.setVisibility(View.INVISIBLE);
				rl_Ysjhy.setVisibility(View.VISIBLE);
			}
			mViewLogined.setText(activity.getUid());
			UILUtils.displayImage(getActivity(), activity.getIcon(), mImgUserIcon);
		} else {
			mViewLogined.setText("登录/注册");
			// When logged out only rl_Sjhy is changed, to GONE so it frees its space; rl_Ysjhy
			// keeps whatever visibility it had.
			rl_Sjhy.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs initView first, since rl_Sjhy and mViewLogined are null until it runs; registering
	 * this fragment again on a view simply replaces the listener with the same one.
	 */
	private void setOnListener() {
		layout.findViewById(R.id.layout_mine_shdz).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_lxkf).setOnClickListener(this);
		rl_Sjhy.setOnClickListener(this);
		mViewLogined.setOnClickListener(this);
		layout.findViewById(R.id.tv_Exit).setOnClickListener(this);
	}

	/**
	 * Caches the views that initLogin and onResume update and makes this fragment the click
	 * listener for the navigation rows handled in onClick.
	 */
	private void initView() {
		mViewLogined = (TextView) layout.findViewById(R.id.tv_UserName);
		mImgUserIcon = (ImageView) layout.findViewById(R.id.civ_Avatar);
		rl_Sjhy = (RelativeLayout) layout.findViewById(R.id.rl_Sjhy);
		rl_Ysjhy = (RelativeLayout) layout.findViewById(R.id.rl_Ysjhy);
		layout.findViewById(R.id.rl_Zj).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_about).setOnClickListener(this);
		layout.findViewById(R.id.rl_AllOrder).setOnClickListener(this);
		layout.findViewById(R.id.rl_Dsk).setOnClickListener(this);
		layout.findViewById(R.id.rl_Dsh).setOnClickListener(this);
		layout.findViewById(R.id.rl_Sc).setOnClickListener(this);
		layout.findViewById(R.id.iv_Message).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_fws).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_shdz).setOnClickListener(this);
		layout.findViewById(R.id.rl_Sh).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_lxkf).setOnClickListener(this);
		tv_Sc = (TextView) layout.findViewById(R.id.tv_Sc);
		tv_Zj = (TextView) layout.findViewById(R.id.tv_Zj);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached layout outlives the fragment's view, so it is removed from its old container
		// here; otherwise adding it to a new container in onCreateView would fail because it
		// already has a parent.
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20000 matches the code used in login(). Any result that carries data counts as a login,
		// whatever resultCode is, and null data leaves the state unchanged.
		if (requestCode == 20000) {
			if (data != null) {
				String userName = data.getStringExtra("userName");
				String headUrl = data.getStringExtra("headUrl");
				// userMode falls back to 1 when the extra is absent, so a reply without it shows
				// rl_Sjhy.
				int userMode = data.getIntExtra("userMode", 1);
				MainActivity activity = ((MainActivity)getActivity());
				activity.setIsLogined(true, userName, headUrl, userMode);
				initLogin();
			}
		}
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = ((MainActivity)getActivity());
		switch (v.getId()) {
		case R.id.iv_Message: {
			Intent messageIntent = new Intent(getActivity(),
					MessageCenterActivity.class);
			startActivity(messageIntent);
			break;
		}
		case R.id.tv_UserName: {
			// Tapping the name starts login only when logged out; when logged in it does nothing.
			if (activity.getLogined() == false) {
				login();
			}
			break;
		}
		case R.id.rl_Sjhy: {
			Intent authenticationIntent = new Intent(getActivity(),
					AuthenticationActivity.class);
			startActivity(authenticationIntent);
			break;
		}

		case R.id.rl_Sc: {
			Intent collectIntent = new Intent(getActivity(),
					CollectActivity.class);
			startActivity(collectIntent);
			break;
		}
		case R.id.rl_Zj: {
			Intent footMarkIntent = new Intent(getActivity(),
					FootMarkActivity.class);
			startActivity(footMarkIntent);
			break;
		}
		case R.id.rl_AllOrder: {
			Intent allOrderIntent = new Intent(getActivity(),
					OrderListActivity.class);
			// OrderListActivity gets the mode extra as a String: "1" here, "2" for rl_Dsk and "3"
			// for rl_Dsh.
			allOrderIntent.putExtra("mode", "1");
			startActivity(allOrderIntent);
			break;
		}
		case R.id.rl_Dsk: {
			Intent dskIntent = new Intent(getActivity(), OrderListActivity.class);
			dskIntent.putExtra("mode", "2");
			startActivity(dskIntent);
			break;
		}
		case R.id.rl_Dsh: {
			Intent dshIntent = new Intent(getActivity(), OrderListActivity.class);
			dshIntent.putExtra("mode", "3");
			startActivity(dshIntent);
			break;
		}
		case R.id.rl_Sh: {
			// Both rl_Sh and layout_mine_lxkf open TelephoneDialog with the same fixed number.
			TelephoneDialog.createDialog(getActivity()).setMessage(
					"13000000000");
			TelephoneDialog.createDialog(getActivity()).show();
			break;
		}
		case R.id.layout_mine_shdz: {
			Intent addressIntent = new Intent(getActivity(),
					AddressListActivity.class);
			addressIntent.putExtra("who", "shdzgl");
			startActivity(addressIntent);
			break;
		}
		case R.id.layout_mine_fws: {
			Intent facilitatorIntent = new Intent(getActivity(),
					ContactFacilitatorActivity.class);
			startActivity(facilitatorIntent);
			break;
		}
		case R.id.layout_mine_lxkf: {
			TelephoneDialog.createDialog(getActivity()).setMessage(
					"13000000000");
			TelephoneDialog.createDialog(getActivity()).show();
			break;
		}
		case R.id.layout_mine_about: {
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
		}
		case R.id.tv_Exit: {
			// Logging out stores empty name and icon with mode 0, so initLogin takes the
			// logged-out branch.
			activity.setIsLogined(false, "", "", 0);
			initLogin();
			break;
		}
		default:
			break;
		}
	}
	
	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// This request code must match the check in onActivityResult.
		startActivityForResult(intent, 20000);
	}
	
	@Override
	public void onResume() {
		// The counts are read again on every resume, so changes made on other screens show when
		// the user returns; layout is checked because it is still null if no view has been created
		// yet.
		if (layout != null) {
			tv_Sc.setText("收藏  " + DBUtils.getFavorNum());
			tv_Zj.setText("足迹  " + DBUtils.getHistoryNum());
		}
		super.onResume();
	}
}
