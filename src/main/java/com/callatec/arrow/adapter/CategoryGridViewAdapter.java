/*
 * Fills a category grid from two parallel arrays, with drawable resource ids for the images and
 * strings for the captions. Each cell's image and caption views are looked up once and cached in a
 * holder tagged on the view. There is no setter, so the arrays given to the constructor define the
 * grid.
 */
package com.callatec.arrow.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatec.arrow.R;

/**
 * 本类是商品分类网格的适配器
 */
public class CategoryGridViewAdapter extends BaseAdapter {
	/**
	 * 图片
	 */
	int mFunction[];
	private Context mContext;
	/**
	 * Handler对象
	 */
	Handler mHandler;
	String mFunctionName[];
	public CategoryGridViewAdapter(Context context, int function[],String functionName[], Handler handler) {
		this.mContext = context;
		mHandler = handler;
		this.mFunction=function;
		this.mFunctionName=functionName;
	}

	@Override
	public int getCount() {		
		// The count is taken from the image array, so the caption array must be at least this
		// long. Otherwise the caption lookup throws for the last positions.
		return mFunction.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the boxed position rather than array content.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Inflation and view lookup happen only for a fresh cell; scrolling reuses the tagged
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.category_name_gridview_item, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_item);
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_CategroyName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The array entry must be a drawable resource id, because setImageResource resolves it as
		// one.
		vh.iv_Img.setImageResource(mFunction[position]);
		vh.tv_Text.setText(mFunctionName[position]);

		return convertView;
	}

	/**
	 * 
	 * @ClassName: ViewHolder
	 * @Description: 声明ViewHolder
	 */
	class ViewHolder {
		/**
		 * 图片
		 */
		public ImageView iv_Img;
		/**
		 * 文本
		 */
		public TextView tv_Text;
	}
}
