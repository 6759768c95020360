/*
 * Inflates product_detail_fragment_2 with no data bound; everything it shows comes from the
 * layout.
 */
package com.callatec.arrow.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callatec.arrow.R;

/**
 * The specifications tab of the detail screen.
 */
public class ProductDetailFragment_2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.product_detail_fragment_2, container, false);
	}
}
