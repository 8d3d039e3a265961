/*
 * Shows purchase quantity options as radio buttons in a RecyclerView and reports clicks, through
 * an optional listener, with the clicked button and its current layout position. While binding, an
 * option whose text contains "1局" or "1小时" is clicked in code so it starts selected.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.selvarix.user.R;

import java.util.List;

public class PayNumberAdapter extends RecyclerView.Adapter<PayNumberAdapter.PayTimeViewHolder> {

    private List<String> payTimeList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public PayNumberAdapter(Context context, List<String> payTimeList) {
        this.context = context;
        this.payTimeList = payTimeList;
    }

    /**
     * Must be called before rows bind; onBindViewHolder attaches click handling only if a listener
     * is present at that moment.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public PayTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay_number,null);
        return new PayTimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PayTimeViewHolder holder, int position) {

        final String payTime = payTimeList.get(position);
        holder.radioButton.setText(payTime);
        // performClick runs before this bind attaches the handler, so on a fresh holder it only
        // checks the radio button, while a recycled holder still carries the handler from its
        // earlier bind and the listener is called as well.
        if(payTime.contains("1局") || payTime.contains("1小时")){
            holder.radioButton.performClick();
        }
        if (onItemClickListener != null) {
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time instead of the bound one, so it follows
                    // later moves in the list.
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.radioButton, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return payTimeList.size();
    }

    class PayTimeViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;

        public PayTimeViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.item_number_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RadioButton radioButton,int layoutPos);
    }
}
