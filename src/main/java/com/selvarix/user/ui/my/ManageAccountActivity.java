/*
 * Lists the user's bank cards from the server and lets each one be deleted through the list's
 * item-delete action. When the list comes back empty, the centre add button replaces the list.
 * Both add buttons start AddCardActivity for a result, and a result code of 6 reloads the list.
 * The pay-password button's label and intent depend on whether userBean's pay_pwd_state is "1".
 * Closing the screen, by its close control or the back key, returns result 3 only when the screen
 * was started with intent flags exactly equal to 666.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.CardAdapter;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.Card;
import com.selvarix.user.bean.CardBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.FullyLinearLayoutManager;
import com.selvarix.user.widget.LeftCardRecyclerView;
import com.selvarix.user.widget.MyDivider;
import com.selvarix.user.widget.OnItemActionListener;
import com.selvarix.user.widget.PayPwdEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManageAccountActivity extends BaseActivity implements View.OnClickListener {
    private LeftCardRecyclerView listView;
    private TextView addCardCenter, modifyPayPwd, setPayPwd;
    /**
     * Replaced by the list from each successful response, not filled in place, so other code must
     * read the field again after a reload.
     */
    private List<Card> cardList = new ArrayList<>();
    private CardAdapter adapter;
    private ImageView addRight;
    private PayPwdEditText pwdEditText;
    private String firstPWD, secondPWD;
    private boolean firstOK = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);
        marginTop($(R.id.account_actionBar));
        initView();
        getCardList();//获取银行卡信息
    }

    /**
     * userBean is used here without a null check, so it must already be set by the time onCreate
     * runs.
     */
    private void initView() {
        listView = (LeftCardRecyclerView) $(R.id.card_listView);
        addCardCenter = (TextView) $(R.id.add_card_center);
        addCardCenter.setOnClickListener(this);
        addRight = (ImageView) $(R.id.add_card_right);
        addRight.setOnClickListener(this);
        modifyPayPwd = (TextView) $(R.id.modifyPayPwd);
        // The comparison is on the string "1"; any other value, including "0", gives the "set"
        // label.
        if (userBean.getPay_pwd_state().equals("1")){
            modifyPayPwd.setText("修改支付密码");
        }else {
            modifyPayPwd.setText("设置支付密码");
        }
        modifyPayPwd.setOnClickListener(this);
    }

    /**
     * Posts user_id and, on success, shows the server message and either the list or the
     * empty-state add button. On a network error it only closes the dialog and shows a toast.
     */
    private void getCardList() {
        initDialog("正在查询");

        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/card/list.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CardBean cardBean = JSON.parseObject(s, CardBean.class);
                if (cardBean.isSuccess()) {
                    closeDialog();
                    Toast.makeText(mActivity, cardBean.getMsg(), Toast.LENGTH_SHORT).show();
                    // Empties the list the current adapter holds, then points the field at the
                    // response's list. initCardList gives that new list to a fresh adapter.
                    cardList.clear();
                    cardList = cardBean.getData().getCardItems();
                    // An empty response hides the list with INVISIBLE, so it keeps its space, and
                    // shows the centre add button.
                    if (cardList.size() == 0) {
                        listView.setVisibility(View.INVISIBLE);
                        addCardCenter.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        addCardCenter.setVisibility(View.INVISIBLE);
                        initCardList(cardList);
                    }
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, cardBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("user_id", userBean.getUser_id() + "");
                return params;
            }
        };
        addRequest(request);
    }

    /**
     * what 1 reloads the card list. deleteCard sends it after a successful delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getCardList();
                    break;
            }
        }
    };

    /**
     * what 1 sets the re-entry prompt, and what 2 sets the initial set-password prompt, on
     * setPayPwd.
     */
    Handler pwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setPayPwd.setText("请再次输入密码");
                    break;
                case 2:
                    setPayPwd.setText("请设置支付密码");
                    break;
            }
        }
    };

    /**
     * Runs on every non-empty reload: it resets the layout manager and builds a new adapter each
     * time.
     */
    private void initCardList(final List<Card> cardList) {
        listView.setLayoutManager(new FullyLinearLayoutManager(mActivity));
        // Adds the divider only once, so repeated reloads do not stack dividers.
        if (listView.getItemDecorationCount() == 0) {
            listView.addItemDecoration(new MyDivider(mActivity, 1));
        }
        adapter = new CardAdapter(cardList, mActivity);
        listView.setAdapter(adapter);

        listView.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void OnItemClick(int position) {
            }

            @Override
            public void OnItemDelete(int position) {
                // Reads from the list passed to this call, the one the current adapter shows, so
                // position matches what the user swiped.
                int card_id = cardList.get(position).getCard_id();
                deleteCard(card_id, position);//删除
            }
        });
    }

    /**
     * Posts card_id only. On success it removes the row locally and then reloads the whole list
     * from the server.
     */
    private void deleteCard(final int card_id, final int position) {
        initDialog("正在删除");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/qps/account/delete.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                if (resultBean.isSuccess()) {
                    // The local removal and notify give the row an immediate update; the reload
                    // queued next then replaces the list with the server's copy.
                    cardList.remove(position);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(1);
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("card_id", card_id + "");
                return params;
            }
        };
        addRequest(request);
    }

    /**
     * Only resultCode is checked; the request code 6 used in onClick is not compared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 6) {
            getCardList();//刷新数据
        }
    }

    /**
     * Both add buttons do the same thing: they start AddCardActivity with request code 6.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_card_right:
                Intent addCardIntent = new Intent(mActivity, AddCardActivity.class);
                startActivityForResult(addCardIntent, 6);
                break;
            case R.id.add_card_center:
                Intent intent = new Intent(mActivity, AddCardActivity.class);
                startActivityForResult(intent, 6);
                break;
            case R.id.modifyPayPwd:
                if (userBean.getPay_pwd_state().equals("1")){
                    Intent modifyPwdIntent = new Intent(mActivity,ConfirmActivity.class);
                    startActivity(modifyPwdIntent);
                }else {
                    Intent setPwdIntent = new Intent(mActivity, ConfirmActivity.class);
                    // The set-password path differs from the modify path only in these flags:
                    // 200+66+100 = 366.
                    setPwdIntent.setFlags((200+66+100));
                    startActivity(setPwdIntent);
                }
                break;
        }
    }

    /**
     * Posts user_id and the new pay_pwd. On success it opens CashActivity with request code 233;
     * on failure it shows the server message.
     */
    private void setMyPayPwd(final String payPwd) {
        initDialog("正在设置");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/pay/pwd.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                if (resultBean.isSuccess()) {
                    closeDialog();
                    Intent intent = new Intent(mActivity, CashActivity.class);
                    startActivityForResult(intent,233);
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("user_id", userBean.getUser_id() + "");
                params.put("pay_pwd", payPwd);
                return params;
            }
        };
        addRequest(request);
    }

    public void CloseAccount(View view) {
        Intent intent = getIntent();
        // The flags must equal 666 exactly; an intent with any other flag value, or no flags, just
        // finishes without a result.
        if (intent.getFlags() == 666){
            setResult(3,intent);
            finish();
        }else {
            finish();
        }

    }

    /**
     * Does the same as CloseAccount on the first back press only, since getRepeatCount() is 0
     * then; held-key repeats are passed straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0){
            Intent intent = getIntent();
            if (intent.getFlags() == 666){
                setResult(3,intent);
                finish();
            }else {
                finish();
            }
        }
        // The event is still passed to the superclass after finish has been called.
        return super.onKeyDown(keyCode, event);
    }
}
