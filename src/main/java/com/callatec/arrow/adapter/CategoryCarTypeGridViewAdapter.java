/*
 * Fills a grid from two parallel arrays: drawable resource ids give each cell's image, and strings
 * give its caption. Cells are inflated once, and their two views are cached in a holder tagged on
 * the view. The arrays are held by reference and there is no setter, so the content is fixed at
 * construction.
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
 * 本类是汽车类型分类网格的适配器
 */
public class CategoryCarTypeGridViewAdapter extends BaseAdapter {
	
	int mFunction[];
	private Context mContext;
	Handler mHandler;
	String mFunctionName[];
	
	public CategoryCarTypeGridViewAdapter(Context context, int function[],
			String functionName[], Handler handler) {
		this.mContext = context;
		mHandler = handler;
		this.mFunction = function;
		this.mFunctionName = functionName;
	}
	
	@Override
	public int getCount() {
		// The count comes from the image array alone, so the name array must be at least as long.
		// With 4 images and 3 names, cell 3 throws ArrayIndexOutOfBoundsException.
		return mFunction.length;
	}
	
	@Override
	public Object getItem(int position) {
		// The item is the boxed position itself, not any data entry.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only new cells are inflated; recycled cells reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.category_cartype_gridview_item, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_item);
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_CarType);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Each entry is used as a drawable resource id, so it must be a valid R.drawable value.
		vh.iv_Img.setImageResource(mFunction[position]);
		vh.tv_Text.setText(mFunctionName[position]);
		
		// Every field is overwritten on each bind, so a recycled cell never shows stale content.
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
