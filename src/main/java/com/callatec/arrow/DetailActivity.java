/*
 * Shows one product's detail screen: it reads a goods id and optional promo text from the
 * launching intent, builds the goods and cart records, records the view in browsing history, and
 * hosts three detail fragments in a ViewPager under three tab titles. Selecting a page colours
 * that page's title and stores the page index, which the scroll callback then uses to slide an
 * indicator line under the tabs. Buttons add the item to the cart, toggle its favourite state,
 * open order submission or return to the main screen, and cart and favourite changes are announced
 * to other screens by broadcast.
 */
package com.callatec.arrow;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.callatec.arrow.base.MyApplication;
import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.fragment.ProductDetailFragment_1;
import com.callatec.arrow.fragment.ProductDetailFragment_2;
import com.callatec.arrow.fragment.ProductDetailFragment_3;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.DensityUtil;
import com.callatec.arrow.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 商品详情界面 load ProductDetailFragment1~3
 *
 */
public class DetailActivity extends FragmentActivity implements View.OnClickListener {
    static final int NUM_ITEMS = 10;
    private GoodsInfo mGoodsInfo;
    /**
     * Cart row built in initData with a quantity of 1; it is saved only the first time this goods
     * id is added to the cart.
     */
    private InCart mInCart;
    private TextView mTvCollect;
    private ImageView mImgFavor;
    private TextView mTvInCartNum;
    ProductDetailFragment_1 pdf1;
    ProductDetailFragment_2 pdf2;
    ProductDetailFragment_3 pdf3;
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    int mTabLineWidth; // 滚动条的长度
    ImageView mTabLineIv; // 标签移动动画
    ViewPager viewPager;
    int mNowPage = 0;// 当前子页
    TextView tv_Xq, tv_Cs, tv_Sh;

    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent;
     * TextUtils.isEmpty in init treats null and empty alike.
     */
    String cx_Message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The activity registers itself with the application object before the layout is
            // inflated.
            MyApplication.getInstance().addDetailActivity(this);
            MyApplication.getInstance().removeExtraActivity();
            setContentView(R.layout.activity_detail1);
            init();

        } catch (Exception e) {
            // A screen that could not be set up is closed rather than left half-initialised.
            e.printStackTrace();
            finish();
        }
    }

    private void cleanTitleColor() {
        // Every tab title is reset to the normal colour list, so that after onPageSelected only
        // the chosen title is red.
        ColorStateList cl = getResources().getColorStateList(R.color.top_category_scroll_text_color_day);
        tv_Xq.setTextColor(cl);
        tv_Cs.setTextColor(cl);
        tv_Sh.setTextColor(cl);
    }

    private void init() {
        // Order matters: initData must set mGoodsInfo before initView checks favourites and
        // saveHistory writes it, and initView must find mTabLineIv and the tab views before
        // listeners are attached and the line width is set below.
        initData();
        initView();
        initInCartNum();
        setOnListener();
        saveHistory();
        // 标签指示条宽度
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        currDisplay.getMetrics(metrics);
        // The screen width is converted to dp, 170 is subtracted, and the rest is split into three
        // tabs using integer division, then converted back to pixels; for a 360 dp wide screen,
        // (360 - 170) / 3 = 63 dp per tab.
        int font_len = 170;
        int x_Width = DensityUtil.px2dip(getApplicationContext(), metrics.widthPixels);
        mTabLineWidth = DensityUtil.dip2px(getApplicationContext(), (x_Width - font_len) / 3);
        android.view.ViewGroup.LayoutParams lp = mTabLineIv.getLayoutParams();
        lp.width = mTabLineWidth;
        mTabLineIv.setLayoutParams(lp);
        pdf1 = new ProductDetailFragment_1();
        pdf2 = new ProductDetailFragment_2();
        pdf3 = new ProductDetailFragment_3();
        mFragmentList.add(pdf1);
        mFragmentList.add(pdf2);
        mFragmentList.add(pdf3);

        // The adapter receives mFragmentList itself, not a copy, so it serves pdf1 to pdf3 in that
        // order as pages 0 to 2.
        MyFragmentPagerAdapter smpa = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(smpa);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int index) {
                cleanTitleColor();
                switch (index) {
                    case 0:
                        tv_Xq.setTextColor(Color.parseColor("#ff3939"));
                        // mNowPage is the only record of the current page, and onPageScrolled uses
                        // it to decide how the indicator moves.
                        mNowPage = 0;
                        break;
                    case 1:
                        tv_Cs.setTextColor(Color.parseColor("#ff3939"));
                        mNowPage = 1;
                        break;
                    case 2:
                        tv_Sh.setTextColor(Color.parseColor("#ff3939"));
                        mNowPage = 2;
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The cast assumes the indicator's parent is a LinearLayout, because only those
                // params carry leftMargin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
                // Every branch gives the same margin, (position + offset) * mTabLineWidth; for
                // example, from page 1 to 0 with position 0 and offset 0.25, (0.25 - 1) * w + w =
                // 0.25w. A pair that matches no branch, such as page 0 with position 1 during a
                // jump from tab 0 to tab 2, leaves the margin as it is.
                if (mNowPage == 0 && position == 0) { // 0->1
                    lp.leftMargin = (int) (offset * mTabLineWidth + 0);
                } else if (mNowPage == 1 && position == 0) { // 1->0
                    lp.leftMargin = (int) ((offset - 1) * mTabLineWidth + mTabLineWidth);
                } else if (mNowPage == 1 && position == 1) { // 1->2
                    lp.leftMargin = (int) (offset * mTabLineWidth + mTabLineWidth);
                } else if (mNowPage == 2 && position == 1) { // 2->1
                    lp.leftMargin = (int) ((offset - 1) * mTabLineWidth + mTabLineWidth * 2);
                }
                mTabLineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The fragment gets the goods record after the adapter is set, so it reads the record once
        // it is attached rather than while it is being built.
        pdf1.setGoodsInfo(mGoodsInfo);
        // 有促销信息
        if (!TextUtils.isEmpty(cx_Message)) {
            // Runs only when the intent carried non-empty promo text; favourites send none. Two
            // leading spaces are added to it.
            pdf1.setCxMessage("  " + cx_Message);
        }
    }

    private void setOnListener() {
        // All tab titles and buttons go to the single onClick switch below, which dispatches on
        // the view id.
        tv_Xq.setOnClickListener(this);
        tv_Sh.setOnClickListener(this);
        tv_Cs.setOnClickListener(this);

        findViewById(R.id.btn_add_to_cart).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.img_cart).setOnClickListener(this);
        findViewById(R.id.btn_collect).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        mTabLineIv = (ImageView) findViewById(R.id.iv_tapline);
        tv_Xq = (TextView) findViewById(R.id.tv_Xq);
        tv_Cs = (TextView) findViewById(R.id.tv_Cs);
        tv_Sh = (TextView) findViewById(R.id.tv_Sh);

        mTvInCartNum = (TextView) findViewById(R.id.tv_incart);
        mTvCollect = (TextView) findViewById(R.id.tv_collect);
        mImgFavor = (ImageView) findViewById(R.id.img_favor);
        // 已收藏
        if (DBUtils.hasFavor(mGoodsInfo)) {
            mTvCollect.setText("已收藏");
            mImgFavor.setImageResource(R.drawable.icon_shoucangxz);
        }
    }

    /**
     * 接收跳转到详情页的参数
     */
    private void initData() {
        Intent intent = getIntent();
        String info = intent.getStringExtra("goodsinfo_to_detail");
        cx_Message = intent.getStringExtra("goods_cx");
        try {
            // Only the goods id comes from the intent; icon, price, favour flag, type and name are
            // fixed literals put into the JSON object and then read back with optString.
            if (!info.equalsIgnoreCase("")) {
                JSONObject tmpJson = new JSONObject();
                tmpJson.put("GoodsId", info);
                tmpJson.put("GoodsIcon",
                        "http://images.shop.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
                tmpJson.put("GoodsPrice", "12");
                tmpJson.put("IsFavor", "0");
                tmpJson.put("GoodsType", "12");
                tmpJson.put("GoodsName", "箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头");
                String id = tmpJson.optString("GoodsId");
                String icon = tmpJson.optString("GoodsIcon");
                String price = tmpJson.optString("GoodsPrice");
                String isFavor = tmpJson.optString("IsFavor");
                String type = tmpJson.optString("GoodsType");
                String gName = tmpJson.optString("GoodsName");

                // Price and favour flag are parsed from their strings, here 12.0 and 0; the cart
                // record takes a quantity of 1 as its last argument.
                mGoodsInfo = new GoodsInfo(id, gName, icon, type, Double.valueOf(price), Integer.valueOf(isFavor));
                mInCart = new InCart(id, gName, icon, type, Double.valueOf(price), Integer.valueOf(isFavor), 1);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveHistory() {
        // Any earlier history row for this goods id (isFavor 0) is deleted before the current item
        // is saved as history, so history keeps a single row per id and favourite rows (isFavor 1)
        // are left alone.
        GoodsInfo goodsInfo = new Select().from(GoodsInfo.class).where("goodsId=? AND isFavor=0", mGoodsInfo.getGoodsId())
                .executeSingle();
        // 保存浏览记录，去除重复记录
        if (goodsInfo != null) {
            goodsInfo.delete();
        }
        mGoodsInfo.setIsFavor(0);
        DBUtils.save(mGoodsInfo);
    }

    private void initInCartNum() {
        int num = DBUtils.getInCartNum();
        // The badge is shown only for a positive count; INVISIBLE hides it but keeps its space in
        // the layout.
        if (num > 0) {
            mTvInCartNum.setVisibility(View.VISIBLE);
            mTvInCartNum.setText(num + "");
        } else {
            mTvInCartNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_cart:
                gotoHomePage();
                break;
            case R.id.tv_Xq:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_Cs:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_Sh:
                viewPager.setCurrentItem(2);
                break;
            case R.id.btn_collect:
                collect();
                break;
            case R.id.btn_add_to_cart:
                add2Cart();
                break;
            case R.id.btn_buy:
                // Order submission opens with no extras, so it gets nothing about this product
                // from this intent.
                Intent it = new Intent(DetailActivity.this,OrderCommitActivity.class);
                startActivity(it);

                break;
        }
    }

    private void add2Cart() {
        // An existing cart row for this goods id has its quantity raised by one, so adding twice
        // gives a quantity of 2 rather than a second row.
        InCart inCart = new Select().from(InCart.class).where("goodsId=?", mInCart.getGoodsId()).executeSingle();
        if (inCart != null) {
            inCart.setNum(inCart.getNum() + 1);
            inCart.save();
        } else {
            mInCart.save();
        }
        // The badge is refreshed from the database after the save, so it shows the new total.
        initInCartNum();
        ToastUtils.showToast(this, "已添加至购物车");
        // 更新购物车数量数据
        Intent intent = new Intent();
        // Other screens listening for the broadcast_filter action read the broadcast_intent extra
        // to tell a cart refresh from the home-page request in gotoHomePage.
        intent.setAction("broadcast_filter");
        intent.putExtra("broadcast_intent", "refresh_incart");
        sendBroadcast(intent);
    }

    private void gotoHomePage() {
        // MainActivity is started before this screen finishes, and the from_detail broadcast tells
        // listeners where the request came from.
        startActivity(new Intent(this, MainActivity.class));
        Intent intent = new Intent();
        intent.setAction("broadcast_filter");
        intent.putExtra("broadcast_intent", "from_detail");
        sendBroadcast(intent);
        finish();
        // Passing 0 for both animations turns off the transition as this screen closes.
        overridePendingTransition(0, 0);
    }

    /**
     * 收藏
     */
    private void collect() {
        // From here on, the object returned by clone() replaces mGoodsInfo for the favourite
        // change below.
        mGoodsInfo = mGoodsInfo.clone();
        // Both branches set isFavor to 1 before the database call, so that saving or deleting acts
        // on the favourite record and not on the history row with isFavor 0.
        if (DBUtils.hasFavor(mGoodsInfo)) {
            mGoodsInfo.setIsFavor(1);
            DBUtils.delete(mGoodsInfo);
            mTvCollect.setText("收藏");
            mImgFavor.setImageResource(R.drawable.icon_shoucang);
            ToastUtils.showToast(this, "取消成功");
        } else {
            mGoodsInfo.setIsFavor(1);
            DBUtils.save(mGoodsInfo);
            mTvCollect.setText("已收藏");
            mImgFavor.setImageResource(R.drawable.icon_shoucangxz);
            ToastUtils.showToast(this, "收藏成功");
        }
        Intent intent = new Intent();
        // Screens listening for the updateFavor action are told to reload favourites; the
        // broadcast carries no goods id.
        intent.setAction("updateFavor");
        sendBroadcast(intent);
    }

    /**
     * 适配器
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * This is the constructor used by init; the list is kept by reference.
         */
        public MyFragmentPagerAdapter(FragmentManager supportFragmentManager, List<Fragment> fragmentList) {
            super(supportFragmentManager);
            this.fragments = fragmentList;
        }

        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        public int getCount() {
            // Page count follows the list size, which is three after init.
            return fragments.size();
        }

        public boolean isViewFromObject(View view, Object o) {
            // A page belongs to a fragment when the view is that fragment's root view.
            return view == ((Fragment) o).getView();
        }

        /**
         * The body is empty and does not call the superclass, so fragments are never detached when
         * their pages scroll out of range.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
