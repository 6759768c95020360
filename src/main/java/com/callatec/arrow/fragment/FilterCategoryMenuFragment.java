/*
 * A category filter menu for GoodsListActivity. It builds a list of categories, each with
 * subcategories, on the main thread after a 300 ms delay and hands them to CategoryListAdapter.
 * The handler is passed to that adapter, and a message with what 2 sets msg.obj as the goods type
 * and closes the menu. The "全部" row and the cancel button do the same through onClick. Every cast
 * here assumes the hosting activity is a GoodsListActivity.
 */
package com.callatec.arrow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.GoodsListActivity;
import com.callatec.arrow.R;
import com.callatec.arrow.adapter.CategoryListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterCategoryMenuFragment extends Fragment implements View.OnClickListener{
	
    /**
     * Inflated once and kept across view recreations, so every later onCreateView returns the same
     * view tree.
     */
    private View	layout;
    PullToRefreshListView	mPullRefreshListView;
    CategoryListAdapter	mListAdapter;
    String[]	CategoryNames	= new String[] { "滤清器", "刹车片", "雨刮片", "喇叭" };
    /**
     * Bound to the main looper when the fragment is constructed, so it handles adapter messages
     * and also runs the delayed data load. Only what 2 is handled: String.valueOf turns msg.obj
     * into the type label, and a null obj becomes "null".
     */
    Handler	handler	= new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 2:
				((GoodsListActivity)getActivity()).setGoodsType(String.valueOf(msg.obj));
				((GoodsListActivity)getActivity()).toggleFilterMenu();
				break;
			}
    	};
    };
    JSONArray	jsonData	= new JSONArray();
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is reused, but the listeners and initUI still run on every call. Each
        // recreation therefore builds a new adapter and schedules another data load.
        if (layout == null) {
            layout = inflater.inflate(R.layout.filter_category_menu_fragment, container,
                    false);
        }
    	layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        initUI();
        return layout;
    }
    
    private void initUI() {
    	mPullRefreshListView = (PullToRefreshListView)layout.findViewById(R.id.listView1);
    	
    	layout.findViewById(R.id.rl_All).setOnClickListener(this);
    	
    	// Pulling is turned off, so the empty refresh callbacks below never run.
    	mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}

		});
    	
    	ListView lv = mPullRefreshListView.getRefreshableView();
        // The adapter starts with the empty jsonData. getData later swaps in the filled array
        // through setData rather than mutating this one.
        mListAdapter = new CategoryListAdapter(getActivity() ,jsonData ,handler);
        lv.setAdapter(mListAdapter);
        
        
        getData();
        
    }
    
    private void getData() {
    	// Posted rather than run inline, so the list first appears empty for 300 ms. The runnable
    	// runs on the main thread, which lets it touch the adapter directly.
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					// jsonData is filled anew with len categories of jlen subcategories each, so a
					// recreated view does not list them twice. len must not exceed
					// CategoryNames.length, or CategoryNames[i] throws and the catch skips setData.
					jsonData = new JSONArray();
					int len = 4;
					int jlen = 6;
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						// Every category gets the same icon URL, and every subcategory the same
						// name. Only titleName varies, taken from CategoryNames by index.
						temp.put("titleUrl", "http://cdn.shop.example/@/server_anime/goodsicons/goods01.jpg");
						temp.put("titleName", CategoryNames[i]);
						
						JSONArray tmpJsonArray = new JSONArray();
						for (int j = 0; j < jlen; j++) {
							JSONObject temp2 = new JSONObject();
							temp2.put("name", "空气滤清器");
							tmpJsonArray.put(temp2);
						}
						temp.put("subCategory", tmpJsonArray);
						jsonData.put(temp);
					}
					mListAdapter.setData(jsonData);
					mListAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

    /**
     * Both buttons close the menu through toggleFilterMenu. rl_All first resets the goods type to
     * the "全部" label.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            	((GoodsListActivity)getActivity()).toggleFilterMenu();
            	break;
            case R.id.rl_All:
            	((GoodsListActivity)getActivity()).setGoodsType("全部");
            	((GoodsListActivity)getActivity()).toggleFilterMenu();
            	break;
        }
    }
	
}
