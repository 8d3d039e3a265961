/*
 * Fills a ListView with one-line card labels built from each Card: a fixed prefix, the last four
 * characters of the card number, and the part of the card name before "·". Rows reuse a one-field
 * ViewHolder kept in the view's tag.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvarix.user.R;
import com.selvarix.user.bean.Card;

import java.util.List;

public class BottomCardAdapter extends BaseAdapter {

    private List<Card> cardList;

    private Context context;

    public BottomCardAdapter(List<Card> cardList, Context context) {
        this.cardList = cardList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Card card = cardList.get(position);

        String cardName = card.getCard_name();
        String num = card.getCard_num();
        // Only the text before the first "·" is kept, and a name without that character is used
        // whole.
        String realName = cardName.split("·")[0];
        // The number must have at least four characters or substring throws; for "6222001234" this
        // yields "1234".
        String relNum = num.substring(num.length()-4,num.length());

        ViewHolder viewHolder = null;

        if (convertView==null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_cash_card, null);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.select_card_name);

            convertView.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For relNum "1234" and realName "A", the label is the fixed prefix followed by "1234A",
        // with no separator.
        String cName = "尾号"+relNum+realName;

        viewHolder.name.setText(cName);

        return convertView;
    }
    class ViewHolder{

        private TextView name;

    }
}
