/*
 * Feeds a ListView of balance changes, turning each Balance in the supplied list into one
 * item_balance row with an image, change type, time, and a signed, coloured amount. getView reads
 * the row's fields first. It then either inflates a new row and caches its five child views in a
 * ViewHolder stored as the view's tag, or reuses a recycled row through that tag. The list is kept
 * by reference, so the count and the rows follow whatever the caller puts in it.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvarix.user.R;
import com.selvarix.user.bean.Balance;
import com.selvarix.user.widget.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;

public class BalanceAdapter extends BaseAdapter {

    private Context context;
    private List<Balance> balanceList;

    public BalanceAdapter(List<Balance> balanceList, Context context) {
        this.balanceList = balanceList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return balanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return balanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Balance balance = balanceList.get(position);
        String type = balance.getWal_change_type();//余额变动
        String time = balance.getWal_change_time();//余额变动时间
        int status = balance.getWal_stuats();//余额动向
        double price = balance.getWal_change_num();//消费余额
        //格式化价格
        DecimalFormat df = new DecimalFormat("######0.00");
        String wal_img = balance.getWal_img();

        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available; otherwise the holder saved in the
        // tag is reused, which keeps findViewById calls out of the scrolling path.
        if (convertView == null) {

            // Inflated without a parent, so the inflater does not apply the root layout params
            // from item_balance.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_balance, null);
            viewHolder = new ViewHolder();

            viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.item_balance_img);
            viewHolder.type = (TextView) convertView.findViewById(R.id.item_balance_type);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_balance_balanceTime);
            viewHolder.status = (TextView) convertView.findViewById(R.id.item_balance_status);
            viewHolder.price = (TextView) convertView.findViewById(R.id.item_balance_price);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // wal_img must be non-null because trim is called on it; an empty or whitespace-only value
        // such as "  " falls back to the bundled default avatar.
        if (!TextUtils.isEmpty(wal_img.trim())) {
            Picasso.with(context).load(wal_img).into(viewHolder.img);
        } else {
            Picasso.with(context).load(R.mipmap.me_def_user).into(viewHolder.img);
        }

        viewHolder.type.setText(type);
        viewHolder.time.setText(time);

        // Status 1 shows a red "+" and amount, status 2 a green "-" and amount; any other value
        // shows neither.
        switch (status) {
            case 1:
                viewHolder.status.setText("+");
                viewHolder.status.setTextColor(Color.parseColor("#D5221E"));
                // df always prints two decimals and at least one integer digit, so 5 shows as
                // "5.00" and 0.5 as "0.50".
                viewHolder.price.setText("" + df.format(price));
                viewHolder.price.setTextColor(Color.parseColor("#D5221E"));
                break;
            case 2:
                viewHolder.status.setText("-");
                viewHolder.status.setTextColor(Color.parseColor("#8BC34A"));
                viewHolder.price.setText("" + df.format(price));
                viewHolder.price.setTextColor(Color.parseColor("#8BC34A"));
                break;
            default:
                viewHolder.status.setText("");
                viewHolder.price.setText("");
                break;
        }
        return convertView;
    }

    class ViewHolder{

        private RoundedImageView img;
        private TextView type;
        private TextView time;
        private TextView status;
        private TextView price;
    }
}
