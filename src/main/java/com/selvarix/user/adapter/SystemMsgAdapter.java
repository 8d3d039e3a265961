/*
 * Binds system messages to item_system_msg rows in a ListView, setting the title, content and time
 * text on each row and reusing recycled rows through a ViewHolder stored in the view tag.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvarix.user.R;
import com.selvarix.user.bean.SystemMessage;

import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {
    /**
     * Held by reference, so the count and the rows follow the caller's list.
     */
    private List<SystemMessage> systemMessages;
    private Context context;

    public SystemMsgAdapter(List<SystemMessage> systemMessages, Context context) {
        this.systemMessages = systemMessages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return systemMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return systemMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemMessage systemMessage = systemMessages.get(position);
        String title = systemMessage.getMsg_title();
        String content = systemMessage.getMsg_content();
        String time = systemMessage.getMsg_time();
        ViewHolder viewHolder;
        // Inflate and look up the three text views only when no recycled row is offered; a reused
        // row returns them from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_msg, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_msg_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.item_msg_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_msg_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on every call, so no text from a recycled row's earlier message
        // survives; a null value just shows as empty.
        viewHolder.time.setText(time);
        viewHolder.content.setText(content);
        viewHolder.title.setText(title);
        return convertView;
    }

    /**
     * Child views of one message row, cached in the row's tag.
     */
    class ViewHolder {
        private TextView title;
        private TextView time;
        private TextView content;
    }
}
