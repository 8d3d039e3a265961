/*
 * Handles JPush broadcasts according to their action. Registration and custom-message broadcasts
 * are only logged. A received notification has its title, alert text and extras logged. An opened
 * notification starts screens chosen by substrings found in its extras JSON string. Each substring
 * check stands alone, so one extras string can start several screens, each in a new task. The
 * "http" case parses the extras with fastjson into ExtrasBean and passes its ext message as a page
 * URL.
 */
package com.selvarix.user.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.selvarix.user.bean.ExtrasBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.home.NewFriendActivity;
import com.selvarix.user.ui.home.SystemMsgListActivity;
import com.selvarix.user.ui.home.WebNewsActivity;
import com.selvarix.user.ui.my.BalanceActivity;
import com.selvarix.user.ui.my.OrderActivity;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The action string picks the branch; only the notification-opened branch starts any
        // screen.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.i("JPush-----------", "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i("JPush-----------", "接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.i("JPush-----------", "接受到推送下来的通知");
            receivingNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i("JPush-----------", "用户点击打开了通知");
            // The extras arrive as one raw JSON string, and the checks below look for substrings
            // anywhere in it, in keys or in values; for example, extras of {"type":"success_buy"}
            // contain "success_buy" and open OrderActivity.
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i("接到的东西", extras);
            if (extras.contains("system_msg")) {
                Intent msg = new Intent(context, SystemMsgListActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity, and Android refuses to start an activity from such a context without
                // it.
                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msg);
            }
            // These checks are not chained with else, so extras that match two keys start two
            // activities, and the later one ends up on top.
            if (extras.contains("receive_add_friend")) {
                Intent msg = new Intent(context, NewFriendActivity.class);
                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msg);
            }
            if (extras.contains("receive_accept")) {
                Intent msg = new Intent(context, MainActivity.class);
                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msg);
            }
            if (extras.contains("success_buy")) {
                Intent msg = new Intent(context, OrderActivity.class);
                msg.putExtra("update", 1);
                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msg);
            }
            if (extras.contains("success_recharge")) {
                Intent msg = new Intent(context, BalanceActivity.class);
                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msg);
            }
            // Any extras containing "http" anywhere match here as well, in addition to any keys
            // matched above.
            if (extras.contains("http")) {
                // The whole extras string is parsed into ExtrasBean, and its ext message is taken
                // as the URL for WebNewsActivity.
                ExtrasBean extrasBean = JSON.parseObject(extras, ExtrasBean.class);
                String url = extrasBean.getExtMessage();
                Intent msg = new Intent(context, WebNewsActivity.class);
                msg.putExtra("msg_url", url);
                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msg);
            }
        } else {
            Log.i("JPush-----------", "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Only logs the title, alert and extras; nothing is shown or stored here.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        Log.i("给王伟看的", bundle.toString());
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.i("bundle", " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.i("bundle", "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.i("bundle", "extras : " + extras);
    }

    private void OpenMain(Context context, Bundle bundle) {
        bundle.getString(JPushInterface.EXTRA_EXTRA);
    }
}
