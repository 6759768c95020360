package com.callatec.arrow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatec.arrow.R;
import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.utils.NumberUtils;
import com.callatec.arrow.utils.UILUtils;

/**
 * The goods tab of the detail screen; shows the goods' picture, name and price, and the promotion
 * row when a promotion text is set.
 */
public class ProductDetailFragment_1 extends Fragment {
	private String mCxMessage = "";
	private GoodsInfo mGoodsInfo;
	private View mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.product_detail_fragment_1, container, false);
		if (mGoodsInfo != null) {
			showGoodsInfo();
		}
		showCxMessage();
		return mLayout;
	}

	/**
	 * May be called before the view exists; the goods are kept and shown when it is built.
	 */
	public void setGoodsInfo(GoodsInfo goodsInfo) {
		mGoodsInfo = goodsInfo;
		if (mLayout != null) {
			showGoodsInfo();
		}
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

	private void showGoodsInfo() {
		UILUtils.displayImage(getActivity(), mGoodsInfo.getGoodsIcon(), (ImageView) mLayout.findViewById(R.id.img_goods));
		((TextView) mLayout.findViewById(R.id.tv_goods_name)).setText(mGoodsInfo.getGoodsName());
		((TextView) mLayout.findViewById(R.id.tv_goods_price)).setText(NumberUtils.formatPrice(mGoodsInfo.getGoodsPrice()));
	}

	private void showCxMessage() {
		((TextView) mLayout.findViewById(R.id.tv_Cx)).setText(mCxMessage);
		mLayout.findViewById(R.id.rl_Cx).setVisibility(mCxMessage.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
