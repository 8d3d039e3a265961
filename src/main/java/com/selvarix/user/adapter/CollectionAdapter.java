/*
 * Shows a ListView of collected places, each row with a picture, a name and a distance. getView
 * reads the Collection fields and reuses or creates a ViewHolder kept in the row's tag. It then
 * shows either a loaded picture or a default background with a two-character name badge over it.
 * Distance appears as a fixed label below 0.1 and as a two-decimal kilometre value otherwise.
 * getView binds only through ViewHolder, never through the RecyclerView-style Holder class.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvarix.user.R;
import com.selvarix.user.bean.Collection;
import com.selvarix.user.widget.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    private Context context;

    private List<Collection> list = new ArrayList<>();

    public CollectionAdapter(List<Collection> list, Context context) {

        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Collection collection = list.get(position);
        String img = collection.getQps_door_img();
        String name = collection.getQps_name();
        String area = collection.getQps_area();
        double diatance = collection.getDistance();
        String phone = collection.getQps_phone();

        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, null);
            viewHolder = new ViewHolder();

            viewHolder.c_img = (RoundedImageView) convertView.findViewById(R.id.item_c_image);
            viewHolder.c_name = (TextView) convertView.findViewById(R.id.item_c_name);
            viewHolder.c_defName = (TextView) convertView.findViewById(R.id.item_c_defName);
            viewHolder.c_distance = (TextView) convertView.findViewById(R.id.item_c_distance);

            convertView.setTag(viewHolder);
        }else {
            viewHolder =(ViewHolder) convertView.getTag();
        }

        // With no image URL the badge shows the name's first two characters, for example "AB" for
        // "ABCD", or the whole name when it has one character; name must be non-null here.
        if (TextUtils.isEmpty(img)) {
            viewHolder.c_defName.setVisibility(View.VISIBLE);
            if (name.length()<2) {
                viewHolder.c_defName.setText(name);
            }else {
                String defName = name.substring(0, 2);
                viewHolder.c_defName.setText(defName);
            }

            // Cancelling first stops a Picasso load started for the row's previous item from
            // replacing the default background after the view is recycled.
            Picasso.with(context).cancelRequest(viewHolder.c_img);
            viewHolder.c_img.setImageResource(R.drawable.bg_home_def);

        }else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            viewHolder.c_defName.setVisibility(View.INVISIBLE);
            // Remote pictures are scaled to 150 by 150 and centre-cropped before being placed in
            // the rounded view.
            Picasso.with(context).load(img).resize(150, 150).centerCrop().into(viewHolder.c_img);
        }

        viewHolder.c_name.setText(name);

        // Any distance below 0.1 shows the fixed label instead of a number.
        if(diatance<0.1){
            viewHolder.c_distance.setText("100米以内");
        }else {
            //格式化距离
            DecimalFormat df2 = new DecimalFormat("######0.00");
            // Two fixed decimals are printed: 3.5 becomes "3.50km" and 12 becomes "12.00km".
            String d = df2.format(diatance);
            viewHolder.c_distance.setText(d + "km");
        }

        return convertView;
    }

    /**
     * Mirrors ViewHolder for RecyclerView use, with two extra public views, but getView never
     * creates one.
     */
    public class Holder extends RecyclerView.ViewHolder{

        public TextView tvDelete;
        public LinearLayout llLayout;
        private RoundedImageView c_img;
        private TextView c_name;
        private TextView c_defName;
        private TextView c_distance;
        private TextView c_area;
        private ImageView c_phone;

        public Holder(View itemView) {
            super(itemView);
            tvDelete = (TextView) itemView.findViewById(R.id.item_c_delete);
            llLayout = (LinearLayout) itemView.findViewById(R.id.llLayout);
            c_img = (RoundedImageView) itemView.findViewById(R.id.item_c_image);
            c_name = (TextView) itemView.findViewById(R.id.item_c_name);
            c_defName = (TextView) itemView.findViewById(R.id.item_c_defName);
            c_distance = (TextView) itemView.findViewById(R.id.item_c_distance);

        }
    }

    class ViewHolder{

        private RoundedImageView c_img;
        private TextView c_name;
        private TextView c_defName;
        private TextView c_distance;

    }
}
