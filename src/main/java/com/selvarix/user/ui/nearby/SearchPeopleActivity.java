/*
 * Searches for users by name around the position held in Constant.LON_NOW and Constant.LAT_NOW,
 * and shows the matches in a refreshable list. A TextWatcher keeps the name field in sync with the
 * trimmed input and hides the list while the user types. Pressing Enter or pulling down runs
 * initData for the first page; pulling up runs loadMore for the next one. peopleList is shared by
 * both requests and the adapter, and page holds the load-more offset. Tapping a result opens login
 * when userBean is null, otherwise AddFriendActivity, and this screen finishes in both cases.
 */
package com.selvarix.user.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.selvarix.user.adapter.NearbyPeopleAdapter;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.NearbyBean;
import com.selvarix.user.bean.NearbyPeople;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索附近的人
 */

public class SearchPeopleActivity extends BaseActivity {
    private TwinklingRefreshLayout refreshLayout;
    private NoScrollListView peopleListView;
    /**
     * A non-empty first-page result replaces this list's contents and load-more appends to it. The
     * adapter reads the same list, so click positions index it directly.
     */
    private List<NearbyPeople> peopleList = new ArrayList<>();
    private NearbyPeopleAdapter adapter;
    /**
     * Same offset scheme as the nearby-rooms list. It is reset to 10 by each first-page response
     * and raised by 10 after each non-empty load-more, so successive pull-ups send 10, then 20.
     */
    private int page = 10;
    private TextView cancel;
    private EditText title_search;
    /**
     * Updated on every edit, so refresh and load-more send the latest trimmed text rather than the
     * text last searched. Until the user types, it is sent as an empty string.
     */
    private String name = "";
    private ImageView nullData, error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people);
        initView();
    }


    private void initView() {
        cancel = $(R.id.cancel_search);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the activity finishes.
                closeKeyBoard();
                finish();
            }
        });
        nullData = $(R.id.nullData);
        peopleListView = $(R.id.nearby_people_listView);
        refreshLayout = $(R.id.nearby_people_refresh);
        SinaRefreshView refreshView = new SinaRefreshView(mActivity);
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(refreshView);
        LoadingView loadingView = new LoadingView(mActivity);
        refreshLayout.setBottomView(loadingView);
        // Both handlers pass the current name field, so a refresh after editing searches the new
        // text.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMore(name);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                initData(name);
            }
        });
        error = $(R.id.error);

        title_search = $(R.id.title_search);
        // Focus is requested here so that the delayed showSoftInput call has a focused field to
        // open the keyboard for.
        title_search.setFocusable(true);
        title_search.setFocusableInTouchMode(true);
        title_search.requestFocus();
        // The keyboard is shown once, 300 ms after setup, and the timer then cancels itself. The
        // task runs on the Timer's own thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) title_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(title_search, 0);
                timer.cancel();
            }
        }, 300);
        title_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of Enter triggers a search, so one key press sends one
                // request instead of two. Returning false leaves the key for the EditText to
                // handle as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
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
                // The list is hidden on any change to the text and is shown again only when a
                // first-page response arrives in initData.
                refreshLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that leading and trailing spaces are not sent to the server.
                name = s.toString().trim();
                if (TextUtils.isEmpty(name)) {
                }
            }
        });
    }

    // 搜索用户
    //先随意搜索  查找成功返回data  否则普通的toast
    private void initData(String name) {
        // The parameter shadows the field, so getParams below sends the name captured at call
        // time.
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/find/user.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                refreshLayout.setVisibility(View.VISIBLE);
                // The offset is reset because this response is always the first page, sent as page
                // "0".
                page = 10;
                peopleListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                refreshLayout.finishRefreshing();
                NearbyBean nearbyBean = JSON.parseObject(s, NearbyBean.class);
                if (nearbyBean.isSuccess()) {
                    List<NearbyPeople> nearbyPeoples = nearbyBean.getData().getUserList();
                    if (nearbyPeoples.size() == 0) {
                        // An empty result disables pull-down refresh, so the next search must
                        // start with Enter; a non-empty result turns it back on. peopleList is not
                        // cleared in the empty case; it is only hidden behind the nullData
                        // placeholder.
                        refreshLayout.setEnableRefresh(false);
                        nullData.setVisibility(View.VISIBLE);
                        peopleListView.setVisibility(View.INVISIBLE);
                    } else {
                        refreshLayout.setEnableRefresh(true);
                        nullData.setVisibility(View.INVISIBLE);
                        peopleListView.setVisibility(View.VISIBLE);
                        // The list is cleared only when new results arrived, then refilled and
                        // bound to a fresh adapter.
                        peopleList.clear();
                        for (NearbyPeople nearbyPeople : nearbyPeoples) {
                            peopleList.add(nearbyPeople);
                        }
                        initPeople();
                    }
                } else {
                    Toast.makeText(mActivity, nearbyBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefreshing();
                peopleListView.setVisibility(View.INVISIBLE);
                error.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_log", Constant.LON_NOW + "");
                map.put("user_lat", Constant.LAT_NOW + "");
                // user_id is added only when a user is logged in, that is, when userBean is
                // non-null.
                if (userBean != null) {
                    map.put("user_id", userBean.getUser_id() + "");
                }
                map.put("name", name);
                map.put("page", "0");
                return map;
            }
        };
        addRequest(request);
    }

    // 初始化适配器
    private void initPeople() {
        // A new adapter is built over peopleList on every non-empty first page. The click handler
        // then looks up the tapped user by position in that list.
        adapter = new NearbyPeopleAdapter(peopleList, mActivity);
        peopleListView.setAdapter(adapter);
        peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 未登录先去登录，否则进入添加好友
                if (userBean == null) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                    // Both branches finish this activity, so returning from login or
                    // AddFriendActivity does not come back to these results.
                    finish();
                } else {
                    Intent intent = new Intent(mActivity, AddFriendActivity.class);
                    intent.putExtra("friend_id", peopleList.get(position).getUser_id());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    // 加载更多用户
    private void loadMore(String name) {
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/find/user.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                Log.d("附近的人", s);
                refreshLayout.finishLoadmore();
                peopleListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                NearbyBean nearbyBean = JSON.parseObject(s, NearbyBean.class);
                // When isSuccess is false, the load-more animation simply ends with no message,
                // unlike initData.
                if (nearbyBean.isSuccess()) {
                    List<NearbyPeople> nearbyPeoples = nearbyBean.getData().getUserList();
                    if (nearbyPeoples.size() == 0) {
                        Toast.makeText(mActivity, "没有更多啦", Toast.LENGTH_SHORT).show();
                    } else {
                        // The offset advances only when the batch is non-empty, for example from
                        // 10 to 20. An empty batch repeats the same offset on the next pull-up.
                        page = page + 10;
                        nullData.setVisibility(View.INVISIBLE);
                        peopleListView.setVisibility(View.VISIBLE);
                        for (NearbyPeople nearbyPeople : nearbyPeoples) {
                            peopleList.add(nearbyPeople);
                        }
                        // adapter is null if no non-empty first page has been shown yet. In that
                        // case this batch creates it.
                        if (adapter == null) {
                            initPeople();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                peopleListView.setVisibility(View.INVISIBLE);
                error.setVisibility(View.VISIBLE);
                refreshLayout.finishLoadmore();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_log", Constant.LON_NOW + "");
                map.put("user_lat", Constant.LAT_NOW + "");
                if (userBean != null) {
                    map.put("user_id", userBean.getUser_id() + "");
                }
                // Unlike initData, this request sends the current page value instead of "0".
                map.put("page", page + "");
                map.put("name", name);
                return map;
            }
        };
        addRequest(request);
    }
}
