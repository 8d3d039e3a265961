/*
 * Shows the personal-centre tab: avatar, nickname, sex icon, balance, collection count and credit,
 * plus rows that open other screens. update posts the user id and, on success, saves the returned
 * UserBean with MySharedPrefUtil and redraws it through initUser. It runs on every onResume and on
 * pull-to-refresh. onCreateView inflates the layout, finds the views, links pull-to-refresh to the
 * scroll position and wires the rows. Pull-to-refresh is enabled only while the scroll view is at
 * its top, so a downward drag inside scrolled content scrolls the page instead of starting a
 * refresh.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.squareup.picasso.Picasso;
import com.selvarix.user.BaseFragment;
import com.selvarix.user.R;
import com.selvarix.user.bean.UpdateBean;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.RoundedImageView;

import java.text.DecimalFormat;
import java.util.Map;

public class MyFragment extends BaseFragment {
    /**
     * Root of the inflated layout, kept so initView and initClick can find child views after
     * onCreateView.
     */
    private View view;
    private RoundedImageView mUserIcon;
    private ImageView mUserSex;
    private TextView mUserName;
    private TextView balance;
    private TextView collection;
    private TextView credit;
    private TwinklingRefreshLayout mMyRefreshLayout;
    private ScrollView myScroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView", "onCreateView");
        // Inflating with a null parent means the root's own layout_ attributes have no parent to
        // apply to.
        view = inflater.inflate(R.layout.fragment_my, null);
        paddingTop(view.findViewById(R.id.my_actionBar));
        // initView must run before initScroll and initClick, because both use views that it
        // assigns.
        initView();
        initScroll();
        initClick();
        getView();
        return view;
    }

    private void initUser(UserBean myUser) {
        mUserName.setText(myUser.getNickname());
        // The avatar is scaled to 150 by 150 and centre-cropped, so images of any aspect ratio
        // fill the rounded view without distortion.
        Picasso.with(mActivity).load(myUser.getUser_img_url()).resize(150, 150).centerCrop().into(mUserIcon);
        try {
            int user_sex = myUser.getUser_sex();
            // Only 1 and 2 set an icon; any other value leaves whatever the view already showed.
            switch (user_sex) {
                case 1:
                    Picasso.with(mActivity).load(R.mipmap.me_icon_man).into(mUserSex);
                    break;
                case 2:
                    Picasso.with(mActivity).load(R.mipmap.me_icon_women).into(mUserSex);
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The pattern keeps exactly two decimals and at least one integer digit: 12.5 becomes
        // "12.50", 0.3 becomes "0.30", and 1234567.891 becomes "1234567.89" under DecimalFormat's
        // default half-even rounding.
        DecimalFormat df2 = new DecimalFormat("######0.00");
        balance.setText(df2.format(myUser.getUser_balance()));
        // Appending "" turns the value into text, so setText shows it as it is.
        collection.setText(myUser.getCollection_num() + "");
        credit.setText(myUser.getCredit() + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("个人中心", "刷新了");
        // Reloads each time the tab becomes visible again, including after returning from any of
        // the screens opened below, so edits made there show up.
        update();
    }

    public void update() {
        initDialog("正在刷新");
        BaseRequest userInfoRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/perByUserId.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Called on both success and network error, so the header collapses whether the
                // load came from a pull or from onResume.
                mMyRefreshLayout.finishRefreshing();
                Log.d("this is myUser", s);
                UpdateBean updateBean = JSON.parseObject(s, UpdateBean.class);
                if (updateBean.isSuccess()) {
                    // This local userBean shadows the inherited field only inside onResponse;
                    // getParams below still reads the inherited one.
                    UserBean userBean = updateBean.getData().getUserInfo();
                    // Saved before redrawing, so the stored copy and the screen show the same
                    // data.
                    MySharedPrefUtil.saveUser(mActivity, userBean);
                    initUser(userBean);
                    closeDialog();
                } else {
                    Toast.makeText(mActivity, updateBean.getMsg(), Toast.LENGTH_SHORT).show();
                    closeDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mMyRefreshLayout.finishRefreshing();
                closeDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> userInfoMap = getMap();
                userInfoMap.put("user_id", userBean.getUser_id() + "");
                return userInfoMap;
            }
        };
        addRequest(userInfoRequest);
    }

    private void initView() {
        mMyRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.my_refreshLayout);
        // Only pull-down refresh is used; load-more at the bottom is turned off.
        mMyRefreshLayout.setEnableLoadmore(false);
        mMyRefreshLayout.setHeaderHeight(40);
        mMyRefreshLayout.setMaxHeadHeight(50);
        SinaRefreshView refreshView = new SinaRefreshView(mActivity);
        // ARGB value: fully opaque mid-grey for the header text.
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        mMyRefreshLayout.setHeaderView(refreshView);
        mMyRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Pull-to-refresh reuses the same request as onResume, which also opens the
                // progress dialog.
                update();
            }
        });
        mUserSex = (ImageView) view.findViewById(R.id.my_user_sex);
        mUserIcon = (RoundedImageView) view.findViewById(R.id.my_user_icon);
        mUserName = (TextView) view.findViewById(R.id.my_user_name);
        balance = (TextView) view.findViewById(R.id.my_balance);
        collection = (TextView) view.findViewById(R.id.my_collection);
        credit = (TextView) view.findViewById(R.id.my_credit);
        myScroll = (ScrollView) view.findViewById(R.id.my_scroll);
    }

    private void initScroll(){
        myScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Runs on every scroll change: refresh is allowed only at scroll position 0 and
                // turned off as soon as the content moves.
                mMyRefreshLayout.setEnabled(myScroll.getScrollY() == 0);
            }
        });
    }

    private void initClick(){
        view.findViewById(R.id.my_user_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SettingActivity.class);
                // This is the only row started for a result, with request code 9.
                startActivityForResult(intent, 9);
            }
        });
        view.findViewById(R.id.my_user_red_bag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, RedBagActivity.class);
                startActivity(intent);
            }
        });
        // Note the similar ids: my_user_redBag opens BalanceActivity, while my_user_red_bag above
        // opens RedBagActivity.
        view.findViewById(R.id.my_user_redBag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BalanceActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_user_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CollectionListActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_user_integral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CreditActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_user_wddd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OrderActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_user_yjyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, InviteActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_user_sybz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ProvisionActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_user_gywm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_user_yjfk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SuggestionActivity.class);
                startActivity(intent);
            }
        });
    }


}
