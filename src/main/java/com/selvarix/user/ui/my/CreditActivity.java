/*
 * Shows the user's credit total and a paged list of credit records, with pull-to-refresh and
 * load-more. getCredit fetches the first page and replaces creditList, and loadMore appends pages
 * using the page offset. Both requests go to the same endpoint and differ only in the page value
 * sent. The total shown comes from userBean when the screen is created, and a tap on the change
 * link opens ChangeActivity.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.CreditAdapter;
import com.selvarix.user.bean.Credit;
import com.selvarix.user.bean.CreditBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreditActivity extends BaseActivity {

    private NoScrollListView listView;

    private List<Credit> creditList = new ArrayList<>();

    private CreditAdapter adapter;

    private TextView credit;

    private TextView change;

    private ImageView nullData;

    private TwinklingRefreshLayout refreshLayout;

    /**
     * Load-more offset. Each refresh response resets it to 10, and each non-empty extra page adds
     * 10, so successive load-mores request 10, 20, 30.
     */
    private int page  = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit);
        marginTop($(R.id.credit_actionBar));
        initView();
        getCredit();
    }

    private void initView() {
        listView = $(R.id.credit_list);
        nullData = $(R.id.nullData);
        credit = $(R.id.credit);
        // Taken from the stored user when the view is built; neither list request updates this
        // text.
        credit.setText(userBean.getCredit() + "");
        change = $(R.id.toChange);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ChangeActivity.class));
            }
        });

        refreshLayout = $(R.id.refresh_credit);

        //创建头布局
        SinaRefreshView refreshView = new SinaRefreshView(mActivity);
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(refreshView);

        //创建底布局
        LoadingView loadingView = new LoadingView(mActivity);
        refreshLayout.setBottomView(loadingView);

        // Pull-down reloads the first page through getCredit; pull-up asks for the next page
        // through loadMore.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getCredit();
            }
        });

    }

    //关闭
    public void CloseCredit(View view) {
        finish();
    }

    /**
     * Requests page 0 for the user, shows the server message whether or not it succeeded, and on
     * success replaces creditList with the returned records.
     */
    private void getCredit() {
        initDialog("正在查询");
        BaseRequest request = new BaseRequest(com.android.volley.Request.Method.POST, "https://203.0.113.1/yxServer/user/score/list.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Reset before parsing, so even a failed reply makes the next load-more start
                // again at offset 10.
                page = 10;
                refreshLayout.finishRefreshing();
                closeDialog();

                CreditBean bean = JSON.parseObject(s, CreditBean.class);
                if (bean.isSuccess()) {
                    Toast.makeText(mActivity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    creditList.clear();
                    List<Credit> credits = bean.getData().getScoreList();
                    // Empty result: load-more is turned off and the placeholder is shown in place
                    // of the list view. The adapter is not notified here; the list is hidden by
                    // visibility instead.
                    if(credits.size() == 0){
                        refreshLayout.setEnableLoadmore(false);
                        nullData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                    }else {
                        refreshLayout.setEnableLoadmore(true);
                        listView.setVisibility(View.VISIBLE);
                        nullData.setVisibility(View.INVISIBLE);
                        for (Credit credit : credits) {
                            creditList.add(credit);
                        }
                        // Every non-empty refresh creates a new adapter over the same creditList.
                        initList();
                    }
                } else {
                    Toast.makeText(mActivity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                refreshLayout.finishRefreshing();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", "" + userBean.getUser_id());
                map.put("page", "0");
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * Binds a new CreditAdapter to the shared creditList; callers fill the list first.
     */
    private void initList() {
        adapter = new CreditAdapter(creditList, mActivity);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests records at the current offset. An empty reply shows a toast and keeps the offset; a
     * non-empty reply is appended and moves the offset forward by 10.
     */
    private void loadMore() {
        initDialog("正在查询");
        BaseRequest request = new BaseRequest(com.android.volley.Request.Method.POST, "https://203.0.113.1/yxServer/user/score/list.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                refreshLayout.finishLoadmore();
                closeDialog();
                CreditBean bean = JSON.parseObject(s, CreditBean.class);
                if (bean.isSuccess()) {

                    List<Credit> credits = bean.getData().getScoreList();
                    if(credits.size() == 0){
                        Toast.makeText(mActivity,"没有更多啦",Toast.LENGTH_SHORT).show();
                    }else {
                        // Example: right after a refresh page is 10, this request sent 10, and it
                        // now becomes 20 for the next pull-up.
                        page += 10;
                        listView.setVisibility(View.VISIBLE);
                        nullData.setVisibility(View.INVISIBLE);
                        for (Credit credit : credits) {
                            creditList.add(credit);
                        }
                        // The adapter is null until a refresh has returned records, so the first
                        // appended page builds it here.
                        if (adapter == null) {
                            initList();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(mActivity, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                refreshLayout.finishLoadmore();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", "" + userBean.getUser_id());
                // Read when Volley builds the body, so it holds the offset as it stood when the
                // request was sent.
                map.put("page", "" + page);
                return map;
            }
        };
        addRequest(request);
    }

}
