/*
 * Binds orders to ListView rows with a shortened order number, time, fee, payment type, state
 * text, a pay-again action and a cancel action. One adapter instance listens for both actions in
 * every row. onClick tells them apart by view id and forwards to the pay or cancel listener, and
 * the clicked view's tag carries the row position. Whether the delete checkbox shows is read on
 * each bind from the static OrderActivity.SELECT_FLAG, so the activity changes that flag and
 * refreshes the adapter to enter or leave selection mode.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvarix.user.R;
import com.selvarix.user.bean.MyOrder;
import com.selvarix.user.ui.my.OrderActivity;

import java.util.List;

public class OrderNoAdapter extends BaseAdapter implements View.OnClickListener {

    private List<MyOrder> MyOrderList;

    private Context context;

    /**
     * Receives clicks on the order_zhifu view; if null, such a click throws.
     */
    private OnItemOKClickListener okClickListener;

    public interface OnItemOKClickListener {
        void onOKClick(View view);
    }

    /**
     * Receives clicks on the order_cancel view; if null, such a click throws.
     */
    private OnItemCancelClickListener cancelClickListener;

    public interface OnItemCancelClickListener {
        void onCancelClick(View view);
    }

    public OrderNoAdapter(List<MyOrder> myOrderList, Context context, OnItemOKClickListener okClickListener, OnItemCancelClickListener cancelClickListener) {
        MyOrderList = myOrderList;
        this.context = context;
        this.okClickListener = okClickListener;
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void onClick(View v) {
        // Only these two ids are routed; a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.order_zhifu:
                okClickListener.onOKClick(v);
                break;
            case R.id.order_cancel:
                cancelClickListener.onCancelClick(v);
                break;
        }
    }

    @Override
    public int getCount() {
        return MyOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return MyOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyOrder myOrder = MyOrderList.get(position);
        String num = myOrder.getOrder_no();
        String time = myOrder.getCreate_time();
        double fee = myOrder.getTotal_fee();
        String type = myOrder.getType();
        int state = myOrder.getOrder_state();

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_no, null);
            viewHolder = new ViewHolder();
            viewHolder.check_delete = (CheckBox) convertView.findViewById(R.id.check_delete);
            viewHolder.num = (TextView) convertView.findViewById(R.id.item_order_num);
            viewHolder.type = (TextView) convertView.findViewById(R.id.order_type);
            viewHolder.fee = (TextView) convertView.findViewById(R.id.total_fee);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_order_orderTime);
            viewHolder.zaizhifu = (TextView) convertView.findViewById(R.id.order_zhifu);
            viewHolder.cancel = (TextView) convertView.findViewById(R.id.order_cancel);
            viewHolder.state = (TextView) convertView.findViewById(R.id.zhifu_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 0 hides the checkbox and removes its space, 1 shows it; any other value leaves its
        // visibility unchanged.
        switch (OrderActivity.SELECT_FLAG) {
            case 0:
                viewHolder.check_delete.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.check_delete.setVisibility(View.VISIBLE);
                break;
        }

        // State 0 is awaiting payment ("待支付") and shows both actions; -2 is payment failed
        // ("支付失败") and hides them with INVISIBLE, keeping their space. Any other state changes
        // neither the text nor the actions.
        switch (state) {
            case 0:
                viewHolder.state.setText("待支付");
                viewHolder.zaizhifu.setVisibility(View.VISIBLE);
                viewHolder.cancel.setVisibility(View.VISIBLE);
                break;
            case -2:
                viewHolder.state.setText("支付失败");
                viewHolder.zaizhifu.setVisibility(View.INVISIBLE);
                viewHolder.cancel.setVisibility(View.INVISIBLE);
                break;
        }

        // Set on every bind because a recycled row's tags may still hold an earlier position.
        viewHolder.zaizhifu.setOnClickListener(this);
        viewHolder.zaizhifu.setTag(position);
        viewHolder.cancel.setOnClickListener(this);
        viewHolder.cancel.setTag(position);

        // Only the last 8 characters are shown, so "AB1234567890" becomes "34567890"; a number
        // shorter than 8 characters makes substring throw, and a null number throws too.
        String shortNum = num.substring(num.length() - 8, num.length());
        viewHolder.num.setText("订单号:" + shortNum);
        viewHolder.time.setText(time);
        // Java's double-to-text always writes at least one decimal, so 10 shows as "10.0元" and
        // 12.5 as "12.5元".
        viewHolder.fee.setText(fee + "元");
        // Type "1" shows scan-code payment ("扫码支付"); any other value shows "买单支付". A null type
        // throws.
        if (type.equals("1")) {
            viewHolder.type.setText("扫码支付");
        } else {
            viewHolder.type.setText("买单支付");
        }
        return convertView;
    }

    class ViewHolder {
        private CheckBox check_delete;
        private TextView state;
        private TextView num;
        private TextView type;
        private TextView fee;
        private TextView time;
        private TextView zaizhifu;
        private TextView cancel;
    }
}
