/*
 * Shows a screen whose buttons go back, open an order's details, or return to MainActivity. On
 * creation it sets the layout, wires the buttons, and posts a job on the main-thread handler that
 * builds one order as JSON and appends it to orderJson 300 ms later. The order button reads index
 * 0 of that array, so the order reaches OrderDetailActivity only if the job has already run. The
 * home button opens MainActivity, broadcasts an intent marked as coming from the order flow, and
 * closes this screen.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.callatec.arrow.utils.VeDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayComplateActivity extends Activity implements
        View.OnClickListener {
    /**
     * Each run of the delayed job appends one object here, and only index 0 is ever read.
     */
    JSONArray orderJson = new JSONArray();
    /**
     * Created on the UI thread, so posted jobs run there; it handles no messages and only carries
     * the delayed job.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    int payMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_complate);
        initUI();
    }

    private void initView() {
        TestData();
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_OpenOrder).setOnClickListener(this);
        findViewById(R.id.btn_OpenFirstPage).setOnClickListener(this);
    }

    private void TestData() {
        // The job and the click handler both run on the main thread, so they never touch orderJson
        // at the same time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("orderPrice", 12.5);
                    json.put("orderStatus", "待付款");
                    json.put("orderDispatchingMode", "2");
                    json.put("orderPayMode", "1");
                    json.put("isComment", 0);
                    // JSONObject.put replaces an existing key, so the stored values are
                    // orderPayMode "1", orderDispatchingMode "2" and the second orderStatus
                    // string.
                    json.put("orderPayMode", "1");
                    json.put("orderDispatchingMode", "2");
                    json.put("orderStatus", "已完成");
                    json.put("orderCode", "JG10000000");
                    json.put("orderCount", "");
                    json.put("orderJf", "1000");
                    json.put("orderTime", VeDate.getStringDate());
                    JSONArray tmpCpJson = new JSONArray();
                    for (int j = 0; j < 5; j++) {
                        JSONObject ob = new JSONObject();
                        ob.put("cpUrl", "http://images.storefront.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
                        tmpCpJson.put(ob);
                    }
                    json.put("wp", tmpCpJson);
                    orderJson.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, 300);
    }

    private void initUI() {
        initView();
    }

    private void gotoHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        Intent intent2 = new Intent();
        // Receivers registered for action "broadcast_filter" get the extra broadcast_intent set to
        // "from_order".
        intent2.setAction("broadcast_filter");
        intent2.putExtra("broadcast_intent", "from_order");
        sendBroadcast(intent2);
        finish();
        // Called right after finish so this screen closes with no exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_OrderList: {
                Intent it2 = new Intent(this, BuyListActivity.class);
                startActivity(it2);
            }
            break;
            // The sample order is passed on as a string. Until the 300 ms post has run, it is the
            // empty string "".
            case R.id.btn_OpenOrder: {
                Intent it3 = new Intent(this, OrderDetailActivity.class);
                it3.putExtra("jsonData", orderJson.optString(0));
                startActivity(it3);
            }
            break;
            case R.id.btn_OpenFirstPage:
                gotoHomePage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
