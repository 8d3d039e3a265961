/*
 * Shows the user's friends in a pull-to-refresh list with a search box that filters by nickname or
 * by its spelling. onCreateView wires the views and the refresh callbacks, builds an empty
 * adapter, then starts the first fetch. A pull down calls getFriendList, which requests page "0"
 * and replaces the list through updateUI; a pull up calls loadMore, which requests the current
 * page value and appends to the list. mFriendList is shared by the adapters, the click listeners
 * and filterData, while mFilteredFriendList holds the last search result that clicks use once the
 * search text has changed.
 */
package com.selvarix.user.ui.friends;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.selvarix.user.adapter.FriendsAdapter;
import com.selvarix.user.bean.Friend;
import com.selvarix.user.bean.FriendBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.NoScrollListView;
import com.selvarix.user.widget.pinyin.CharacterParser;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends BaseFragment {

    /**
     * Replaced in initData; after that getFriendList and loadMore change it in place with clear
     * and add, and every adapter is built from it.
     */
    private List<Friend> mFriendList = new ArrayList<>();
    /**
     * Last result of filterData. After any text change the click listener reads from this list, so
     * click positions match the filtered rows.
     */
    private List<Friend> mFilteredFriendList;
    private FriendsAdapter friendsAdapter;
    private NoScrollListView mListView;
    private CharacterParser mCharacterParser;
    private EditText mSearchEditText;
    private TwinklingRefreshLayout refreshLayout;
    private View view;
    private ImageView nullData;
    private ScrollView scrollView;
    private ImageView error;
    /**
     * Sent as the page parameter by loadMore only. A refresh always sends "0" and then resets this
     * to 10; each non-empty load more adds 10, so successive load mores send 10, 20, 30.
     */
    private int page = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fragment", "onCreateView");
        // With a null parent, the root's layout_* attributes are not applied from a container.
        view = inflater.inflate(R.layout.fragment_friends, null);
        // Order matters: initData sets the adapter on mListView, which initView looks up, and
        // getFriendList's callbacks use the views found there.
        initView();
        marginTop(view.findViewById(R.id.friend_actionBar));
        initData();
        getFriendList();
        return view;
    }

    private void initView() {
        nullData = (ImageView) view.findViewById(R.id.nullData);
        error = (ImageView) view.findViewById(R.id.error);
        scrollView = (ScrollView) view.findViewById(R.id.friend_scroll);
        mSearchEditText = (EditText) view.findViewById(R.id.search);
        mSearchEditText.clearFocus();
        mListView = (NoScrollListView) view.findViewById(R.id.listview);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.friend_refresh);
        SinaRefreshView headerView = new SinaRefreshView(mActivity);
        // ARGB value: fully opaque gray text for the pull-down header.
        headerView.setTextColor(0xff666666);
        headerView.setArrowResource(R.drawable.ic_arrow_gray);
        headerView.setPullDownStr("下拉可以刷新");

        //设置正在刷新时的文字
        headerView.setRefreshingStr("正在刷新数据中");

        //设置释放刷新时的文字
        headerView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(mActivity);
        refreshLayout.setBottomView(loadingView);
        // Both callbacks must end the animation. Each success and error listener below calls
        // finishLoadmore or finishRefreshing for this reason.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getFriendList();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("fragment", "onResume");
        // Clears focus again each time the fragment resumes, not just once at creation.
        mSearchEditText.clearFocus();
    }

    private void initData() {
        mFriendList = new ArrayList<>();
        // An adapter over the empty list, so the list view has one before the first response
        // arrives.
        friendsAdapter = new FriendsAdapter( mFriendList,mActivity);
        mListView.setAdapter(friendsAdapter);
        mFilteredFriendList = new ArrayList<>();
        mCharacterParser = CharacterParser.getInstance();

    }

    /**
     * 获得好友的列表
     */
    public  void getFriendList(){
        // The dialog opened here is closed in both the success and the error listener.
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/friend/list.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A success undoes the error state that onErrorResponse set: the scroll view
                // returns and the error image is hidden.
                scrollView.setVisibility(View.VISIBLE);
                error.setVisibility(View.INVISIBLE);
                refreshLayout.finishRefreshing();
                // The next loadMore after a refresh sends 10.
                page = 10;
                closeDialog();
                Log.i("friend",s);
                FriendBean friendBean = JSON.parseObject(s,FriendBean.class);
                // When isSuccess is false, only the refresh, dialog and visibility changes above
                // take effect.
                if (friendBean.isSuccess()){
                    List<Friend> friendList = friendBean.getData().getFriendList();
                    if (friendList.size()==0){
                        mListView.setVisibility(View.INVISIBLE);
                        nullData.setVisibility(View.VISIBLE);
                    }else {
                        nullData.setVisibility(View.INVISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                        // Clear and copy keep the same list object rather than assigning the
                        // response list.
                        mFriendList.clear();
                        for (Friend friend : friendList) {
                            mFriendList.add(friend);
                        }
                        // Rebuilds the adapter and reinstalls the click, long-click and search
                        // listeners.
                        updateUI();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.finishRefreshing();
                // On a network or server failure the whole list area is hidden and the error image
                // is shown.
                scrollView.setVisibility(View.INVISIBLE);
                error.setVisibility(View.VISIBLE);
                closeDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("user_id", "" + userBean.getUser_id());
                // A refresh always asks for page "0", whatever the current page value is.
                params.put("page","0");
                return params;
            }
        };
        addRequest(request);
    }

    public  void loadMore(){
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/friend/list.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Ends the load-more animation whether or not items came back.
                refreshLayout.finishLoadmore();
                closeDialog();
                Log.d("friend",s);
                FriendBean friendBean = JSON.parseObject(s,FriendBean.class);
                if (friendBean.isSuccess()){
                    List<Friend> friendList = friendBean.getData().getFriendList();
                    // With an empty result, page is not advanced, so the next pull up sends the
                    // same value again.
                    if (friendList.size()==0){
                        Toast.makeText(mActivity, "没有更多啦", Toast.LENGTH_SHORT).show();
                    }else {
                        page = page + 10;
                        nullData.setVisibility(View.INVISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                        for (Friend friend : friendList) {
                            mFriendList.add(friend);
                        }
                        // Appends in place and notifies the current adapter, so updateUI is not
                        // called and the listeners are kept.
                        friendsAdapter.notifyDataSetChanged();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.finishLoadmore();
                closeDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("user_id", "" + userBean.getUser_id());
                // For example, the first load more after a refresh sends "10".
                params.put("page",""+page);
                return params;
            }
        };
        addRequest(request);
    }

    private void updateUI(){
        // Every call builds a new adapter over mFriendList and replaces the previous one.
        friendsAdapter = new FriendsAdapter(mFriendList,mActivity);
        mListView.setAdapter(friendsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mFriendList. This holds only until the search text changes,
                // when the listener below is replaced.
                int fId = mFriendList.get(i).getFriend_id();
                RongIM.getInstance().startPrivateChat(mActivity,""+fId,mFriendList.get(i).getFriend_nickname());
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true marks the long click as consumed, so nothing further happens for
                // it.
                return true;
            }
        });

        //模糊搜索

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //搜索过滤
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < mFilteredFriendList.size(); i++) {

                }
                // When the text is cleared, filterData sets mFilteredFriendList to mFriendList
                // itself, so positions still line up with the full list.
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        int fId = mFilteredFriendList.get(i).getFriend_id();
                        RongIM.getInstance().startPrivateChat(mActivity, "" + fId, mFilteredFriendList.get(i).getFriend_nickname());
                    }
                });
            }
        });
    }
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 输入框中的值
     */
    private void filterData(String filterStr) {
        // Matches when the nickname contains the filter or its spelling from mCharacterParser
        // starts with it; both tests are case sensitive. For example, filter "nn" keeps "Anna"
        // through contains.
        List<Friend> filterDateList = new ArrayList();
        /**
         * 目前是只要包含这个字符串就会被刷选出来
         * 如果需要实现相似度比较高的就能搜索出来，这里需要重新设计一个算法
         * 来刷选出来
         */
            //如果为空，就显示所有的好友
            try {
                if (TextUtils.isEmpty(filterStr)) {
                    // An empty filter returns the full list object itself, not a copy.
                    filterDateList =  mFriendList;
                } else {
                    filterDateList.clear();
                    for (Friend friendModel : mFriendList) {
                        // A null nickname is treated as "".
                        String name = friendModel.getFriend_nickname() == null ? "" : friendModel.getFriend_nickname();
                        if (!TextUtils.isEmpty(name)) {
                            if (name.contains(filterStr) || mCharacterParser.getSpelling(name).startsWith(filterStr)) {
                                filterDateList.add(friendModel);
                            }
                        } else {
                            if (name.contains(filterStr)
                                    || mCharacterParser.getSpelling(name).startsWith(
                                    filterStr)) {

                                filterDateList.add(friendModel);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Stored before the adapter update so the click listener set in afterTextChanged reads
        // this result.
        mFilteredFriendList = filterDateList;
        friendsAdapter.updateListView(filterDateList);
    }
}
