/*
 * Lists coupon records in a ListView using item_red_bag rows, showing value, title and content,
 * plus a used marker driven by the coupon state. Rows are recycled through a ViewHolder kept in
 * each view's tag, so child lookups happen once per inflated row.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvarix.user.R;
import com.selvarix.user.bean.RedBag;

import java.util.List;

public class RedAdapter extends BaseAdapter {
    /**
     * Held by reference, so the count and the rows follow the caller's list.
     */
    private List<RedBag> redBagList;
    private Context context;

    public RedAdapter(List<RedBag> redBagList, Context context) {
        this.redBagList = redBagList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return redBagList.size();
    }

    @Override
    public Object getItem(int position) {
        return redBagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedBag redBag = redBagList.get(position);
        int score = redBag.getCoupon_value();
        String title = redBag.getCoupon_title();
        String content = redBag.getCoupon_content();
        int status = redBag.getCoupon_state();
        ViewHolder viewHolder;
        // Inflate and find the four text views only when no recycled row is offered; a reused row
        // returns its holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_red_bag, null);
            viewHolder = new ViewHolder();
            viewHolder.score = (TextView) convertView.findViewById(R.id.red_score);
            viewHolder.title = (TextView) convertView.findViewById(R.id.red_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.red_content);
            viewHolder.used = (TextView) convertView.findViewById(R.id.used);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // State 1 hides the used marker and state 2 shows it; any other value leaves the marker as
        // the recycled row last had it. INVISIBLE keeps the marker's space, so the row layout does
        // not shift between states.
        switch (status) {
            case 1:
                viewHolder.used.setVisibility(View.INVISIBLE);
                break;
            case 2:
                viewHolder.used.setVisibility(View.VISIBLE);
                break;
        }
        // Appending an empty string turns the int into text, e.g. 5 becomes "5"; setText with a
        // bare int would look it up as a string resource id instead.
        viewHolder.score.setText(score + "");
        viewHolder.content.setText(content);
        viewHolder.title.setText(title);
        return convertView;
    }

    /**
     * Child views of one coupon row, cached in the row's tag.
     */
    class ViewHolder {
        private TextView score;
        private TextView title;
        private TextView content;
        private TextView used;
    }
}
