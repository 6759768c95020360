/*
 * Shows a brand filter list inside GoodsListActivity; every callback casts the host activity to
 * that class, so any other host throws ClassCastException. The adapter starts on an empty array,
 * and getData posts a delayed task that fills five sample entries and swaps them into the adapter.
 * A tapped row sends its titleName to setGoodsBrand and closes the menu through toggleFilterMenu;
 * the "all" row sends 全部, and cancel only closes the menu.
 */
package com.callatec.arrow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.GoodsListActivity;
import com.callatec.arrow.R;
import com.callatec.arrow.adapter.BrandAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterBrandMenuFragment extends Fragment implements View.OnClickListener {
    private View layout;
    PullToRefreshListView mPullRefreshListView;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    BrandAdapter mListAdapter;
    JSONArray jsonData = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated once, but the listener setup and initUI below run on every call,
        // so each view creation builds a new adapter and schedules another load.
        if (layout == null) {
            layout = inflater.inflate(R.layout.filter_brand_menu_fragment,
                    container, false);
        }

        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);

        initUI();
        return layout;
    }

    private void initUI() {
        mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.listView1);
        // DISABLED turns off pulling; the widget is used only for the ListView it wraps.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        layout.findViewById(R.id.rl_All).setOnClickListener(this);
        ListView lv = mPullRefreshListView.getRefreshableView();
        // The adapter is built on the current jsonData, which is empty until the delayed task
        // replaces it.
        mListAdapter = new BrandAdapter(getActivity(), jsonData, handler);
        lv.setAdapter(mListAdapter);
        getData();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Tapping the header gives position 0 and index -1, so getJSONObject throws; the
                // catch leaves the brand unset and the menu open.
                try {
                    // The refreshable list counts its header as position 0.
                    ((GoodsListActivity) getActivity()).setGoodsBrand(jsonData.getJSONObject(arg2 - 1).optString("titleName"));
                    ((GoodsListActivity) getActivity()).toggleFilterMenu();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void getData() {
        // Posted on the main thread after 300 ms; it fills jsonData anew with five entries, so a
        // recreated view does not list them twice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is replaced rather than emptied, and the click handler reads the
                    // field, so clicks and the adapter see the same array after setData.
                    jsonData = new JSONArray();
                    JSONObject temp;
                    int len = 5;
                    for (int i = 0; i < len; i++) {
                        temp = new JSONObject();
                        temp.put("titleUrl", "http://cdn.example/@/server_anime/goodsicons/goods01.jpg");
                        temp.put("titleName", "箭牌");
                        jsonData.put(temp);
                    }
                    mListAdapter.setData(jsonData);
                    // setData alone does not redraw; this call makes the list show the new rows.
                    mListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        // Both branches close the menu through toggleFilterMenu; only rl_All also sets a brand
        // first.
        switch (v.getId()) {
            case R.id.tv_cancel:
                ((GoodsListActivity) getActivity()).toggleFilterMenu();
                break;
            case R.id.rl_All:
                ((GoodsListActivity) getActivity()).setGoodsBrand("全部");
                ((GoodsListActivity) getActivity()).toggleFilterMenu();
                break;
        }
    }

}
