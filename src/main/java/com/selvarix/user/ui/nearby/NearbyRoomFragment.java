/*
 * Finds the device's position through a location callback, then posts the coordinates and city to
 * the nearby-rooms endpoint and shows the returned entries in a list whose taps open
 * HomeDetailActivity. A pull-down refresh repeats the whole locate-then-fetch cycle and replaces
 * the list. A pull-up runs loadMore, which reuses the last stored lon, lat and city and appends
 * the next batch. mQPSList is shared by both requests and the adapter, and page carries the offset
 * for the next load-more request.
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
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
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
import com.selvarix.user.adapter.NearbyRoomAdapter;
import com.selvarix.user.bean.HomeResult;
import com.selvarix.user.bean.NearbyRoomBean;
import com.selvarix.user.ui.home.HomeDetailActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.LocationUtil;
import com.selvarix.user.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 附近房间
 */

public class NearbyRoomFragment extends BaseFragment {
    private NoScrollListView mNearByListView;
    /**
     * Backing list for the adapter built in initQPS. A refresh clears and refills it in place and
     * load-more appends to it, so click positions always index the same list object the adapter
     * reads.
     */
    private List<HomeResult.DataBean.PopQpsBean> mQPSList = new ArrayList<>();
    private LocationUtil locationUtil;
    /**
     * lon, lat and city are written only by the location callback in initData. If loadMore runs
     * before any successful fix, it sends the Java defaults: 0.0 for the coordinates and a null
     * city.
     */
    private double lon;
    private double lat;
    private String city;
    private View view;
    private TwinklingRefreshLayout refreshLayout;
    private NearbyRoomAdapter adapter;
    /**
     * Offset sent by loadMore. It is set back to 10 after each first-page response and raised by
     * 10 after each non-empty load-more. Trace: the refresh sends 0, the first pull-up sends 10,
     * and the next one sends 20.
     */
    private int page = 10;
    private ImageView nullData, error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nearby_room, null);
        // initView must run first, because the callbacks started by initData use refreshLayout,
        // mNearByListView, error and nullData.
        initView();
        initData();
        return view;
    }

    private void initView() {
        nullData = (ImageView) view.findViewById(R.id.nullData);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.nearby_refreshLayout);
        SinaRefreshView refreshView = new SinaRefreshView(mActivity);
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(refreshView);
        LoadingView loadingView = new LoadingView(mActivity);
        refreshLayout.setBottomView(loadingView);
        // Pull-down re-runs the full locate-then-fetch flow. Pull-up only fetches the next page
        // with the stored position.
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
        mNearByListView = (NoScrollListView) view.findViewById(R.id.nearby_listView);
        error = (ImageView) view.findViewById(R.id.error);
    }

    private void initData() {
        // The dialog stays up until a callback branch calls closeDialog. Every branch below closes
        // it, including the failed-fix and null-location branches, and each also ends the refresh
        // animation.
        initDialog("正在定位");
        // A new LocationUtil is created on each call. The request is only queued from inside the
        // callback, so nothing is fetched until a location arrives with error code 0.
        locationUtil = new LocationUtil(mActivity, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        Log.d("address is :", aMapLocation.getCity() +"-"+ aMapLocation.getStreet());
                        // The position is stored in fields before the request is queued, so
                        // getParams here and any later loadMore send the same place.
                        city = aMapLocation.getCity();
                        lat = aMapLocation.getLatitude();
                        lon = aMapLocation.getLongitude();

                        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/around/qps.action", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                closeDialog();
                                // The load-more offset is reset because this response is always
                                // the first page, sent as page "0".
                                page = 10;
                                mNearByListView.setVisibility(View.VISIBLE);
                                error.setVisibility(View.INVISIBLE);
                                refreshLayout.finishRefreshing();
                                NearbyRoomBean result = JSON.parseObject(s, NearbyRoomBean.class);
                                if (result.isSuccess()) {
                                    // The list is cleared only when isSuccess is true. A failed
                                    // result keeps the previous entries on screen and shows the
                                    // server message in a toast.
                                    mQPSList.clear();
                                    List<HomeResult.DataBean.PopQpsBean> qpsBeanList = result.getData().getUserList();
                                    // An empty result shows the nullData placeholder and hides the
                                    // list, which has already been emptied above.
                                    if (qpsBeanList.size() == 0) {
                                        nullData.setVisibility(View.VISIBLE);
                                        mNearByListView.setVisibility(View.INVISIBLE);
                                    } else {
                                        nullData.setVisibility(View.INVISIBLE);
                                        mNearByListView.setVisibility(View.VISIBLE);
                                        for (HomeResult.DataBean.PopQpsBean popQpsBean : qpsBeanList) {
                                            mQPSList.add(popQpsBean);
                                        }
                                        // initQPS builds a fresh adapter and click listener over
                                        // mQPSList on every non-empty first page.
                                        initQPS();
                                    }
                                } else {
                                    Toast.makeText(mActivity, result.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                closeDialog();
                                refreshLayout.finishRefreshing();
                                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                                mNearByListView.setVisibility(View.INVISIBLE);
                                error.setVisibility(View.VISIBLE);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = getMap();
                                map.put("user_log", lon + "");
                                map.put("user_lat", lat + "");
                                map.put("city", city);
                                // The first page is always requested as "0", whatever the page
                                // field holds.
                                map.put("page", "0");
                                return map;
                            }
                        };
                        addRequest(request);
                    } else {
                        //        获取经纬度失败,errCode不等于0
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        closeDialog();
                        refreshLayout.finishRefreshing();
                    }
                } else {
                    closeDialog();
                    refreshLayout.finishRefreshing();
                }
            }
        });
        locationUtil.startLocation();
    }

    /**
     * Click positions index mQPSList directly. This holds because the adapter is built over that
     * same list.
     */
    private void initQPS() {
        adapter = new NearbyRoomAdapter(mActivity, mQPSList);
        mNearByListView.setAdapter(adapter);
        mNearByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, HomeDetailActivity.class);
                intent.putExtra("qps_id", mQPSList.get(position).getQps_id());
                startActivity(intent);
            }
        });
    }

    private void loadMore() {
        // No new location fix is taken here. The request reuses lon, lat and city from the last
        // successful fix.
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/around/qps.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                mNearByListView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                refreshLayout.finishLoadmore();
                NearbyRoomBean result = JSON.parseObject(s, NearbyRoomBean.class);
                if (result.isSuccess()) {
                    List<HomeResult.DataBean.PopQpsBean> qpsBeanList = result.getData().getUserList();
                    Log.d("为啥不toast", qpsBeanList.size() + "");
                    // An empty batch leaves page unchanged, so the next pull-up asks for the same
                    // offset again.
                    if (qpsBeanList.size() == 0) {
                        Toast.makeText(mActivity, "没有更多啦", Toast.LENGTH_SHORT).show();
                    } else {
                        // The offset advances only after a non-empty batch, for example from 10 to
                        // 20.
                        page = page + 10;
                        nullData.setVisibility(View.INVISIBLE);
                        mNearByListView.setVisibility(View.VISIBLE);

                        for (HomeResult.DataBean.PopQpsBean popQpsBean : qpsBeanList) {
                            mQPSList.add(popQpsBean);
                        }
                        // adapter is still null when no non-empty first page has been shown yet,
                        // for example when the refresh came back empty. In that case the appended
                        // list gets its first adapter here.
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
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                refreshLayout.finishLoadmore();
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                mNearByListView.setVisibility(View.INVISIBLE);
                error.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_log", lon + "");
                map.put("user_lat", lat + "");
                map.put("city", city);
                // Unlike initData, this request sends the current page value as the offset.
                map.put("page", page + "");
                Log.d("map", map.get("page"));
                return map;
            }
        };
        addRequest(request);
    }
}
