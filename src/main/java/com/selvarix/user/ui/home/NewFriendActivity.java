/*
 * Loads the logged-in user's pending friend requests into a list and lets each one be accepted.
 * onCreate binds the views, sets up pull-to-refresh and the scroll listener that gates it, then
 * calls getNewFriend, which posts the user id and fills the list from the parsed reply. Each row's
 * button calls accept with that row's friend id. A successful accept calls getNewFriend again, so
 * the list is reloaded from the server rather than edited in place.
 */
package com.selvarix.user.ui.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.NewFriendsAdapter;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.NewFriend;
import com.selvarix.user.bean.NewFriendBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
新的朋友界面
 */
public class NewFriendActivity extends BaseActivity {
    private NoScrollListView mListView;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private ImageView nullData;
    private NewFriendsAdapter adapter;

    /**
     * Holds the parsed bean's list after each successful load, and that same list is handed to the
     * adapter. The button handler reads this field at click time, so a row's tag position indexes
     * the matching entry.
     */
    private List<NewFriend> newFriendList=new ArrayList<NewFriend>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        marginTop($(R.id.newFriend_actionBar));
        // initView must run first, because initRefresh and initScroll dereference refreshLayout
        // and scrollView, which stay null until it assigns them.
        initView();
        initRefresh();
        initScroll();
        getNewFriend();
    }
    private void initView(){
        mListView=(NoScrollListView) $(R.id.listview);
        refreshLayout=(SwipeRefreshLayout) $(R.id.friend_refresh);
        scrollView=(ScrollView) $(R.id.friend_scroll);
        nullData=(ImageView) $(R.id.nullData);

    }
    /**
     * Posts user_id and, on success, takes the server's list: an empty list shows nullData and
     * hides the list, otherwise a new adapter is built. A failed result toasts the server's
     * message and a network error toasts a generic one. closeDialog runs on every path, pairing
     * with the initDialog call here.
     */
    private void getNewFriend(){
        initDialog("正在加载");
        BaseRequest request=new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/friend/request.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NewFriendBean friendBean= JSON.parseObject(response,NewFriendBean.class);
                if (friendBean.isSuccess()){
                    closeDialog();
                    newFriendList.clear();
                     // From here the field points at the list inside the parsed bean, not at the
                     // ArrayList cleared on the line before.
                     newFriendList= friendBean.getData().getFriendList();
                    if (newFriendList.size()==0){
                        nullData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.INVISIBLE);
                    }else {
                        nullData.setVisibility(View.INVISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                        initFriendList(newFriendList);
                    }
                }else {
                    closeDialog();
                    Toast.makeText(mActivity,friendBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                Toast.makeText(mActivity,"error",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from getMap's map and adds the numeric id as text through string
                // concatenation, so 42 becomes "42".
                Map<String,String> map=getMap();
                map.put("user_id",""+userBean.getUser_id());
                return map;
            }
        };
        addRequest(request);
    }
    /**
     * A fresh adapter is built on every load. The (Integer) cast in the callback requires the
     * adapter to store the row index as each button's tag.
     */
    private void initFriendList(List<NewFriend> friendList){
        adapter=new NewFriendsAdapter(friendList, mActivity, new NewFriendsAdapter.OnItemButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                // A tag of 2, for example, picks newFriendList.get(2) and sends that entry's
                // friend_id to accept.
                accept(newFriendList.get((Integer) v.getTag()).getFriend_id());
            }
        });
        mListView.setAdapter(adapter);
    }
    /**
     * friendID is final so the anonymous request subclass can capture it in getParams, which sends
     * it along with user_id. The server's message is toasted on both outcomes, but only success
     * triggers a reload.
     */
    private void accept(final int friendID){
        initDialog("正在接受");
        BaseRequest request=new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/accept/friend.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseResultBean resultBean= JSON.parseObject(response,BaseResultBean.class);
                if (resultBean.isSuccess()){
                    closeDialog();
                    // Reloading rather than removing the row locally keeps the list equal to what
                    // the server now reports.
                    getNewFriend();
                    Toast.makeText(mActivity,resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                }else {
                    closeDialog();
                    Toast.makeText(mActivity,resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                Toast.makeText(mActivity,"error",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=getMap();
                map.put("user_id",""+userBean.getUser_id());
                map.put("friend_id",""+friendID);
                return map;
            }
        };
        addRequest(request);
    }
    private void initRefresh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewFriend();
                // The spinner is stopped as soon as the request is issued, not when its response
                // arrives.
                refreshLayout.setRefreshing(false);
                Toast.makeText(mActivity,"刷新成功",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void initScroll(){
        // Re-evaluated on every scroll change: at a scroll offset of 0 the refresh gesture is
        // enabled, while at, say, 120 pixels down it is disabled, so a downward drag scrolls the
        // content instead.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                /*
               只有滚动到顶部时才允许下拉刷新
                 */
                refreshLayout.setEnabled(scrollView.getScrollY() == 0);
            }
        });
    }
    /**
     * Public with a single View parameter, which is the signature an android:onClick layout
     * attribute requires.
     */
    public void CloseNewFriend(View view){
        finish();
    }
}
