/*
 * Provides the cash-out form. It loads the user's bank cards, lets the user pick one, and checks
 * the typed amount against the available balance. Card loading, card picking and amount edits
 * never touch the submit button directly; each posts a message code to `handler`. That handler
 * updates the shared flags `hasCard`, `isCard` and `canCash` and the labels. It then enables
 * `cashButton` only when a card is chosen and a valid amount is entered. On close the remaining
 * balance goes back in the `"balance"` extra with result code 233.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.BottomCardAdapter;
import com.selvarix.user.bean.Card;
import com.selvarix.user.bean.CardBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.PayPwdEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CashActivity extends BaseActivity{

    private Button cashButton;
    private PayPwdEditText pwdEditText;
    private TextView cardNum,cardName,balance;//balance 提现时可以进行转出现金账户的额度
    private EditText etCash;
    /**
     * Balance left after the typed amount, computed in `afterTextChanged` and returned to the
     * caller as the `"balance"` extra.
     */
    private double result;

    private BottomCardAdapter adapter;

    private int card_id=0;

    /**
     * `isCard` means a card is currently selected and `canCash` means the amount field holds a
     * parsable amount. Both must be true for `cashButton` to be enabled.
     */
    private boolean isCard=false;
    private boolean canCash=false;
    private double userBalance=0;

    /**
     * Set by message 5 when the card list is non-empty and cleared by message 6. It decides
     * whether `BindCard` shows the picker or opens account management.
     */
    private boolean hasCard=false;

    private  List<Card> cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        marginTop($(R.id.cash_actionBar));
        initView();
    }

    //关闭提现界面
    public void CloseCash(View view){
        Intent intent = new Intent(mActivity, InviteActivity.class);
        // Returns the balance remaining after the typed amount; it stays 0 if nothing was typed.
        // The intent only carries this extra, since `setResult` does not start `InviteActivity`.
        intent.putExtra("balance",result);
        setResult(233,intent);//233是余额界面的标识
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            Intent intent = new Intent(mActivity, InviteActivity.class);
            intent.putExtra("balance",result);
            setResult(233,intent);//233是余额界面的标识
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initView() {

        cardName = (TextView) $(R.id.item_cash_card_name);
        cardNum = (TextView) $(R.id.item_cash_card_num);

        // Starts the card request before the rest of the form is set up. Its response arrives
        // later on the main thread and reports through `handler`.
        getCardList();

        balance = (TextView) $(R.id.balance);
        userBalance = userBean.getUser_balance();
        balance.setText("可用余额"+userBalance+"元");

        etCash = (EditText) $(R.id.cash);
        etCash.addTextChangedListener(new TextWatcher() {
            // Per-watcher state: whether the text held a dot before the edit, the trimmed text
            // being checked, and the cursor position to restore in `afterTextChanged`.
            private int count_decimal_points_=0;
            private StringBuffer str_buf_;
            private int selection_start_;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().contains(".")){
                    count_decimal_points_=1;
                }else {
                    count_decimal_points_=0;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 限制最多两位小数，且不能以小数点开头
                str_buf_ = new StringBuffer(s.toString().trim());
                // A lone "." typed into an empty field is cleared. The `setText` call re-enters
                // this watcher with empty text, which posts message 3.
                if (before==0 && s.length()==1 && s.charAt(start)=='.'){
                    etCash.setText("");
                }else if (before==0 && count_decimal_points_==1){
                    // Checks a character inserted while a dot already exists. A digit is kept only
                    // if it lies at most two places after the dot. In "12.3", typing at index 4
                    // gives 4 - 2 = 2 and is kept; in "12.34", typing at index 5 gives 3 and is
                    // removed. A second dot is always removed. Digits inserted before the dot give
                    // a negative difference and are kept.
                    if (s.charAt(start)!='.' && start - str_buf_.indexOf(".") <= 2){
                        selection_start_=str_buf_.length();
                    }else {
                        // Removing the character and calling `setText` runs this watcher again.
                        // That nested pass sets `selection_start_` to the shortened length, so the
                        // outer `afterTextChanged` places the cursor at the end.
                        str_buf_.deleteCharAt(start);
                        etCash.setText(str_buf_);
                    }
                }else {
                    selection_start_=str_buf_.length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                etCash.setSelection(selection_start_);
                if (!TextUtils.isEmpty(s.toString().trim())){
                    try {
                        // Rounds the amount to two decimals by formatting and re-parsing, then
                        // subtracts it from the balance. With a balance of 100 and "30.5" typed,
                        // `result` becomes 69.5 and message 1 shows it.
                        double aDouble = Double.parseDouble(s.toString());
                        DecimalFormat df2 = new DecimalFormat("######0.00");
                        String t = df2.format(aDouble);
                        double d = Double.parseDouble(t);
                        result = userBalance - d;
                        // An amount above the balance is replaced by the full balance as text, for
                        // example "100.0". That `setText` re-enters the watcher and queues its own
                        // message before the 2 posted here, so the label finally shows 0.
                        if (result<0){
                            etCash.setText(""+userBalance);
                            handler.sendEmptyMessage(2);
                        }else {
                            handler.sendEmptyMessage(1);
                        }
                        Log.d("还有",result+"");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Empty input posts 3, which disables cashing and restores the full balance
                    // label.
                    handler.sendEmptyMessage(3);
                }
            }
        });

        cashButton = (Button) $(R.id.getCash);
        // Stays disabled until `handler` sees both a selected card and an entered amount.
        cashButton.setEnabled(false);//初始化后先设置不可点击

    }
    Handler handler = new Handler(){//当前界面的Handler
        @Override
        public void handleMessage(Message msg) {

            // Only message 5 carries an object, the card list; for every other code `obj` is null,
            // and casting null is harmless.
            List<Card> defCardList = (List<Card>) msg.obj;

            super.handleMessage(msg);
            switch (msg.what){
                // Messages 1 to 3 come from the amount watcher. Message 1 copies `hasCard` into
                // `isCard`, so a valid amount enables the button only if a card exists.
                case 1:
                    isCard=hasCard;
                    canCash=true;
                    balance.setText("可用余额"+result+"元");
                    break;
                case 2:
                    canCash=true;
                    balance.setText("可用余额"+0+"元");
                    break;
                case 3:
                    canCash=false;
                    balance.setText("可用余额"+userBalance+"元");
                    break;
                case 4:
                    isCard=false;
                    break;
                case 5:
                    //绑定了卡
                    hasCard=true;
                    // Prefers the card stored through `MySharedPrefUtil`; otherwise it falls back
                    // to the first card in the list sent by `getCardList`.
                    Card card = MySharedPrefUtil.getCard(mActivity);
                    if (card!=null){
                        card_id=card.getCard_id();
                        String card_name = card.getCard_name();
                        String card_num = card.getCard_num();

                        // Card names are split on "·" into a holder part and a bank part, and the
                        // bank part is cut at the first "-". For "A·B-C" the name label shows "A"
                        // and the bank text is "B". The number label adds the last four digits of
                        // the card number, for example "1234".
                        String[] split = card_name.split("·");
                        String str_name = split[0];
                        String str_bank = split[1];
                        String[] split_split = str_bank.split("-");
                        String bank_name = split_split[0];
                        cardName.setText(str_name);
                        String sub_card_num = card_num.substring(card_num.length()-4,card_num.length());
                        cardNum.setText("尾号"+sub_card_num+bank_name);
                        isCard=true;
                    }else {

                        Card defCard = defCardList.get(0);
                        card_id=defCard.getCard_id();

                        String card_name = defCard.getCard_name();
                        String card_num = defCard.getCard_num();

                        String[] split = card_name.split("·");
                        String str_name = split[0];
                        String str_bank = split[1];
                        String[] split_split = str_bank.split("-");
                        String bank_name = split_split[0];
                        cardName.setText(str_name);
                        String sub_card_num = card_num.substring(card_num.length()-4,card_num.length());
                        cardNum.setText("尾号"+sub_card_num+bank_name);
                        isCard=true;
                    }
                    break;
                case 6:
                    //没绑定卡
                    hasCard=false;
                    isCard=false;
                    cardName.setHint("未绑定");
                    cardNum.setHint("点击绑定");
                    break;
                // Sent after a card is picked from the bottom list. It marks a card as selected
                // and restores the full balance label.
                case 7:
                    isCard=true;
                    balance.setText("可用余额"+userBalance+"元");
                    break;
            }

            // Runs after every message code, so the button state always reflects the latest flags.
            if (isCard && canCash){
                cashButton.setEnabled(true);
            }else {
                cashButton.setEnabled(false);
            }
        }
    };

    //绑定或更换银行卡
    public void BindCard(View view){
        // With cards loaded, it shows a bottom list backed by the adapter built in `getCardList`
        // and applies the picked card the same way as message 5. Without cards, it opens account
        // management for result with request code 3.
        if (hasCard){
            //没绑定银行卡就不显示底部弹窗

            View bottomView = LayoutInflater.from(mActivity).inflate(R.layout.bottom_card_list, null);
            initBottomDialog(bottomView);
            ListView listView = (ListView) bottomView.findViewById(R.id.cash_card_listView);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Card card = cards.get(position);

                    String card_name = card.getCard_name();
                    String card_num = card.getCard_num();

                    String[] split = card_name.split("·");
                    String str_name = split[0];
                    String str_bank = split[1];
                    String[] split_split = str_bank.split("-");
                    String bank_name = split_split[0];

                    cardName.setText(str_name);
                    String sub_card_num = card_num.substring(card_num.length()-4,card_num.length());
                    cardNum.setText("尾号"+sub_card_num+bank_name);

                    card_id=card.getCard_id();
                    handler.sendEmptyMessage(7);
                    closeBottomDialog();
                }
            });
        }else {
            Intent intent = new Intent(mActivity,ManageAccountActivity.class);
            intent.setFlags(666);
            startActivityForResult(intent,3);//如果未绑定添加银行卡就就行跳转
        }
    }

    //查询银行卡列表
    private void getCardList() {

        initDialog("正在查询");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/card/list.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        CardBean cardBean = JSON.parseObject(s, CardBean.class);

                        if (cardBean.isSuccess()){

                            // A non-empty list posts message 5 before `cards` and `adapter` are
                            // assigned. The handler reads the list from the message, and both
                            // fields are set before `BindCard` can show the picker.
                            if (cardBean.getData().getCardItems().size()!=0){

                                closeDialog();
                                Message message = new Message();
                                message.what=5;
                                message.obj=cardBean.getData().getCardItems();
                                handler.sendMessage(message);

                                cards = new ArrayList<Card>();
                                cards.clear();
                                cards = cardBean.getData().getCardItems();
                                adapter = new BottomCardAdapter(cards,mActivity);

                            }else {
                                closeDialog();
                                handler.sendEmptyMessage(6);
                            }

                        }else {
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
                Map<String,String> map = getMap();
                map.put("user_id",""+userBean.getUser_id());
                return map;
            }
        };
        addRequest(request);

    }

}
