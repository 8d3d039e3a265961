/*
 * Shows nearby friends in a ListView, each Friend row carrying an avatar, a gender icon, nickname,
 * age and distance. updateListView swaps in a new list and calls notifyDataSetChanged so the
 * attached list asks again for the count and the rows. getView then reuses or creates a ViewHolder
 * held in the row's tag and fills all five views from the current list.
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
import com.selvarix.user.bean.Friend;
import com.selvarix.user.widget.RoundedImageView;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {

    private List<Friend> friendList;

    private Context context;

    public FriendsAdapter(List<Friend> friendList, Context context) {
        this.friendList = friendList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference instead of copying items, so later changes to the passed list
     * show up after the next refresh.
     */
    public void updateListView(List<Friend> list) {
        this.friendList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Friend friend = friendList.get(position);

        String url = friend.getFriend_img_url();//头像
        int age = friend.getFriend_age();//年龄
        String name = friend.getFriend_nickname();//昵称
        String distance = friend.getDistance();//距离
        String sex = friend.getFriend_sex();//性别

        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_friend_name);
            viewHolder.age = (TextView) convertView.findViewById(R.id.item_friend_Age);
            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.item_friend_icon);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.item_friend_distance);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.friend_sex);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An empty or null URL loads the bundled default avatar; otherwise the picture is scaled
        // to 100 by 100 and centre-cropped.
        if (TextUtils.isEmpty(url)) {

            Picasso.with(context).load(R.mipmap.me_def_user).into(viewHolder.icon);

        } else {
            Picasso.with(context).load(url).resize(100,100).centerCrop().into(viewHolder.icon);
        }

        // sex must be non-null; only the exact string "1" selects the male icon, and every other
        // value, including "2" or "", selects the female one.
        if (sex.equals("1")) {

            Picasso.with(context).load(R.mipmap.me_icon_man).into(viewHolder.sex);

        } else {

            Picasso.with(context).load(R.mipmap.me_icon_women).into(viewHolder.sex);

        }

        // Distance arrives as text and must parse as a number; below 0.1 shows the fixed label,
        // otherwise the text is shown as given plus "km".
        if(Double.parseDouble(distance)<0.1){
            // "0.05" reaches this label, while "2.5" goes on to show "2.5km"; a value such as ""
            // or "abc" makes parseDouble throw NumberFormatException out of getView.
            viewHolder.distance.setText("100米以内");
        }else {
            viewHolder.distance.setText(distance+"km");
        }
        viewHolder.name.setText(name);
        // age is concatenated into a string because setText with an int would be treated as a
        // string resource id.
        viewHolder.age.setText(""+age);
        return convertView;
    }

    class ViewHolder{

        private RoundedImageView icon;
        private TextView name;
        private TextView age;
        private TextView distance;
        private ImageView sex;

    }

}
