/*
 * Shows each category object as a row with a title and a nested grid of its "subCategory" array.
 * That grid is filled by a new CategoryListItemAdapter on every bind. A tap in the nested grid
 * sends a Message with what = 2 and the tapped subcategory's "name" to the shared handler, which
 * is how the host learns which subcategory was picked. setData swaps the outer array by reference.
 */
package com.callatec.arrow.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatec.arrow.R;
import com.callatec.arrow.widget.MyGridView1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: CategoryListAdapter
 * @Description: 本类是分类展示的适配器
 */
public class CategoryListAdapter extends BaseAdapter {

	/**
	 * 保存json数据
	 */
	JSONArray JsonData = new JSONArray();
	/**
	 * Context上下文对象
	 */
	private Context mContext;
	/**
	 * Handler对象
	 */
	Handler mHandler;

	public CategoryListAdapter(Context context, JSONArray CxJson, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		this.JsonData = CxJson;
	}

	@Override
	public int getCount() {
		// The row count is the number of top-level categories, not subcategories.
		return JsonData.length();
	}

	@Override
	public Object getItem(int position) {
		return JsonData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// Inflation and the three lookups, including the nested grid, run only for a fresh
			// row.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.category_lst_item, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_item_1);
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_title_1);
			vh.gr_Category = (MyGridView1) convertView.findViewById(R.id.gridView1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		try {
			final JSONObject tmpJson = JsonData.getJSONObject(position);
			// getJSONArray throws when "subCategory" is missing or is not an array. The catch then
			// skips both the grid and the title below, so a reused row keeps the previous
			// category.
			CategoryListItemAdapter subItemAdapter=new CategoryListItemAdapter(mContext, tmpJson.getJSONArray("subCategory"), mHandler);
			vh.gr_Category.setAdapter(subItemAdapter);
			// The listener is replaced on every bind, so a recycled row's grid reports the
			// category it now shows through the captured final tmpJson.
			vh.gr_Category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						Message msg=new Message();
						msg.what=2;
						// arg2 is the cell position inside the nested grid, which indexes the same
						// subCategory array that filled it. For example, with
						// [{"name":"A"},{"name":"B"}], tapping the second cell sends obj "B".
						msg.obj=tmpJson.getJSONArray("subCategory").optJSONObject(arg2).optString("name");
						// The message is handled on the thread that owns mHandler, by whatever
						// branch handles what == 2.
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			// The title is set only after the grid succeeds, so a missing "subCategory" also
			// leaves the title unset.
			vh.tv_Text.setText(tmpJson.optString("titleName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 
	 * @ClassName: ViewHolder
	 * @Description: 声明ViewHolder
	 */
	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_Text;
		public MyGridView1 gr_Category;

	}

	/**
	 * 
	 * @Title:setData
	 * @Description: 设置数据
	 * @param JsonData
	 * @return void 返回类型
	 */
	public void setData(JSONArray JsonData) {
		// The list needs notifyDataSetChanged before it shows the swapped array.
		this.JsonData = JsonData;
	}
}
