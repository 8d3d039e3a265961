/*
 * Shows the user's system messages in a paged list with pull-to-refresh and pull-up loading.
 * initView binds the views, configures the TwinklingRefreshLayout header and footer, and triggers
 * the first getSystemMsg. After that, refresh calls getSystemMsg and load-more calls loadMore.
 * Both loaders post user_id and a page value to the same endpoint: getSystemMsg always sends "0"
 * and replaces the contents of systemMessageList, while loadMore sends the page field and appends
 * to it. The two loaders share page, systemMessageList and the adapter that initSystemMsg builds
 * over that list.
 */
package com.selvarix.user.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.selvarix.user.adapter.SystemMsgAdapter;
import com.selvarix.user.bean.SystemMessage;
import com.selvarix.user.bean.SystemMsgBean;
import com.selvarix.user.utils.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
系统消息列表
 */
public class SystemMsgListActivity extends BaseActivity {
    private ListView listView;
    private ImageView nullData;
    private TwinklingRefreshLayout refreshLayout;

    private List<SystemMessage> systemMessageList=new ArrayList<>();

    private SystemMsgAdapter adapter;
    /**
     * Value sent as page by loadMore. It starts at 10 because the first page is fetched with "0".
     * It is reset to 10 whenever a refresh response arrives and grows by 10 after each non-empty
     * load, for example 10, then 20.
     */
    private int page=10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_list);
       initView();
    }
    private void initView(){
        listView=(ListView) $(R.id.system_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes systemMessageList directly, which matches the rows because
                // the adapter is built over this same list. A msg_url equal to "0" makes the tap
                // do nothing, and any other value is passed to WebNewsActivity under the key
                // msg_url.
                String url=systemMessageList.get(i).getMsg_url();
                if (!url.equals("0")){
                    Intent intent=new Intent(mActivity,WebNewsActivity.class);
                    intent.putExtra("msg_url",url);
                    startActivity(intent);
                }
            }
        });
        nullData=(ImageView) $(R.id.nullData);
        refreshLayout=(TwinklingRefreshLayout) $(R.id.refresh_system);
        // Sets the pull-down header's text colour, its arrow image and the three captions it shows
        // while pulling, while refreshing and on release.
        SinaRefreshView refreshView=new SinaRefreshView(mActivity);
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(refreshView);
        LoadingView loadingView=new LoadingView(mActivity);
        refreshLayout.setBottomView(loadingView);
        // RefreshListenerAdapter lets only these two callbacks be overridden. Each one hands off
        // to a loader whose success and error paths call finishRefreshing or finishLoadmore to end
        // the gesture animation.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getSystemMsg();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadMore();
            }
        });
        getSystemMsg();
    }
    /**
     * Requests the first page and rebuilds the list from it. closeDialog, the page reset and
     * finishRefreshing run before parsing, so they happen for every parsed response. An empty
     * reply disables load-more and shows nullData. A non-empty reply re-enables load-more and
     * builds a new adapter through initSystemMsg.
     */
    private void getSystemMsg(){
        initDialog("");
        BaseRequest request=new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/msg.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closeDialog();
                page=10;
                refreshLayout.finishRefreshing();
                SystemMsgBean systemMsgBean= JSON.parseObject(response,SystemMsgBean.class);
                if (systemMsgBean.isSuccess()){
                    // Cleared only on success, so a failed result leaves the earlier messages in
                    // the list.
                    systemMessageList.clear();
                   List<SystemMessage> messageList= systemMsgBean.getData().getMsgList();
                   if (messageList.size()==0){
                       refreshLayout.setEnableLoadmore(false);
                       nullData.setVisibility(View.VISIBLE);
                       listView.setVisibility(View.INVISIBLE);
                   }else {
                       refreshLayout.setEnableLoadmore(true);
                       nullData.setVisibility(View.INVISIBLE);
                       listView.setVisibility(View.VISIBLE);
                       // Copying into the existing list, rather than replacing the field, keeps
                       // the click handler and the adapter reading the same object.
                       for (SystemMessage systemMessage:messageList){
                           systemMessageList.add(systemMessage);
                       }
                       initSystemMsg();
                   }
                }else {
                    Toast.makeText(mActivity,systemMsgBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                refreshLayout.finishRefreshing();
                Toast.makeText(mActivity,"网络连接错误",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=getMap();
                map.put("user_id",""+userBean.getUser_id());
                map.put("page","0");
                return map;
            }
        };
        addRequest(request);
    }
    /**
     * Sends the current page value and appends the reply to systemMessageList. page advances only
     * after a non-empty success, so a failed or empty load sends the same value on the next
     * attempt. An empty reply only shows a toast and leaves load-more enabled.
     */
    private void loadMore(){
        initDialog("");
        BaseRequest request=new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/msg.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closeDialog();
                refreshLayout.finishLoadmore();
                SystemMsgBean systemMsgBean=JSON.parseObject(response,SystemMsgBean.class);
                if (systemMsgBean.isSuccess()){
                    List<SystemMessage> msgs=systemMsgBean.getData().getMsgList();
                    if (msgs.size()==0){
                        Toast.makeText(mActivity,"没有更多啦",Toast.LENGTH_SHORT).show();
                    }else {
                        page=page+10;
                        nullData.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        for (SystemMessage systemMessage:msgs){
                            systemMessageList.add(systemMessage);
                        }
                  // adapter stays null until initSystemMsg first runs. Once it exists it already
                  // wraps systemMessageList, so only a change notification is needed.
                  if (adapter == null) {
                      initSystemMsg();
                  } else {
                      adapter.notifyDataSetChanged();
                  }

                    }
                }else {
                    Toast.makeText(mActivity,systemMsgBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                refreshLayout.finishLoadmore();
                Toast.makeText(mActivity,"网络连接错误",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=getMap();
                map.put("user_id",""+userBean.getUser_id());
                map.put("page",page+"");
                return map;
            }
        };
        addRequest(request);
    }
    /**
     * Binds a new adapter over the shared list, then sizes the ListView to fit every row. The
     * height helper reads the adapter back from the view, so it must run after setAdapter.
     */
    private void initSystemMsg(){
        adapter=new SystemMsgAdapter(systemMessageList,mActivity);
        listView.setAdapter(adapter);
        setListViewHeightBasedOnChildren(listView);
    }
    public void CloseSystemMsg(View view){
        finish();
    }
    /**
     * Sums each row's height, measured with measure(0, 0) so that both axes get an unspecified
     * spec, and adds one divider between each pair of rows. For example, three rows of 100 px with
     * a 2 px divider give 300 + 2 * 2 = 304. With no adapter it returns without changing the
     * layout.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Both callers in this class reach this only after adding at least one row, so the count -
        // 1 divider term is never negative here.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
