/*
 * Binds friend requests to ListView rows with an avatar, a nickname, the request message and one
 * action button whose text and enabled state come from the request's state code. The adapter
 * itself is the click listener for every button. Each bind stores the row position in the button's
 * tag, and onClick passes the clicked button to the listener given at construction, which can read
 * that tag to find the request. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selvarix.user.R;
import com.selvarix.user.bean.NewFriend;
import com.selvarix.user.widget.RoundedImageView;

import java.util.List;

public class NewFriendsAdapter extends BaseAdapter implements View.OnClickListener {

    private List<NewFriend> newFriendList;

    private Context context;

    /**
     * Set only by the constructor and called on every button click, so a null listener makes any
     * click throw.
     */
    private OnItemButtonClickListener itemButtonClickListener;

    @Override
    public void onClick(View v) {
        // Forwards the button itself; its tag holds the row position as an Integer set in getView.
        itemButtonClickListener.onButtonClick(v);
    }

    public interface OnItemButtonClickListener{
        void onButtonClick(View view);
    }

    public NewFriendsAdapter(List<NewFriend> newFriendList, Context context,OnItemButtonClickListener itemButtonClickListener) {
        this.newFriendList = newFriendList;
        this.context = context;
        this.itemButtonClickListener = itemButtonClickListener;
    }

    @Override
    public int getCount() {
        return newFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return newFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewFriend friend = newFriendList.get(position);
        String url = friend.getFriend_img_url();
        int userAge = friend.getFriend_age();
        String name = friend.getFriend_nickname();
        String content = friend.getContent();
        int state = friend.getState();

        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_friend,null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_friend_name);
            viewHolder.icon = (RoundedImageView) convertView.findViewById(R.id.item_friend_icon);
            viewHolder.content = (TextView) convertView.findViewById(R.id.item_add_new_content);
            viewHolder.btn = (Button) convertView.findViewById(R.id.btn_accept);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty URL shows the bundled default avatar; remote avatars load at their own
        // size, with no resize or crop.
        if(TextUtils.isEmpty(url)){
            Picasso.with(context)
                    .load(R.mipmap.me_def_user)
                    .into(viewHolder.icon);
        }else{
            Picasso.with(context)
                    .load(url)
                    .into(viewHolder.icon);
        }
        viewHolder.name.setText(name);
        viewHolder.content.setText(content);
        // Listener and tag are set on every bind because the button may come from a recycled row
        // that held another position.
        viewHolder.btn.setOnClickListener(this);
        viewHolder.btn.setTag(position);
        // State 1 is an open request and gets an enabled "接受" (accept) button; state 2 disables it
        // with "已是好友" (already friends). Other codes change neither text nor enabled state.
        switch (state){
            case 1:
                viewHolder.btn.setEnabled(true);
                viewHolder.btn.setText("接受");
                break;
            case 2:
                viewHolder.btn.setEnabled(false);
                viewHolder.btn.setText("已是好友");
                break;
        }

        return convertView;
    }

    class ViewHolder{
        private TextView name;
        private RoundedImageView icon;
        private TextView content;
        private Button btn;
    }
}
