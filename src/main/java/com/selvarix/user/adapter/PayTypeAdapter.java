package com.selvarix.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.selvarix.user.R;

import java.util.List;

/**
 * Shows payment type options as radio buttons in a RecyclerView. Each option's text can span
 * several lines, and two text appearance spans style the first line differently from the rest.
 * While binding, the option containing "按局购买" (buy per round) is clicked in code so it starts
 * selected. Clicks reach an optional listener with the button and its current layout position.
 */
public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder> {

    private List<String> payTypeList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public PayTypeAdapter(Context context, List<String> payTypeList) {
        this.context = context;
        this.payTypeList = payTypeList;
    }

    /**
     * Must be called before rows bind, since click handling is attached only when a listener
     * exists at bind time.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public PayTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay_type,null);
        PayTypeViewHolder payTypeViewHolder = new PayTypeViewHolder(view);
        return payTypeViewHolder;
    }

    @Override
    public void onBindViewHolder(final PayTypeViewHolder holder, int position) {
        final String payType = payTypeList.get(position);
        // the first line is shown large, the rest small
        String [] lines = payType.split("\n");
        // Text made only of newlines splits into an empty array and this index throws; an empty
        // string yields one empty line.
        String firstLine = lines[0];
        SpannableString styledText = new SpannableString(payType);
        // For "AB\nCDE" the big style covers offsets 0 to 2 ("AB") and the small style 2 to 6,
        // which includes the newline.
        styledText.setSpan(new TextAppearanceSpan(context, R.style.pay_big_Text), 0, firstLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(context, R.style.pay_small_Text), firstLine.length(), payType.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.radioButton.setText(styledText);
        // As in the quantity list, this click runs before the handler below is attached, so only a
        // recycled holder passes it to the listener.
        if(payType.contains("按局购买")){
            holder.radioButton.performClick();
        }
        if (onItemClickListener != null) {
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, so it stays right after items move.
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.radioButton, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return payTypeList.size();
    }

    class PayTypeViewHolder extends RecyclerView.ViewHolder {

        private RadioButton radioButton;

        public PayTypeViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.item_type_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RadioButton radioButton,int layoutPos);
    }
}
