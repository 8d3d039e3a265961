/*
 * Binds a list of nearby people to ListView rows, each with an avatar, a nickname, a sex tag icon
 * and a distance label. getView reads the item's fields, reuses or builds the row through a
 * ViewHolder kept in the row's tag, then fills each view. Picasso loads every image, including the
 * default avatar and the tag icons. The list is held as passed in, so the caller changes it and
 * refreshes the adapter to change the rows.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvarix.user.R;
import com.selvarix.user.bean.NearbyPeople;
import com.selvarix.user.widget.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;

public class NearbyPeopleAdapter extends BaseAdapter {

    /**
     * Kept by reference; getCount, getItem and getView all index into it, so positions must be
     * below its current size.
     */
    private List<NearbyPeople> nearbyList;

    private Context context;

    public NearbyPeopleAdapter(List<NearbyPeople> nearbyList, Context context) {
        this.nearbyList = nearbyList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return nearbyList.size();
    }

    @Override
    public Object getItem(int position) {
        return nearbyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyPeople nearbyPeople = nearbyList.get(position);
        String url = nearbyPeople.getUser_img_url();
        int sex = nearbyPeople.getUser_sex();
        String name = nearbyPeople.getNickname();
        String distance = nearbyPeople.getDistance();

        ViewHolder viewHolder;
        // A null convertView means a fresh row: inflate it, find the child views once and store
        // them in the tag so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby_people, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_nearby_name);
            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.item_nearby_icon);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.item_nearby_Age);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.item_nearby_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty URL falls back to the bundled default avatar; sending it through Picasso
        // as well replaces any load still pending on this recycled view.
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context)
                    .load(R.mipmap.me_def_user)
                    .into(viewHolder.icon);
        } else {
            // Remote avatars are decoded to 150 by 150 pixels and cropped from the centre.
            Picasso.with(context)
                    .load(url)
                    .resize(150, 150)
                    .centerCrop()
                    .into(viewHolder.icon);
        }
        viewHolder.name.setText(name);
        // Only sex codes 1 and 2 load a tag icon; any other code shows none.
        switch (sex) {
            case 1:
                Picasso.with(context)
                        .load(R.mipmap.nearby_people_tags_male)
                        .into(viewHolder.sex);
                break;
            case 2:
                Picasso.with(context)
                        .load(R.mipmap.nearby_people_tags_female)
                        .into(viewHolder.sex);
                break;
            default:
                // Cancelling first stops a still-running load for the row's previous person from
                // setting a tag after the image is cleared.
                Picasso.with(context).cancelRequest(viewHolder.sex);
                viewHolder.sex.setImageDrawable(null);
                break;
        }

        // The distance arrives as text in kilometres; null or non-numeric text makes parseDouble
        // throw and the row fails.
        double myDistance = Double.parseDouble(distance);
        // Below 0.1 the fixed label replaces the number.
        if(myDistance < 0.1){
            viewHolder.distance.setText("100米以内");
        }else{
            // The pattern keeps exactly two decimals with no grouping: 0.1 gives "0.10km", 3 gives
            // "3.00km", 12.3456 gives "12.35km".
            DecimalFormat df2  = new DecimalFormat("######0.00");
            String d = df2.format(myDistance);
            viewHolder.distance.setText(d + "km");
        }
        return convertView;
    }

    /**
     * Caches the row's child views so each bind reuses the lookups made when the row was inflated.
     */
    class ViewHolder {
        private TextView name;
        private RoundedImageView icon;
        private ImageView sex;
        private TextView distance;
    }
}
