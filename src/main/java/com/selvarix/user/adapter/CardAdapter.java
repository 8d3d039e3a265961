/*
 * Binds Card entries to a RecyclerView. onCreateViewHolder inflates item_card and Holder looks up
 * its views once, then onBindViewHolder writes the name up to the first "-" and the full card
 * number.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvarix.user.R;
import com.selvarix.user.bean.Card;

import java.util.List;

    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder>{

    private List<Card> CardList;

    private Context context;

    public CardAdapter(List<Card> CardList, Context context) {
        this.CardList = CardList;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so the row keeps its layout params
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_card,parent,false);

        Holder holder = new Holder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        Card card = CardList.get(position);

        String name = card.getCard_name();
        String num = card.getCard_num();
        // Splitting on "-" keeps only the leading part: "A-B" shows "A", and a name without "-"
        // shows whole.
        String fName = name.split("-")[0];

        holder.bankName.setText(fName);
        holder.bankNum.setText(num);
    }

    @Override
    public int getItemCount() {
        return CardList.size();
    }

    public class Holder extends RecyclerView.ViewHolder{

        /**
         * tvDelete and llLayout are public and are never set or read by this adapter, unlike the
         * two private fields it binds.
         */
        public TextView tvDelete;
        public LinearLayout llLayout;
        private TextView bankName;
        private TextView bankNum;

        public Holder(View itemView) {
            super(itemView);

            tvDelete = (TextView) itemView.findViewById(R.id.item_card_delete);
            llLayout = (LinearLayout) itemView.findViewById(R.id.llLayout);
            bankName = (TextView) itemView.findViewById(R.id.item_card_name);
            bankNum = (TextView) itemView.findViewById(R.id.item_card_num);

        }
    }
}
