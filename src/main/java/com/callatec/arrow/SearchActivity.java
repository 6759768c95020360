/*
 * Lets the user type a query, stores it in a local history table, and passes it to
 * GoodsListActivity. A horizontal strip shows ten names that a delayed job puts into
 * hotSearchJson; tapping one only shows its name in a toast. Below it, a pull-to-refresh list with
 * pulling turned off shows the stored records; tapping one opens GoodsListActivity with that
 * record's name. Submitting with the Enter key or tv_search saves the trimmed query once per
 * distinct name, reloads the history, opens GoodsListActivity with the query under "text", and
 * finishes. tv_ClearLs deletes the history and reloads the list.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.adapter.RecordAdapter;
import com.callatec.arrow.adapter.SearchAdapter;
import com.callatec.arrow.base.MyApplication;
import com.callatec.arrow.bean.RecordInfo;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.ToastUtil;
import com.callatec.arrow.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener {
    HorizontalListView lv_Ss;
    SearchAdapter searchAdapter;
    /**
     * Shared by searchAdapter and the strip's click listener, which reads entries by the tapped
     * position.
     */
    JSONArray hotSearchJson = new JSONArray();
    /**
     * Created on the UI thread, so posted jobs run there. It handles no messages and is also
     * passed to both adapters.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };
    EditText edt_Search;
    RecordAdapter adapter;
    /**
     * Replaced by a fresh list from DBUtils.getRecord after each save or clear. The record list's
     * click listener indexes this field, so it must stay the same list the adapter holds.
     */
    ArrayList<RecordInfo> mInfoLst;
    PullToRefreshListView mPullRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addDetailActivity(this);
        MyApplication.getInstance().removeExtraActivity();
        setContentView(R.layout.activity_search);
        initUi();
    }

    /**
     * Looks up an exact recordName match first and saves only when none exists, so a repeated
     * query keeps one record. For example, searching "shoe" twice stores one row.
     */
    private void insertData(String tempName) {
        RecordInfo info = new Select().from(RecordInfo.class).where("recordName=?", tempName).executeSingle();
        if (info == null) {
            RecordInfo mRecordInfo = new RecordInfo(tempName);
            DBUtils.saveRecord(mRecordInfo);
        }
    }

    private void TestData() {
        // Runs 300 ms later on the main thread, where adapter updates are allowed. It appends ten
        // objects named with a fixed prefix plus the index 0 to 9, then refreshes the strip.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject temp;
                try {
                    for (int i = 0; i < 10; i++) {
                        temp = new JSONObject();
                        temp.put("name", "箭冠" + i);
                        hotSearchJson.put(temp);
                    }
                    searchAdapter.setData(hotSearchJson);
                    searchAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    private void initUi() {
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        lv_Ss = (HorizontalListView) findViewById(R.id.lv_Ss);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
        // DISABLED turns off the pull gesture, so the widget works as a plain list around its
        // inner ListView.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        findViewById(R.id.tv_search).setOnClickListener(this);
        edt_Search = (EditText) findViewById(R.id.edt_Search);
        findViewById(R.id.tv_ClearLs).setOnClickListener(this);
        searchAdapter = new SearchAdapter(this, hotSearchJson, handler);
        lv_Ss.setAdapter(searchAdapter);
        // Called after searchAdapter is assigned, because the delayed job uses that field.
        TestData();
        lv_Ss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                try {
                    // arg2 is the tapped index in hotSearchJson. getJSONObject throws
                    // JSONException when there is no object at that index; the exception is caught
                    // and printed.
                    JSONObject tmp = hotSearchJson.getJSONObject(arg2);
                    ToastUtil.showMessage(getApplicationContext(),
                            tmp.optString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        edt_Search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Checking ACTION_DOWN keeps one Enter press from submitting twice, once on press
                // and once on release.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    SearchActivity.this.getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // Saving comes before the reload so the new query is in the list handed to the
                    // adapter.
                    insertData(edt_Search.getText().toString().trim());
                    mInfoLst = (ArrayList<RecordInfo>) DBUtils.getRecord();
                    adapter.setData(mInfoLst);
                    adapter.notifyDataSetChanged();
                    Intent intent1 = new Intent(SearchActivity.this, GoodsListActivity.class);
                    intent1.putExtra("text", edt_Search.getText().toString().trim());
                    SearchActivity.this.startActivity(intent1);
                    // Finishing removes this screen, so Back from the goods list does not return
                    // here.
                    SearchActivity.this.finish();
                }
                // Returning false lets the key event continue to the EditText's default handling,
                // even after a submit.
                return false;
            }
        });
        // Pre-fills the box with the query the caller passed under "text", the same key this
        // screen sends onward.
        edt_Search.setText(getIntent().getStringExtra("text"));
        edt_Search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView lv = mPullRefreshListView.getRefreshableView();
        mInfoLst = (ArrayList<RecordInfo>) DBUtils.getRecord();
        // The adapter starts with the stored records; later reloads go through setData.
        adapter = new RecordAdapter(this, mInfoLst, handler);
        lv.setAdapter(adapter);
        mPullRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position counts the pull-to-refresh header row
                        ToastUtil.showMessage(getApplicationContext(),
                                mInfoLst.get(position - 1).getRecordName());
                        Intent intent1 = new Intent(SearchActivity.this, GoodsListActivity.class);
                        intent1.putExtra("text", mInfoLst.get(position - 1).getRecordName());
                        SearchActivity.this.startActivity(intent1);
                        finish();
                    }
                });
    }

    private List<RecordInfo> queryData(String tempName) {
        return new Select().from(RecordInfo.class)
                .where("recordName like ?", "%" + tempName + "%")
                .execute();
    }

    /**
     * Back closes this screen with no transition animation, then the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearRecord() {
        DBUtils.deleteRecord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_search: {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(
                                SearchActivity.this.getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                // Follows the same order as the Enter-key path: save, reload the history, then
                // open the goods list with the trimmed text and close this screen.
                insertData(edt_Search.getText().toString().trim());
                mInfoLst = (ArrayList<RecordInfo>) DBUtils.getRecord();
                adapter.setData(mInfoLst);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(this, GoodsListActivity.class);
                intent.putExtra("text", edt_Search.getText().toString().trim());
                startActivity(intent);
                finish();
            }
            break;
            case R.id.tv_ClearLs:
                // After deleting, the list is reloaded from the database rather than emptied in
                // memory, so it shows whatever getRecord now returns.
                clearRecord();
                mInfoLst = (ArrayList<RecordInfo>) DBUtils.getRecord();
                adapter.setData(mInfoLst);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
}
