/*
 * Shows users near the current location in a pull-to-refresh list. initData requests the first
 * page, and loadMore requests the next one using page as its offset. Both responses switch between
 * the list, an empty-data image and an error image. Both write into the same peopleList that the
 * adapter shows. Tapping a row opens the login screen when no user is signed in, and otherwise
 * opens AddFriendActivity with that person's user id.
 */
package com.selvarix.user.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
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

public class NearbyPeopleFragment extends BaseFragment {

    private View view;
    private NoScrollListView peopleListView;
    /**
     * The adapter shows this same list object, so adding to it and calling notifyDataSetChanged is
     * enough to display appended people.
     */
    private List<NearbyPeople> peopleList = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Offset for the next loadMore call. For example, the first load sends 0 and resets page to
     * 10. A non-empty loadMore then sends 10 and raises page to 20, so the next one sends 20. An
     * empty result leaves page where it is.
     */
    private int page = 10;
    private NearbyPeopleAdapter adapter;
    private ImageView error, nullData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nearby_people, null);
        initView();
        initData();
        return view;
    }

    private void initView() {
        nullData = view.findViewById(R.id.nullData);
        peopleListView = view.findViewById(R.id.nearby_people_listView);
        refreshLayout = view.findViewById(R.id.nearby_people_refresh);
        SinaRefreshView refreshView = new SinaRefreshView(mActivity);
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(refreshView);
        LoadingView loadingView = new LoadingView(this.mActivity);
        refreshLayout.setBottomView(loadingView);
        // Pulling down runs initData again, and pulling up at the bottom runs loadMore.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                initData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMore();
            }
        });

        error = view.findViewById(R.id.error);
    }

    private void initData() {
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(Request.Method.POST,
                "https://203.0.113.10/yxServer/user/around.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("首次加载的附近的人", response);
                // The offset is reset on any first-page response, even one whose result is not a
                // success.
                page = 10;
                peopleListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                // The refresh header is stopped on both the success and error paths, so it never
                // keeps spinning.
                refreshLayout.finishRefreshing();
                closeDialog();
                NearbyBean nearbyBean = JSON.parseObject(response, NearbyBean.class);
                // On a non-success result the list contents stay as they were; only visibility was
                // changed above.
                if (nearbyBean.isSuccess()) {
                    List<NearbyPeople> nearbyPeoples = nearbyBean.getData().getUserList();
                    Log.d("首次加载的附近的人数量", nearbyPeoples.size() + "");
                    // An empty first page shows the empty-data image but leaves peopleList
                    // unchanged, since it is cleared only in the else branch.
                    if(nearbyPeoples.size()==0){
                        nullData.setVisibility(View.VISIBLE);
                        peopleListView.setVisibility(View.INVISIBLE);
                    }else {
                        nullData.setVisibility(View.INVISIBLE);
                        peopleListView.setVisibility(View.VISIBLE);
                        peopleList.clear();
                        for (NearbyPeople people : nearbyPeoples) {
                            peopleList.add(people);
                        }
                        // Every non-empty first page creates a new adapter over the refilled list.
                        initPeople();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                peopleListView.setVisibility(View.INVISIBLE);
                // The listener's error parameter hides the image field, so the field is reached
                // through the outer instance.
                NearbyPeopleFragment.this.error.setVisibility(View.VISIBLE);
                refreshLayout.finishRefreshing();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> builder = getMap();
                builder.put("user_log", Constant.LON_NOW + "");
                builder.put("user_lat", Constant.LAT_NOW + "");
                // user_id is sent only when someone is logged in, so the request also works for
                // anonymous browsing.
                if (userBean != null) {
                    builder.put("user_id", userBean.getUser_id() + "");
                }
                // The first page always asks for offset 0, whatever page currently holds.
                builder.put("page", 0 + "");
                return builder;
            }
        };
        addRequest(request);
    }

    private void loadMore() {
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(Request.Method.POST,
                "https://203.0.113.10/yxServer/user/around.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closeDialog();
                Log.d("附近的人", response);
                // The footer's loading animation is stopped before the result is examined, so
                // every outcome ends it.
                refreshLayout.finishLoadmore();
                peopleListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                NearbyBean nearbyBean = JSON.parseObject(response, NearbyBean.class);
                if (nearbyBean.isSuccess()) {
                    List<NearbyPeople> nearbyPeoples = nearbyBean.getData().getUserList();
                    // "No more" leaves page unchanged, so the next pull-up asks for the same
                    // offset again.
                    if (nearbyPeoples.size() == 0) {
                        Toast.makeText(mActivity, "没有更多啦", Toast.LENGTH_SHORT).show();
                    } else {
                        page += 10;
                        nullData.setVisibility(View.INVISIBLE);
                        peopleListView.setVisibility(View.VISIBLE);
                        for (NearbyPeople people : nearbyPeoples) {
                            peopleList.add(people);
                        }
                        // adapter is still null if no first load ever filled the list, for example
                        // after an empty or failed initData, so it is created here.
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
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                refreshLayout.finishLoadmore();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                peopleListView.setVisibility(View.INVISIBLE);
                NearbyPeopleFragment.this.error.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> builder = getMap();
                builder.put("user_log", Constant.LON_NOW + "");
                builder.put("user_lat", Constant.LAT_NOW + "");
                if (userBean != null) {
                    builder.put("user_id", userBean.getUser_id() + "");
                }
                builder.put("page", page + "");
                return builder;
            }
        };
        addRequest(request);
    }

    private void initPeople() {
        // The adapter is built over peopleList itself, not a copy of it, which lets both loaders
        // update it in place.
        adapter = new NearbyPeopleAdapter(peopleList, mActivity);
        peopleListView.setAdapter(adapter);
        peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A user who is not logged in is sent to LoginActivity instead of
                // AddFriendActivity.
                if (userBean == null) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, AddFriendActivity.class);
                    // The row position indexes peopleList directly to fetch the id that
                    // AddFriendActivity reads as friend_id.
                    intent.putExtra("friend_id", peopleList.get(position).getUser_id());
                    startActivity(intent);
                }
            }
        });
    }
}
