/*
 * Takes a machine number typed by the user and opens PayActivity with it, closing itself so back
 * does not return here; empty input only shows a toast.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

/**
 * 手动输入机器编号
 */
public class CodeActivity extends BaseActivity {
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        marginTop($(R.id.code_actionBar));
        code = $(R.id.code_number);
    }

    public void ToPay(View view) {
        if (isNotEmpty(getString(code))) {
            closeKeyBoard();
            Intent intent = new Intent(mActivity, PayActivity.class);
            // Builds "machineId=" plus the text, e.g. 1024 gives "machineId=1024", and sets
            // fromCode true so PayActivity can tell it from raw scanned text.
            intent.putExtra("result", "machineId=" + getString(code));
            intent.putExtra("fromCode", true);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(mActivity, "请输入机器编号", Toast.LENGTH_SHORT).show();
        }
    }

    public void CloseCode(View view) {
        closeKeyBoard();
        finish();
    }
}
