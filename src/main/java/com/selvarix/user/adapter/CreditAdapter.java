/*
 * Lists credit score changes in a ListView, each Credit row showing a title, a time, a sign and
 * the score, with sign and score coloured by change type. A row is inflated once and its four text
 * views cached in a ViewHolder tag, then refilled on every getView call.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvarix.user.R;
import com.selvarix.user.bean.Credit;

import java.util.List;

public class CreditAdapter extends BaseAdapter {

    private List<Credit> creditList;
    private Context context;

    public CreditAdapter(List<Credit> creditList, Context context) {
        this.creditList = creditList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return creditList.size();
    }

    @Override
    public Object getItem(int position) {
        return creditList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Credit credit = creditList.get(position);
        String title = credit.getChange_title();
        String time = credit.getChange_time();
        int change = credit.getChange_type();
        // The score is shown as the raw integer in its own view, so type 2 with score 5 reads "-"
        // in one view and "5" in the other.
        int score = credit.getChange_score();

        ViewHolder viewHolder = null;
        if (convertView == null) {

            // Inflated without a parent, so the inflater applies no parent layout params to the
            // row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_credit, null);
            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.item_credit_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_credit_creditTime);
            viewHolder.change = (TextView) convertView.findViewById(R.id.item_credit_change);
            viewHolder.score = (TextView) convertView.findViewById(R.id.item_credit_credit);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(title);
        viewHolder.time.setText(time);

        // Type 1 paints a red "+" and score, and type 2 a green "-" and score; with no default
        // branch, any other type sets neither view.
        switch (change) {
            case 1:
                viewHolder.change.setText("+");
                viewHolder.change.setTextColor(Color.parseColor("#D5221E"));
                // The int is concatenated into a string because setText with an int would be read
                // as a string resource id.
                viewHolder.score.setText(""+score);
                viewHolder.score.setTextColor(Color.parseColor("#D5221E"));
                break;
            case 2:
                viewHolder.change.setText("-");
                viewHolder.change.setTextColor(Color.parseColor("#8BC34A"));
                viewHolder.score.setText(""+score);
                viewHolder.score.setTextColor(Color.parseColor("#8BC34A"));
                break;
        }

        return convertView;
    }

    class ViewHolder {

        private TextView title;
        private TextView time;
        private TextView change;
        private TextView score;

    }
}
