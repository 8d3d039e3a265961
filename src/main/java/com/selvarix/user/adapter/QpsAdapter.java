/*
 * Feeds a list of point entries from the home result into a ListView, one item_home row per entry.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag, then fills in image,
 * name, area, distance and intro. When an entry has no image URL, the row shows a two-character
 * name placeholder over a default drawable instead of loading a picture through Picasso.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvarix.user.R;
import com.selvarix.user.bean.HomeResult;
import com.selvarix.user.widget.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;

public class QpsAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the count and the rows follow whatever the caller later
     * puts in this list.
     */
    private List<HomeResult.DataBean.PopQpsBean> qpsBeanList;
    private Context context;

    public QpsAdapter(Context context, List<HomeResult.DataBean.PopQpsBean> qpsBeanList) {
        this.context = context;
        this.qpsBeanList = qpsBeanList;
    }

    @Override
    public int getCount() {
        return qpsBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return qpsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeResult.DataBean.PopQpsBean qpsBean = qpsBeanList.get(position);
        String image = qpsBean.getQps_door_img();
        String name = qpsBean.getQps_name();
        String address = qpsBean.getQps_area();
        String distance = qpsBean.getDistance();
        String intro = qpsBean.getArea_content();
        ViewHolder viewHolder;
        // A null convertView means no recycled row is offered: inflate and look up the child views
        // once, then store them with setTag; otherwise reuse the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home, null);
            viewHolder = new ViewHolder();
            viewHolder.home_img = (RoundedImageView) convertView.findViewById(R.id.item_home_image);
            viewHolder.home_img_defName = (TextView) convertView.findViewById(R.id.item_home_defName);
            viewHolder.home_name = (TextView) convertView.findViewById(R.id.item_home_name);
            viewHolder.home_address = (TextView) convertView.findViewById(R.id.item_home_address);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.item_home_distance);
            viewHolder.intro = (TextView) convertView.findViewById(R.id.item_home_intro);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty or null URL falls back to text. Names under two characters show whole, and
        // longer ones show their first two, e.g. "Riverside" shows "Ri"; a null name would throw
        // on length().
        if (TextUtils.isEmpty(image)) {
            viewHolder.home_img_defName.setVisibility(View.VISIBLE);
            if (name.length() < 2) {
                viewHolder.home_img_defName.setText(name);
            } else {
                String defName = name.substring(0, 2);
                viewHolder.home_img_defName.setText(defName);
            }
            // Cancel any Picasso load still bound to this recycled image view; otherwise it could
            // finish later and replace the default drawable with another row's picture.
            Picasso.with(context).cancelRequest(viewHolder.home_img);
            viewHolder.home_img.setImageResource(R.drawable.bg_home_def);
        } else {
            // Reset to INVISIBLE because a recycled row may still show the placeholder from an
            // earlier entry.
            viewHolder.home_img_defName.setVisibility(View.INVISIBLE);
            // Decodes the picture to 200x200 and crops the centre to fill the view.
            Picasso.with(context).load(image).resize(200, 200).centerCrop().into(viewHolder.home_img);
        }
        viewHolder.home_name.setText(name);
        viewHolder.home_address.setText("["+address + "]");
        // distance must be a numeric string in kilometres; null or non-numeric text makes
        // parseDouble throw. Below 0.1, e.g. 0.05, the row says within 100 m; otherwise it shows
        // two decimals plus km, e.g. 1.234 gives 1.23km and 0.1 gives 0.10km.
        double myDistance = Double.parseDouble(distance);
        if (myDistance < 0.1) {
            viewHolder.distance.setText("100米以内");
        } else {
            DecimalFormat df2 = new DecimalFormat("######0.00");
            String d = df2.format(myDistance);
            viewHolder.distance.setText(d + "km");
        }
        viewHolder.intro.setText(intro);
        return convertView;
    }

    /**
     * Child views of one row, found once per inflation and reached afterwards through the row's
     * tag.
     */
    class ViewHolder {
        private RoundedImageView home_img;
        private TextView home_name;
        private TextView home_address;
        private TextView distance;
        private TextView intro;
        private TextView home_img_defName;
    }
}
