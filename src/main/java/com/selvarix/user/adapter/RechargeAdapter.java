/*
 * Shows recharge option labels as radio buttons in a RecyclerView and reports taps to an optional
 * listener. The option whose text contains 100元 is clicked programmatically each time it is bound.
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

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.PayTimeViewHolder> {
    /**
     * Held by reference, so item count and labels follow the caller's list.
     */
    private List<String> payTimeList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public RechargeAdapter(Context context, List<String> payTimeList) {
        this.context = context;
        this.payTimeList = payTimeList;
    }

    /**
     * Must be set before rows are bound: onBindViewHolder attaches a click handler only when a
     * listener is already present.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public PayTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recharge_number, null);
        return new PayTimeViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final PayTimeViewHolder holder, int position) {

        String payTime = payTimeList.get(position);
        holder.radioButton.setText(payTime);
        // performClick runs before this bind attaches its own click handler. On a new holder it
        // only checks the button, but a reused holder still carries the handler from its earlier
        // bind, which then fires as well.
        if(payTime.contains("100元")){
            holder.radioButton.performClick();
        }
        // 如果监听设置了的话，则调用设置的监听
        if (onItemClickListener != null) {
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of capturing the bound one, so it
                    // reflects the holder's current place in the layout.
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
    /**
     * Receives the tapped button and its layout position at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(RadioButton radioButton,int position);
    }
}
