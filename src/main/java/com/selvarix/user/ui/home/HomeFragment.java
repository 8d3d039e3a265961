/*
 * The home tab lists recommended rooms. onCreateView sets up the list and its buttons first, then
 * starts a location request; every location callback, with a fix or not, calls getHome, which
 * posts the user id when logged in plus the stored coordinates and city. A successful reply
 * replaces qpsList in place and refreshes the adapter, and tapping a row opens HomeDetailActivity
 * with that row's qps_id.
 */
package com.selvarix.user.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseFragment;
import com.selvarix.user.R;
import com.selvarix.user.adapter.QpsAdapter;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.HomeResult;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.LocationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页：推荐棋牌室
 */
public class HomeFragment extends BaseFragment {
    private View view;
    private ListView listView;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled rather than replaced by
     * a new list.
     */
    private List<HomeResult.DataBean.PopQpsBean> qpsList = new ArrayList<>();
    private QpsAdapter adapter;
    private LocationUtil locationUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params set on the XML root are not applied.
        view = inflater.inflate(R.layout.fragment_home, null);
        marginTop(view.findViewById(R.id.home_actionBar));
        // initView must run before locate, since the location callback ends in getHome, whose
        // reply uses adapter.
        initView();
        locate();
        return view;
    }

    /**
     * Locates the phone first and puts the fix into Constant, which the searches and the nearby
     * pages read; the recommended rooms are asked for then, with the fix or, failing it, without.
     */
    private void locate() {
        locationUtil = new LocationUtil(mActivity, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // AMap reports a good fix with error code 0; on failure the previous Constant
                // values are left as they are and sent unchanged.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    Constant.CITY_NOW = aMapLocation.getCity();
                    Constant.LAT_NOW = aMapLocation.getLatitude();
                    Constant.LON_NOW = aMapLocation.getLongitude();
                }
                getHome();
            }
        });
        locationUtil.startLocation();
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.home_listView);
        adapter = new QpsAdapter(mActivity, qpsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity, HomeDetailActivity.class);
                // The row position indexes qpsList directly, the same list the adapter draws from.
                intent.putExtra("qps_id", qpsList.get(i).getQps_id());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.home_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userBean null means no one is logged in, so the message button goes through
                // LoginActivity first.
                if (userBean == null) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mActivity, ConversationListActivity.class));
                }
            }
        });
        view.findViewById(R.id.home_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, GameListActivity.class));
            }
        });
        // Assumes the host activity is MainActivity; any other host throws ClassCastException on
        // this tap.
        view.findViewById(R.id.home_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toNearBy();
            }
        });
    }

    private void getHome() {
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/home.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                HomeResult homeResult = JSON.parseObject(s, HomeResult.class);
                // The list changes only when success, data and popQps are all present; otherwise
                // the old rows stay and the server message is shown.
                if (homeResult.isSuccess() && homeResult.getData() != null && homeResult.getData().getPopQps() != null) {
                    // Clearing first keeps a repeated getHome from appending the same rooms twice.
                    qpsList.clear();
                    qpsList.addAll(homeResult.getData().getPopQps());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mActivity, homeResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                if (userBean != null) {
                    // user_id is sent only for a logged-in user, so guests get results without it.
                    map.put("user_id", "" + userBean.getUser_id());
                }
                // Coordinates go as plain double text, e.g. 30.25 becomes "30.25"; a null city is
                // sent as an empty string rather than "null".
                map.put("user_lat", "" + Constant.LAT_NOW);
                map.put("user_log", "" + Constant.LON_NOW);
                map.put("city", Constant.CITY_NOW == null ? "" : Constant.CITY_NOW);
                return map;
            }
        };
        addRequest(request);
    }
}
