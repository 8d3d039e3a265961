/*
 * Shows the user's orders fetched with state "0" in a refreshable list, and lets the user pay,
 * cancel or delete them. The okList field backs the adapter: initData clears and refills it,
 * loadMore appends to it, and deleteOrder removes rows from it. The adapter's click handlers and
 * the delete dialog pick rows by index into that same list. onCreateView must run initView before
 * onResume triggers the first initData, because every network callback touches the views found
 * there. The page field tracks how far load-more has advanced.
 */
package com.selvarix.user.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.selvarix.user.BaseFragment;
import com.selvarix.user.R;
import com.selvarix.user.adapter.OrderNoAdapter;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.MyOrder;
import com.selvarix.user.bean.MyOrderBean;
import com.selvarix.user.ui.pay.RePayActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未支付的订单
 */
public class OrderNoFragment extends BaseFragment {
    /**
     * Inflated root view. initView finds every child view through it, so it must be assigned
     * before initView runs.
     */
    private View view;
    private NoScrollListView mOKListView;
    private TwinklingRefreshLayout mOKRefreshLayout;
    private OrderNoAdapter orderNoAdapter;
    /**
     * The only list behind orderNoAdapter. Click handlers index into it by row position, so it
     * must change only together with a notifyDataSetChanged or a new adapter.
     */
    private List<MyOrder> okList = new ArrayList<>();
    private ImageView nullData;
    /**
     * Value sent as "page" by loadMore. A successful refresh, which itself sends "0", resets it to
     * 10, and each non-empty load-more adds 10. For example, a refresh followed by two load-mores
     * sends 0, then 10, then 20.
     */
    private int page = 10;
    private ImageView error;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView is called only after this assignment because it reads view.
        view = inflater.inflate(R.layout.fragment_order_no, null);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not just the first, so the list is fetched again when the user
        // comes back from RePayActivity.
        initData();
    }

    private void initView() {
        nullData = (ImageView) view.findViewById(R.id.nullData);
        mOKRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.ok_refreshLayout);
        SinaRefreshView refreshView = new SinaRefreshView(mActivity);
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        mOKRefreshLayout.setHeaderView(refreshView);
        LoadingView loadingView = new LoadingView(mActivity);
        mOKRefreshLayout.setBottomView(loadingView);
        // A pull-up appends through loadMore and a pull-down reloads through initData. Each
        // request's callbacks call finishLoadmore or finishRefreshing to stop the indicator.
        mOKRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                initData();
            }
        });
        mOKListView = (NoScrollListView) view.findViewById(R.id.ok_listView);
        mOKListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("是否删除?");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is captured when the item is long-pressed and read only when
                        // the user confirms. The order number and type come from okList at that
                        // index.
                        String order_no = okList.get(position).getOrder_no();
                        String type = okList.get(position).getType();
                        Log.i("asdasd",order_no+"-"+type);
                        deleteOrder(order_no,type,position);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                // Returning true consumes the long-press, so no normal item click follows it.
                return true;
            }
        });
        error = (ImageView) view.findViewById(R.id.error);
    }

    /**
     * On success, removes the row locally and then sends message 1, so the handler runs initData
     * and the list is replaced by the server's first page anyway.
     */
    private void deleteOrder(final String order_no, final String type, final int position) {
        initDialog("正在删除");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/delete/order.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                BaseResultBean resultBean = JSON.parseObject(s,BaseResultBean.class);
                if(resultBean.isSuccess()){
                    // Removes by the index captured at long-press time; notifyDataSetChanged keeps
                    // the adapter in step with okList.
                    okList.remove(position);
                    orderNoAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(1);
                    Toast.makeText(mActivity, resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(mActivity, resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from the base map supplied by getMap and adds the order's type and
                // number.
                Map<String,String> map  = getMap();
                map.put("type",type);
                map.put("order_no",order_no);
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/order.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                // A refresh always fetches page "0", so the next load-more restarts at 10.
                page = 10;
                // Called in both the success and error callbacks so the pull-down header stops
                // either way.
                mOKRefreshLayout.finishRefreshing();
                // Any earlier network error is undone here: the list is shown again and the error
                // image hidden.
                mOKListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                Log.i("?",s);
                MyOrderBean orderBean = JSON.parseObject(s,MyOrderBean.class);
                if(orderBean.isSuccess()){
                    // Clearing happens only on a successful reply, so a failed reply leaves the
                    // previous rows on screen.
                    okList.clear();
                    List<MyOrder> myOrderList = orderBean.getData().getOrderList();
                    // An empty result notifies an existing adapter so its rows vanish, disables
                    // load-more, and swaps the list for the empty-data image.
                    if(myOrderList.size() == 0){
                        if(orderNoAdapter != null){
                            orderNoAdapter.notifyDataSetChanged();
                        }
                        mOKRefreshLayout.setEnableLoadmore(false);
                        nullData.setVisibility(View.VISIBLE);
                        mOKListView.setVisibility(View.INVISIBLE);
                    }else{
                        mOKRefreshLayout.setEnableLoadmore(true);
                        nullData.setVisibility(View.INVISIBLE);
                        mOKListView.setVisibility(View.VISIBLE);
                        for (MyOrder myOrder:myOrderList){
                            okList.add(myOrder);
                        }
                        // Builds a fresh adapter over the same okList on every non-empty refresh.
                        initOK();
                    }
                }else{
                    Toast.makeText(mActivity, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                mOKRefreshLayout.finishRefreshing();
                Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
                mOKListView.setVisibility(View.INVISIBLE);
                error.setVisibility(View.VISIBLE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", userBean.getUser_id()+"");
                map.put("state", "0");
                // Always asks for page "0", with the same state value that loadMore sends.
                map.put("page","0");
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * 初始化未支付订单listView
     */
    private void initOK() {
        // Both callbacks read the row index as an Integer from the clicked view's tag and look up
        // the order in okList. This works only if the tag matches the row's current position.
        orderNoAdapter = new OrderNoAdapter(okList, mActivity, new OrderNoAdapter.OnItemOKClickListener() {
            @Override
            public void onOKClick(View v) {
                MyOrder order = okList.get((Integer) v.getTag());
                String order_no =order.getOrder_no();
                // The total fee is turned into a string by concatenation. RePayActivity receives
                // the order number, fee and type as string extras.
                String fee = order.getTotal_fee()+"";
                String type = order.getType();
                Intent intent = new Intent(mActivity, RePayActivity.class);
                intent.putExtra("order_no", order_no);
                intent.putExtra("fee", fee);
                intent.putExtra("type",type);
                startActivity(intent);
            }
        }, new OrderNoAdapter.OnItemCancelClickListener() {
            @Override
            public void onCancelClick(View v) {
                MyOrder order = okList.get((Integer) v.getTag());
                Log.d("order", order.getOrder_no()+"--"+order.getType());
                cancelOrder(order.getOrder_no(),order.getType());
            }
        });
        mOKListView.setAdapter(orderNoAdapter);
    }

    /**
     * Unlike deleteOrder, this leaves okList alone. On success it calls initData, which reloads
     * the whole list from page "0".
     */
    private void cancelOrder(final String orderNo, final String type) {
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/order/cancel.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseResultBean resultBean = JSON.parseObject(s,BaseResultBean.class);
                if(resultBean.isSuccess()){
                    // The dialog is closed before initData opens its own loading dialog.
                    closeDialog();
                    initData();
                }else{
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = getMap();
                map.put("order_no",orderNo);
                map.put("type",type);
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * Posts to the same endpoint with the same user and state as initData, but sends the current
     * page value and appends to okList instead of replacing it.
     */
    private void loadMore() {
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/order.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                mOKRefreshLayout.finishLoadmore();
                mOKListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                MyOrderBean orderBean = JSON.parseObject(s,MyOrderBean.class);
                if(orderBean.isSuccess()){
                    List<MyOrder> myOrderList = orderBean.getData().getOrderList();
                    // An empty page leaves page unchanged, so the next pull-up asks for the same
                    // value again.
                    if(myOrderList.size()==0){
                        Toast.makeText(mActivity, "没有更多啦",Toast.LENGTH_SHORT).show();
                    }else{
                        // page advances only when rows actually arrived.
                        page += 10;
                        nullData.setVisibility(View.INVISIBLE);
                        mOKListView.setVisibility(View.VISIBLE);
                        for (MyOrder myOrder:myOrderList){
                            okList.add(myOrder);
                        }
                        // The adapter is still null if no refresh has filled the list yet, for
                        // example after a failed first load, so it is built here instead of
                        // notified.
                        if(orderNoAdapter == null){
                            initOK();
                        }else{
                            orderNoAdapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    Toast.makeText(mActivity, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                mOKRefreshLayout.finishLoadmore();
                Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
                // A network error hides the whole list and shows the error image, even though
                // okList still holds the rows loaded so far.
                mOKListView.setVisibility(View.INVISIBLE);
                error.setVisibility(View.VISIBLE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", userBean.getUser_id()+"");
                map.put("state", "0");
                map.put("page",""+page);
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * Only message 1 is handled, and only deleteOrder sends it; it reloads the list through
     * initData. Other message codes are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    initData();
                    break;
            }
        }
    };
}
