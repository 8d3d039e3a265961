/*
 * Shows a chat screen whose header text comes from the "title" query parameter of the launching
 * Intent's data URI, with a fixed default shown when that parameter is absent or empty. CloseC
 * takes a View, the signature Android uses for layout onClick handlers, and finishes the activity.
 */
package com.selvarix.user.ui.friends;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

public class ConversationActivity extends BaseActivity {

    private TextView nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        marginTop($(R.id.c_actionBar));
        nickname = $(R.id.nickname);

        String title = getIntent().getData().getQueryParameter("title");

        if (!TextUtils.isEmpty(title)) {
            nickname.setText(title);
        }else {
            nickname.setText("聊天");
        }


    }

    public void CloseC(View view) {
        finish();
    }
}
