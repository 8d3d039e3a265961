/*
 * Binds orders to ListView rows with a shortened order number, creation time, fee and payment
 * type, with no state text or action buttons. On every bind it reads the static
 * OrderActivity.SELECT_FLAG to show or hide the delete checkbox. Rows are reused through a
 * ViewHolder kept in the view tag.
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

public class OrderOkAdapter extends BaseAdapter {

    /**
     * Kept by reference; every adapter method indexes into it by position.
     */
    private List<MyOrder> MyOrderList;

    private Context context;

    public OrderOkAdapter(List<MyOrder> MyOrderList, Context context) {
        this.MyOrderList = MyOrderList;
        this.context = context;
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

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            viewHolder = new ViewHolder();
            viewHolder.check_delete = (CheckBox) convertView.findViewById(R.id.check_delete);
            viewHolder.num = (TextView) convertView.findViewById(R.id.item_order_num);
            viewHolder.type = (TextView) convertView.findViewById(R.id.order_type);
            viewHolder.fee = (TextView) convertView.findViewById(R.id.total_fee);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_order_orderTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 0 removes the checkbox from the layout and 1 shows it; a change to the flag only appears
        // once the list rebinds its rows.
        switch (OrderActivity.SELECT_FLAG) {
            case 0:
                viewHolder.check_delete.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.check_delete.setVisibility(View.VISIBLE);
                break;
        }
        // Keeps the last 8 characters, so "XY0000123456" shows "00123456"; numbers shorter than 8
        // characters make substring throw.
        String shortNum = num.substring(num.length() - 8, num.length());
        viewHolder.num.setText("订单号:" + shortNum);
        viewHolder.time.setText(time);
        // The double is appended as Java text, so 8 shows as "8.0元".
        viewHolder.fee.setText(fee + "元");
        // Only the exact string "1" gives scan-code payment; every other value, including an
        // unknown code, gives the other label, and a null type throws.
        if (type.equals("1")) {
            viewHolder.type.setText("扫码支付");
        } else {
            viewHolder.type.setText("买单支付");
        }
        return convertView;
    }

    class ViewHolder {
        private CheckBox check_delete;
        private TextView num;
        private TextView type;
        private TextView fee;
        private TextView time;
    }
}
