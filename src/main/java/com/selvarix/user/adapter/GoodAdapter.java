/*
 * Drives a RecyclerView of goods, each row showing an image, name, price and chosen quantity, with
 * plus and minus buttons. The adapter does not act on clicks itself. The image, plus and minus
 * handlers store the row position in the clicked view's tag and pass the view to the listener
 * registered through the matching setter, so callers read getTag to find the item. A click whose
 * listener is unset does nothing. The first three positions also get a fixed label.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvarix.user.R;
import com.selvarix.user.bean.Goods;

import java.util.List;

public class GoodAdapter extends RecyclerView.Adapter<GoodAdapter.PayTimeViewHolder> implements View.OnClickListener{

    private Context context;
    private List<Goods> goodsList;
    /**
     * All three callbacks are optional and can be set at any time, because each handler checks for
     * its listener when the click happens, not when the row is bound.
     */
    private addNumberListener addNumberListener;
    private reduceNumberListener reduceNumberListener;

    public interface addNumberListener {
        void addNumber(View view);
    }

    public void setAddNumberListener(addNumberListener addNumberListener) {
        this.addNumberListener = addNumberListener;
    }

    public interface reduceNumberListener {
        void reduceNumber(View view);
    }

    public void setReduceNumberListener(reduceNumberListener reduceNumberListener) {
        this.reduceNumberListener = reduceNumberListener;
    }

    private GoodAdapter.bigImage bigImageListener;

    public interface bigImage {
        void lookBig(View view,String url);
    }

    public void setBigImageListener(GoodAdapter.bigImage bigImageListener) {
        this.bigImageListener = bigImageListener;
    }

    public GoodAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public PayTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the inflater applies no item_good root layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_good,null);
        return new PayTimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PayTimeViewHolder holder, int position) {

        // The label depends only on position, not on the item: positions 0, 1 and 2 show three
        // fixed labels, and every later row uses INVISIBLE so the label keeps its layout space.
        switch (position) {
            case 0:
                holder.goods_tag.setVisibility(View.VISIBLE);
                holder.goods_tag.setText("热销");
                break;
            case 1:
                holder.goods_tag.setVisibility(View.VISIBLE);
                holder.goods_tag.setText("爆款");
                break;
            case 2:
                holder.goods_tag.setVisibility(View.VISIBLE);
                holder.goods_tag.setText("推荐");
                break;
            default:
                holder.goods_tag.setVisibility(View.INVISIBLE);
                break;
        }

        final Goods goods = goodsList.get(position);

        holder.goods_num.setText(""+goods.getBuy_num());
        holder.goods_name.setText(goods.getGood_name());
        holder.goods_price.setText(""+goods.getPrice());

        // Images are scaled to 220 by 256 and centre-cropped.
        Picasso.with(context).load(goods.getGood_image()).resize(220, 256).centerCrop().into(holder.goods_image);

        holder.goods_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bigImageListener!=null) {

                    // The tag carries the bind-time position, for example 3 for the fourth row,
                    // which the listener reads back to find the Goods entry.
                    v.setTag(position);
                    bigImageListener.lookBig(v,goods.getGood_image());
                }
            }
        });

       holder.add.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               if (addNumberListener != null) {

                   v.setTag(position);
                   addNumberListener.addNumber(v);
               }
           }
       });

        // A quantity of 0 disables the minus button and shows the grey image, so it accepts no
        // clicks; any other quantity enables it with the normal image and attaches a new click
        // handler.
        if(goods.getBuy_num()==0){

            holder.reduce.setEnabled(false);
            holder.reduce.setImageResource(R.mipmap.jianhao_hui);

        }else {

            holder.reduce.setEnabled(true);
            holder.reduce.setImageResource(R.mipmap.goods_reduce);

            holder.reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (reduceNumberListener != null) {

                        v.setTag(position);
                        reduceNumberListener.reduceNumber(v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    /**
     * Looks up the seven row views once when the row is created, so each bind only sets their
     * contents.
     */
    class PayTimeViewHolder extends RecyclerView.ViewHolder{

        private ImageView goods_image;
        private TextView goods_name;
        private TextView goods_price;
        private TextView goods_num;
        private ImageView add;
        private ImageView reduce;
        private TextView goods_tag;

        public PayTimeViewHolder(View itemView) {
            super(itemView);

            //商品
            goods_image = (ImageView) itemView.findViewById(R.id.good_img);
            goods_name = (TextView) itemView.findViewById(R.id.good_name);
            goods_price = (TextView) itemView.findViewById(R.id.good_price);
            goods_num = (TextView) itemView.findViewById(R.id.good_num);
            add = (ImageView) itemView.findViewById(R.id.add);
            reduce = (ImageView) itemView.findViewById(R.id.reduce);
            goods_tag = (TextView) itemView.findViewById(R.id.goods_tag);
        }
    }
}
