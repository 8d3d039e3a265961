/*
 * A room search screen: the user types a name, and pressing Enter or pulling down posts that text
 * with the current location and city, then lists the matching rooms. Pulling up fetches later
 * pages and appends them to the same list. The field name holds the latest typed text and both
 * request paths read it. The page offset is reset to 10 by each first-page response and grows by
 * 10 with each non-empty extra page. Tapping a row opens its detail screen and closes the search.
 */
package com.selvarix.user.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.NearbyRoomAdapter;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.HomeResult;
import com.selvarix.user.bean.NearbyRoomBean;
import com.selvarix.user.bean.SearchResult;
import com.selvarix.user.ui.home.HomeDetailActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchRoomActivity extends BaseActivity {


    private NoScrollListView mNearByListView;
    /**
     * Backing list for the adapter: initData clears and refills it, loadMore appends to it, and
     * the click handler reads it by row position.
     */
    private List<HomeResult.DataBean.PopQpsBean> mQPSList = new ArrayList<>();
    private NearbyRoomAdapter adapter;
    private ImageView nullData;
    private ImageView error;
    private List<SearchResult> resultList = new ArrayList<>();

    /**
     * Offset that loadMore sends as "page". The first-page request always sends "0", and its
     * response sets this back to 10, so the first load-more asks for offset 10; each non-empty
     * page then adds 10, giving 10, 20, 30 and so on.
     */
    private int page = 10;
    private TwinklingRefreshLayout refreshLayout;
    private EditText title_search;
    /**
     * Trimmed text of the search box, rewritten after every edit; Enter, refresh and load-more all
     * search for whatever it holds at that moment, which is "" before any typing.
     */
    private String name="";
    private TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_room);

        initView();
    }

    private void initView() {
        cancel = $(R.id.cancel_search);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing so it does not stay on screen after the
                // activity closes.
                closeKeyBoard();
                finish();
            }
        });
        nullData = $(R.id.nullData);

        refreshLayout = $(R.id.nearby_refreshLayout);
        SinaRefreshView headerView = new SinaRefreshView(mActivity);
        headerView.setTextColor(0xff666666);
        headerView.setArrowResource(R.drawable.ic_arrow_gray);
        headerView.setPullDownStr("下拉可以刷新");
        headerView.setRefreshingStr("正在刷新数据中");
        headerView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(mActivity);
        refreshLayout.setBottomView(loadingView);
        // Pull-down repeats the first-page search and pull-up fetches the next page, both for the
        // current name.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                initData(name);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadMore(name);

            }
        });


        mNearByListView = $(R.id.nearby_listView);
        error = $(R.id.error);

        title_search = $(R.id.title_search);
        title_search.setFocusable(true);
        title_search.setFocusableInTouchMode(true);
        title_search.requestFocus();
        // Focus is requested at once, but the soft keyboard is only shown after 300 ms by a
        // one-shot Timer that cancels itself once it has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =(InputMethodManager) title_search.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(title_search, 0);
                timer.cancel();
                   }
        }, 300);
        title_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one Enter press starts one search instead of one
                // for key-down and one for key-up. Returning false lets the EditText handle the
                // key too.
                if(keyCode == KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
                    closeKeyBoard();
                    initData(name);
                }
                return false;
            }
        });

        title_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit hides the result area until the next search response makes it visible
                // again.
                resultList.clear();
                refreshLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                name = s.toString().trim();
            }
        });



    }


    /**
     * The parameter shadows the field, so the text captured at call time is what getParams sends.
     */
    private void initData(final String name) {
        // The dialog opened here is closed in both the success and the error listener.
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/find/qps.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                closeDialog();
                refreshLayout.setVisibility(View.VISIBLE);

                Log.i("搜索的",response);
                // A new search restarts paging, so the next load-more begins at offset 10.
                page = 10;
                mNearByListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                refreshLayout.finishRefreshing();
                // The rooms come from getData().getUserList() of the parsed NearbyRoomBean.
                NearbyRoomBean result = JSON.parseObject(response, NearbyRoomBean.class);
                if (result.isSuccess()) {
                    mQPSList.clear();
                    List<HomeResult.DataBean.PopQpsBean> qpsBeanList = result.getData().getUserList();

                    // With no matches, pull-down refresh is disabled and the nullData placeholder
                    // replaces the list; any non-empty result turns refresh back on.
                    if (qpsBeanList.size() == 0) {
                        refreshLayout.setEnableRefresh(false);
                        nullData.setVisibility(View.VISIBLE);
                        mNearByListView.setVisibility(View.INVISIBLE);
                    } else {
                        refreshLayout.setEnableRefresh(true);
                        nullData.setVisibility(View.INVISIBLE);
                        mNearByListView.setVisibility(View.VISIBLE);

                        for (final HomeResult.DataBean.PopQpsBean popQpsBean : qpsBeanList) {
                            mQPSList.add(popQpsBean);
                        }
                        // Each successful search builds a fresh adapter through initQPS instead of
                        // notifying the old one.
                        initQPS();
                    }
                } else {
                    Toast.makeText(mActivity, result.getMsg(), Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                mNearByListView.setVisibility(View.INVISIBLE);
                // Qualified with SearchRoomActivity.this because the listener parameter named
                // error hides the ImageView field.
                SearchRoomActivity.this.error.setVisibility(View.VISIBLE);
                refreshLayout.finishRefreshing();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from the map given by BaseRequest.getMap and adds location, city and
                // name; the first page is always requested as "0".
                Map<String, String> map = super.getMap();
                map.put("user_log", "" + Constant.LON_NOW);
                map.put("user_lat", "" + Constant.LAT_NOW);
                map.put("city", Constant.CITY_NOW);
                map.put("name", name);
                map.put("page", "0");
                Log.i("搜索的",JSON.toJSONString(map));
                return map;
            }
        };

        addRequest(request);
    }

    /**
     * 适配房间
     */
    private void initQPS() {

        // The click listener indexes mQPSList, the same list the adapter shows, so each position
        // maps to the row that was tapped.
        adapter = new NearbyRoomAdapter(mActivity, mQPSList);
        mNearByListView.setAdapter(adapter);
        mNearByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, HomeDetailActivity.class);
                intent.putExtra("qps_id", mQPSList.get(position).getQps_id());

                startActivity(intent);
                // The search screen finishes after opening the detail, so going back from the
                // detail skips it.
                finish();
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore(final String name) {
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/find/qps.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closeDialog();
                mNearByListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                // Ends the pull-up animation whatever the response contains.
                refreshLayout.finishLoadmore();
                NearbyRoomBean result = JSON.parseObject(response, NearbyRoomBean.class);

                if (result.isSuccess()) {
                    List<HomeResult.DataBean.PopQpsBean> qpsBeanList = result.getData().getUserList();
                    Log.d("为啥不toast",""+qpsBeanList.size());

                    // An empty page only shows a toast and leaves page unchanged, so the next
                    // pull-up asks for the same offset again.
                    if (qpsBeanList.size() == 0) {
                        Toast.makeText(mActivity, "没有更多啦", Toast.LENGTH_SHORT).show();
                    } else {
                        page = page + 10;
                        nullData.setVisibility(View.INVISIBLE);
                        mNearByListView.setVisibility(View.VISIBLE);
                        for (final HomeResult.DataBean.PopQpsBean popQpsBean : qpsBeanList) {
                            mQPSList.add(popQpsBean);
                        }
                        // The adapter is still null if load-more returns rows before any non-empty
                        // first-page search has built it.
                        if (adapter == null) {
                            initQPS();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(mActivity, result.getMsg(), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                closeDialog();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                mNearByListView.setVisibility(View.INVISIBLE);
                SearchRoomActivity.this.error.setVisibility(View.VISIBLE);
                refreshLayout.finishLoadmore();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = super.getMap();
                map.put("user_log", "" + Constant.LON_NOW);
                map.put("user_lat", "" + Constant.LAT_NOW);
                map.put("city", Constant.CITY_NOW);
                // Volley calls getParams while building the request, so this sends page as it
                // stands then.
                map.put("page", "" + page);
                map.put("name",name);
                Log.d("map", map.get("page"));
                return map;
            }
        };

        addRequest(request);
    }


}
