/*
 * Shows one banner image in a SmartImageView with a fixed ratio of 2.95. The resource id from
 * setResId is read only in onCreateView, so it must be set before the view is built; otherwise the
 * field's default of 0 is used. The whole inflated view is its own click target.
 */
package com.callatec.arrow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callatec.arrow.R;
import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.widget.SmartImageView;

public class BannerItemFragment extends Fragment implements View.OnClickListener {

	private int imageRes;
	private int position;
	// 选中的商品.
	private GoodsInfo goodsInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View inflate = inflater.inflate(R.layout.fragment_banner_item2, container, false);
		mImageView = (SmartImageView) inflate.findViewById(R.id.imageView1);
		// The ratio is set before the image so the view already has it when the resource is
		// applied.
		mImageView.setRatio(2.95f);
		mImageView.setImageResource(imageRes);
		// The click listener sits on the root view, so a tap anywhere in the banner reaches
		// onClick.
		inflate.setOnClickListener(this);
		return inflate;
	}

	private SmartImageView mImageView;

	public void setResId(int imageRes) {
		this.imageRes = imageRes;
	}

	@Override
	public void onClick(View v) {
	}

	public void setGoodsInfo(GoodsInfo goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
