package com.callatec.arrow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatec.arrow.R;

/**
 * The goods tab of the detail screen; shows the promotion row when a promotion text is set.
 */
public class ProductDetailFragment_1 extends Fragment {
	private String mCxMessage = "";
	private View mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.product_detail_fragment_1, container, false);
		showCxMessage();
		return mLayout;
	}

	/**
	 * May be called before the view exists; the text is kept and shown when it is built.
	 */
	public void setCxMessage(String cxMessage) {
		mCxMessage = cxMessage;
		if (mLayout != null) {
			showCxMessage();
		}
	}

	private void showCxMessage() {
		((TextView) mLayout.findViewById(R.id.tv_Cx)).setText(mCxMessage);
		mLayout.findViewById(R.id.rl_Cx).setVisibility(mCxMessage.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
