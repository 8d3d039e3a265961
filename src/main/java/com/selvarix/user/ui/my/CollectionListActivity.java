/*
 * Shows the signed-in user's saved collection list, with pull-to-refresh, paged load-more,
 * tap-to-open and long-press-to-delete. getCollection fetches the first page and replaces
 * collectionList, while loadMore appends further pages using the page offset. initList binds that
 * shared list to a fresh adapter and wires the item handlers. A confirmed delete posts to the
 * server, removes the row locally, and then sends message 1 to handler, which runs getCollection
 * again to reload from the first page.
 */
package com.selvarix.user.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.CollectionAdapter;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.Collection;
import com.selvarix.user.bean.CollectionBean;
import com.selvarix.user.ui.home.HomeDetailActivity;
import com.selvarix.user.utils.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionListActivity extends BaseActivity {


    private ListView collectionListView;

    /**
     * Backing list shared by reference with the adapter and the click handlers. Refresh clears it,
     * load-more appends to it and delete removes from it, so adapter positions index directly into
     * it.
     */
    private List<Collection> collectionList = new ArrayList<>();

    private CollectionAdapter adapter;

    private ImageView nullData;

    private TwinklingRefreshLayout refreshLayout;

    /**
     * Offset sent by loadMore. Every refresh response sets it back to 10, and each non-empty
     * load-more page adds 10, so the load-mores after a refresh ask for 10, then 20, then 30.
     */
    private  int page = 10;

    /**
     * Message 1 is the only handled case; it reloads the list on the main thread, and
     * deleteCollection sends it after a successful delete.
     */
    Handler handler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    getCollection();

                    break;

                default:

                    break;

            }

        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        marginTop($(R.id.collection_actionBar));
        initView();
        // Initial load; later reloads come from the pull-down listener or the delete handler.
        getCollection();
    }

    private void initView(){
        collectionListView = $(R.id.collection_list);
        nullData = $(R.id.nullData);

        refreshLayout = $(R.id.refresh_collection);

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

        // Pull-down reloads from the first page; pull-up asks for the next offset through
        // loadMore.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getCollection();
            }
        });
    }


    //关闭
    public void CloseCollection(View view){
        finish();
    }

    /**
     * Fetches the first page, always sending page 0 and type 1, and replaces the whole list with
     * the result.
     */
    private void getCollection(){
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(com.android.volley.Request.Method.POST, "https://203.0.113.1/yxServer/user/collect/list.action", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The spinner is stopped and page is reset before parsing, so both happen even
                // when the server reports failure; loading then resumes at offset 10.
                refreshLayout.finishRefreshing();
                page = 10;
                closeDialog();
                CollectionBean collectionBean = JSON.parseObject(s, CollectionBean.class);
                if(collectionBean.isSuccess()){
                    // Clearing before the size check means an empty result also drops the old
                    // rows.
                    collectionList.clear();
                    List<Collection> collections = collectionBean.getData().getCollList();
                    // Empty result: the existing adapter is told the list changed so stale rows
                    // disappear, load-more is turned off and the placeholder image replaces the
                    // list.
                    if(collections.size() == 0){
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.setEnableLoadmore(false);
                        nullData.setVisibility(View.VISIBLE);
                        collectionListView.setVisibility(View.INVISIBLE);
                    }else {
                        refreshLayout.setEnableLoadmore(true);
                        collectionListView.setVisibility(View.VISIBLE);
                        nullData.setVisibility(View.INVISIBLE);
                        for(Collection collection:collections){
                            collectionList.add(collection);
                        }
                        // A new adapter and new listeners are created on every successful
                        // non-empty refresh.
                        initList();
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                refreshLayout.finishRefreshing();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", "" + userBean.getUser_id());
                map.put("type", "1");
                map.put("page", "0");
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * Attaches a new adapter over collectionList. A tap opens HomeDetailActivity with the row's
     * qps_id, and a long press asks for confirmation before deleting.
     */
    private void initList(){

        adapter = new CollectionAdapter(collectionList,mActivity);
        collectionListView.setAdapter(adapter);
        collectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                int coll_id  = collectionList.get(position).getQps_id();
                Intent intent = new Intent(mActivity,HomeDetailActivity.class);
                intent.putExtra("qps_id",coll_id);
                startActivity(intent);
            }
        });
        collectionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("是否删除?");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is fixed when the long press happens; the id is read from
                        // the list only when the user confirms.
                        int coll_id = collectionList.get(position).getQps_id();
                        deleteCollection(coll_id,position);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //取消提示
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the tap handler does not also open
                // the detail screen.
                return true;
            }
        });

    }

    /**
     * Requests the next page at the current offset. A non-empty result is appended and the offset
     * moves forward by 10, while an empty result only shows a toast and leaves the offset
     * unchanged.
     */
    private void loadMore(){
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(com.android.volley.Request.Method.POST, "https://203.0.113.1/yxServer/user/collect/list.action", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                refreshLayout.finishLoadmore();
                closeDialog();
                CollectionBean collectionBean = JSON.parseObject(s, CollectionBean.class);
                if(collectionBean.isSuccess()){
                    List<Collection> collections = collectionBean.getData().getCollList();
                    if(collections.size() == 0){
                        Toast.makeText(mActivity,"没有更多啦",Toast.LENGTH_SHORT).show();
                    }else {
                        // Example: after a refresh page is 10; this request sent 10, a non-empty
                        // reply makes it 20, and the next pull-up sends 20.
                        page+=10;
                        collectionListView.setVisibility(View.VISIBLE);
                        nullData.setVisibility(View.INVISIBLE);
                        for(Collection collection:collections){
                            collectionList.add(collection);
                        }
                        // The adapter is still null if no refresh has ever returned rows, so this
                        // builds it here instead of notifying.
                        if(adapter == null){
                            initList();
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(mActivity,collectionBean.getMsg(),Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                refreshLayout.finishLoadmore();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", "" + userBean.getUser_id());
                map.put("type", "1");
                // The offset is read when Volley asks for the body, so it is the value current at
                // send time.
                map.put("page", "" + page);
                return map;
            }
        };
        addRequest(request);
    }

    private void call(String phone){


        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

    }


    /**
     * Deletes the row at position on the server, using the row's qps_id as collection_id. On
     * success it updates the list locally and then reloads it.
     */
    private void deleteCollection(int deleteId, final int position){
        initDialog("正在删除");
        BaseRequest request = new BaseRequest(com.android.volley.Request.Method.POST, "https://203.0.113.1/yxServer/user/delete/collect.action", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseResultBean resultBean = JSON.parseObject(s,BaseResultBean.class);
                if(resultBean.isSuccess()){
                    // The local removal updates the screen right away. The handler message then
                    // reloads from page 0, which also resets the offset to 10.
                    collectionList.remove(position);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(1);

                    closeDialog();
                    Toast.makeText(mActivity,resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                }else {
                    // On server-side failure the list is left untouched and only the server
                    // message is shown.
                    closeDialog();
                    Toast.makeText(mActivity,resultBean.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("collection_id",deleteId +"");
                map.put("user_id",userBean.getUser_id() +"");
                return map;
            }
        };
        addRequest(request);
    }
}
