/*
 * Shows a given view in a title-less dialog that is centred in its window at a fixed width and
 * height.
 */
package com.selvarix.user.widget;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * 居中显示一个布局的对话框
 */
public class CenterDialog extends Dialog {

    public CenterDialog(View view, int width, int height) {
        super(view.getContext());
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(width, height);
    }

    public void setOutsideTouchable(boolean touchable) {
        setCanceledOnTouchOutside(touchable);
    }
}
