/*
 * Shows one merchant's detail screen. It loads the merchant whose id came in the intent, fills in
 * name, address, phone, banner, opening hours and a goods grid, and lets the user set goods
 * quantities before going to payment. getDetail's response writes the shared fields (name,
 * coordinates, phone, imgList, goodsList) that the click listeners read later, so those listeners
 * only carry real data once that response has arrived. Quantity taps change Goods objects inside
 * goodsList and post to handlerBuy, which recounts total_num. Favourite toggles pass through
 * handler, which queues the add or delete request. Actions that need an account open the login
 * screen while userBean is null.
 */
package com.selvarix.user.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.GoodAdapter;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.DetailBean;
import com.selvarix.user.bean.Goods;
import com.selvarix.user.bean.QPS;
import com.selvarix.user.bean.QPSurl;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.ui.my.InviteActivity;
import com.selvarix.user.ui.pay.PayToBusinessActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.ImagePagerUtil;
import com.selvarix.user.widget.DetailViewPager;
import com.selvarix.user.widget.DividerGridItemDecoration;
import com.selvarix.user.widget.ForRecycleScrollView;
import com.selvarix.user.widget.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeDetailActivity extends BaseActivity {

    private TextView actionBarText;
    private RelativeLayout rl;
    private ForRecycleScrollView scrollView;
    private TextView openTime;
    private RecyclerView goodsView;
    private DetailViewPager cycleViewPager;
    private TextView mDetailName;
    private TextView mDetailAddress;
    private ImageView call;
    private CheckBox collection;
    private TextView buy;
    private ImageView detail_share;
    private RelativeLayout actionBar;
    private GoodAdapter adapter;
    /**
     * Height of rl, measured after the first layout pass; it is the scroll distance over which the
     * action bar fades in.
     */
    private int height;
    private String phone;
    private List<QPSurl> imgList = new ArrayList<>();
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * Merchant id from the "qps_id" extra, or -1 when the extra is missing. It is used both for
     * the detail request and as the favourite id.
     */
    private int id;
    /**
     * Favourite requests are queued as messages rather than called straight from the checkbox
     * listener. That lets getDetail remove an add message its own setChecked(true) just caused
     * before the request is sent. what 1 adds the favourite and what 2 deletes it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    addCollection(id);
                    break;
                case 2:
                    deleteCollection(id);
                    break;
            }
        }
    };
    /**
     * Ignores which banner was tapped and opens the full-size pager over every banner URL in
     * imgList, in list order.
     */
    private DetailViewPager.ImageCycleViewListener mAdCycleViewListener = new DetailViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(QPSurl info, int position, View imageView) {
            List<String> urlList = new ArrayList<String>();
            for (QPSurl qpSurl : imgList) {
                urlList.add(qpSurl.getImage_url());
            }
            ImagePagerUtil imagePagerUtil = new ImagePagerUtil(mActivity, urlList);
            imagePagerUtil.show();
        }
    };
    private double toLat;
    private double toLog;
    private String name;
    private String address;
    /**
     * Badge showing how many items are picked in total; handlerBuy hides it when the count is 0.
     */
    private TextView total_buy_num;
    /**
     * Sum of buy_num over goodsList, recomputed by handlerBuy after each tap. It is 0 until the
     * first quantity change.
     */
    private int total_num;
    private List<Goods> buyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_detail);
        initView();
        paddingTop($(R.id.detail_actionBar));
        ShareSDK.initSDK(this);
        // -1 is the fallback when no id was passed; getDetail and addCollection skip their
        // requests for it.
        id = getIntent().getIntExtra("qps_id", -1);
        Log.d("???qpsID?", "" + id);
        getDetail(id);
        // Tapping the address opens the map screen with the coordinates and name from the last
        // detail response. Before that response arrives they are still 0.0 and null.
        mDetailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HomeDetailMapActivity.class);
                intent.putExtra("toLat", toLat);
                intent.putExtra("toLog", toLog);
                intent.putExtra("bName", name);
                intent.putExtra("address", address);
                startActivity(intent);
            }
        });

        initListener();
    }

    /**
     * Fades the action bar in as the page scrolls, using the height of rl as the full fade
     * distance.
     */
    private void initListener() {
        final ViewTreeObserver observer = rl.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener only exists from API 16, hence the annotation.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                actionBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The height is read here, after layout, because before the first layout pass
                // getHeight returns 0.
                height = rl.getHeight();
                scrollView.setScrollViewListener(new ForRecycleScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ForRecycleScrollView scrollView, int x, int y, int oldx, int oldy) {
                        // Three bands. At or above the top the bar is fully transparent, past the
                        // height it is opaque, and in between alpha grows linearly.
                        if (y <= 0) {
                            actionBar.setBackgroundColor(Color.argb(0, 48, 134,
                                    242));
                            actionBarText.setTextColor(Color.argb(0, 255, 255, 255));
                        } else if (y > 0 && y <= height) { //滑动距离小于banner图的高度时，设置背景和字体颜色透明度渐变
                            // Example: height 600 and y 150 give scale 0.25 and alpha 63.75, which
                            // the cast truncates to 63.
                            float scale = (float) y / height;
                            float alpha = (255 * scale);
                            actionBar.setBackgroundColor(Color.argb((int) alpha, 48, 134, 242));
                            actionBarText.setTextColor(Color.argb((int) alpha, 255, 255, 255));
                        } else {
                            actionBar.setBackgroundColor(Color.argb(255, 48, 134, 242));
                            actionBarText.setTextColor(Color.argb(255, 255, 255, 255));
                        }
                    }
                });
            }
        });

    }

    private void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initView() {
        actionBarText = (TextView) $(R.id.actionBarText);
        rl = (RelativeLayout) $(R.id.rl);
        scrollView = (ForRecycleScrollView) $(R.id.scrollView);
        actionBar = $(R.id.detail_actionBar);
        openTime = $(R.id.open_time);
        total_buy_num = $(R.id.total_buy_num);

        goodsView = $(R.id.home_detail_goods);
        cycleViewPager = $(R.id.detail_cycle_view);
        cycleViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("touch", "____" + event.toString());
                return false;
            }
        });


        mDetailName = $(R.id.detail_name);
        mDetailAddress = $(R.id.detail_address);

        call = $(R.id.detail_call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before opening the dialer with the phone number loaded by
                // getDetail.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("是否拨打" + phone);

                //设置提示框的标题
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(phone);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });

        collection = $(R.id.detail_collection);
        // A logged-in toggle only queues a message, so the request runs after this callback
        // returns. When no one is logged in, the user is sent to the login screen and nothing is
        // sent to the server.
        collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (userBean != null) {
                    if (isChecked) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                }
            }
        });

        buy = $(R.id.detail_2B);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the order from the goods whose buy_num is not 0, in grid order.
                if (userBean != null) {
                    double goods_money = 0;
                    List<Goods> buyGoods = new ArrayList<Goods>();
                    for (int i=0;i<goodsList.size();i++){
                        if (goodsList.get(i).getBuy_num()!=0){
                            // Line total is count times unit price. Example: 2 at 15.5 plus 1 at 8
                            // gives goods_money 39.0.
                            goods_money+= goodsList.get(i).getBuy_num()*goodsList.get(i).getPrice();
                            buyGoods.add(goodsList.get(i));
                        }
                    }
                    // The selected Goods objects go to the payment screen as one JSON string,
                    // together with total_num and the money total.
                    String buyListJson = JSON.toJSONString(buyGoods);
                    Intent intent = new Intent(mActivity, PayToBusinessActivity.class);
                    intent.putExtra("qps_id", id);
                    intent.putExtra("total_num", total_num);
                    intent.putExtra("buyList", buyListJson);
                    intent.putExtra("goods_money", goods_money);
                    Log.d("一共多少钱",""+goods_money);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                }
            }
        });

        detail_share = $(R.id.detail_share);
        detail_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires an account; without one the login screen opens instead.
                if (userBean==null){
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(mActivity, InviteActivity.class));
                }
            }
        });
    }

    /**
     * Public with a View parameter so a layout onClick attribute can call it; it just closes the
     * screen.
     */
    public void CloseDetail(View view) {
        finish();
    }

    /**
     * Loads the merchant and fills the screen. Nothing is requested when id is -1. The response
     * runs on the main thread, so it can set views directly.
     */
    private void getDetail(final int id) {
        initDialog("正在加载");
        if (id != -1) {
            BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/qps/myMerchant.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    closeDialog();
                    Log.i("detail", s);
                    // Parsed with fastjson into DetailBean. Only a success flag leads to filling
                    // the views; otherwise the server message is shown.
                    DetailBean detailBean = JSON.parseObject(s, DetailBean.class);
                    if (detailBean.isSuccess()) {
                        QPS qps = detailBean.getData();
                        name = qps.getQps_name();
                        toLat = qps.getQps_lat();
                        toLog = qps.getQps_log();
                        mDetailName.setText(name);
                        address = qps.getQps_address();
                        mDetailAddress.setText(address);
                        phone = qps.getQps_phone();
                        imgList.clear();
                        // The field now points at the response's list. The banner listener reads
                        // imgList, so it sees these URLs.
                        imgList = qps.getQpsImgList();
                        initBanner(imgList);
                        // Setting the box to false when it is already unchecked fires no listener,
                        // because CompoundButton only notifies on a change.
                        if (qps.getIs_collection().equals("1")) {
                            collection.setChecked(true);
                            // The box only shows the stored favourite: the add that its listener queued is dropped.
                            handler.removeMessages(1);
                        } else {
                            collection.setChecked(false);
                        }
                        goodsList.clear();
                        // goodsList is replaced by the response's list and handed to initGoods.
                        // The adapter, handlerBuy and the buy button therefore all share the same
                        // Goods objects.
                        goodsList = qps.getGoodList();
                        if (goodsList.size()!=0) {
                            initGoods(goodsList);
                        }else {
                            Toast.makeText(HomeDetailActivity.this, "暂无商品", Toast.LENGTH_SHORT).show();
                        }
                        String startTime = qps.getStart_time();
                        String restTime = qps.getRest_time();
                        // Shows "start-rest" only when both times pass isNotEmpty; otherwise a
                        // fixed default text is shown.
                        if (isNotEmpty(startTime) && isNotEmpty(restTime)) {
                            openTime.setText("营业时间 " + startTime + "-" + restTime);
                        } else {
                            openTime.setText("营业时间 9:00-次日6:00");
                        }
                    } else {
                        Toast.makeText(mActivity, detailBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    closeDialog();
                    Toast.makeText(HomeDetailActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // user_id is sent only when someone is logged in, so anonymous users get the
                    // merchant without a per-user favourite state.
                    map.put("qps_id", id + "");
                    if (userBean != null) {
                        map.put("user_id", userBean.getUser_id() + "");
                    }
                    return map;
                }
            };
            addRequest(request);
        }
    }

    private void initBanner(List<QPSurl> surls) {
        // The assert has no effect on Android unless assertions are enabled, so it guards nothing
        // at run time.
        assert cycleViewPager != null;
        cycleViewPager.setIndicators(R.mipmap.home_selected_banner, R.mipmap.home_normal_bannner);
        // Banner switches pages every 5000 ms, as configured on DetailViewPager.
        cycleViewPager.setDelay(5000);
        cycleViewPager.setData(surls, mAdCycleViewListener);
    }

    /**
     * Builds a full-size container holding one image. Picasso loads it centre-cropped to 1080x720,
     * and the touch listener returns false, so touches still reach parent views.
     */
    public View getImageView(Context context, String url) {
        RelativeLayout rl = new RelativeLayout(context);
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        Picasso.with(context).load(url).centerCrop().resize(1080, 720).into(imageView);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("touch", event.toString());
                return false;
            }
        });
        rl.addView(imageView);
        return rl;
    }

    /**
     * Sets up a three-column vertical grid of goods whose tap callbacks change each item's buy_num
     * directly. The parameter is the same list object as the goodsList field.
     */
    private void initGoods(final List<Goods> goodsList) {
        Log.i("干你母", "" + goodsList.size());
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(mActivity, 3);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        gridLayoutManager.setSmoothScrollbarEnabled(true);//设置平滑
        goodsView.setLayoutManager(gridLayoutManager);
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(mActivity);
        goodsView.addItemDecoration(itemDecoration);
        adapter = new GoodAdapter(mActivity, goodsList);
        goodsView.setAdapter(adapter);
        adapter.setAddNumberListener(new GoodAdapter.addNumberListener() {
            @Override
            public void addNumber(View view) {
                // The tapped row's adapter position is read from the view's tag and used as the
                // index into the list.
                Goods goods = goodsList.get((int) view.getTag());
                // The message is handled only after this callback returns, so the recount already
                // sees the incremented buy_num.
                handlerBuy.sendEmptyMessage(1);
                int buy_num = goods.getBuy_num();
                buy_num++;
                Log.d("add", "" + buy_num);
                goods.setBuy_num(buy_num);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setReduceNumberListener(new GoodAdapter.reduceNumberListener() {
            @Override
            public void reduceNumber(View view) {
                Goods goods = goodsList.get((int) view.getTag());
                int buy_num = goods.getBuy_num();
                // At 0 the tap is ignored, so counts never go below 0 and no recount is posted.
                if (buy_num != 0) {
                    handlerBuy.sendEmptyMessage(1);
                    buy_num--;
                    Log.d("reduce", "" + buy_num);
                    goods.setBuy_num(buy_num);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setBigImageListener(new GoodAdapter.bigImage() {
            @Override
            public void lookBig(View view, String url) {
                // Opens the pager with just this one image.
                List<String> urlList = new ArrayList<String>();
                urlList.add(url);
                ImagePagerUtil imagePagerUtil = new ImagePagerUtil(mActivity, urlList);
                imagePagerUtil.show();
            }
        });
    }

    /**
     * Recounts total_num from every item's buy_num on message 1 and updates the badge. Example:
     * counts 2, 0 and 3 give 5.
     */
    Handler handlerBuy = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    total_num = 0;
                    for (int i = 0; i < goodsList.size(); i++) {
                        total_num += goodsList.get(i).getBuy_num();
                    }
                    if (total_num == 0) {
                        // INVISIBLE, not GONE, keeps the badge's space in the layout, so nearby
                        // views don't shift when it appears.
                        total_buy_num.setVisibility(View.INVISIBLE);
                    } else {
                        total_buy_num.setVisibility(View.VISIBLE);
                        total_buy_num.setText(total_num + "");
                    }
                    Log.d("total_num", total_num + "");
                    break;
            }
        }
    };

    /**
     * Sends the favourite request for cId, but only while the activity's id is not -1. It is
     * reached only through the checkbox listener after userBean was non-null, which getParams
     * relies on.
     */
    private void addCollection(final int cId) {
        if (id != -1) {
            BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/collect.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                    // Only a successful result shows a toast; a parsed failure is silent, while a
                    // network error shows "error".
                    if (resultBean.isSuccess()) {
                        Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user_id", userBean.getUser_id() + "");
                    map.put("collection_id", cId + "");
                    // type is always "1" for favourites added from this screen.
                    map.put("type", "1");
                    return map;
                }
            };
            addRequest(request);
        }
    }

    /**
     * Removes the favourite for cId. Unlike addCollection, it does not check id, and it shows the
     * server message whether the result is a success or a failure.
     */
    private void deleteCollection(final int cId) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/delete/collect.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                if (resultBean.isSuccess()) {
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("collection_id", cId + "");
                map.put("user_id", userBean.getUser_id() + "");
                return map;
            }
        };
        addRequest(request);
    }


}
