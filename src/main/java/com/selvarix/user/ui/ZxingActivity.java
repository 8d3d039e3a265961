/*
 * Hosts a CaptureFragment that analyses camera frames; on the first decoded code it passes the
 * text on and closes, while each failed frame is ignored so scanning simply continues.
 */
package com.selvarix.user.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.ui.pay.CodeActivity;
import com.selvarix.user.ui.pay.PayActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫一扫: scans a machine's QR code and opens PayActivity with the scanned text, or hands over to
 * CodeActivity, where the machine's code is typed.
 */
public class ZxingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        marginTop($(R.id.zxing_actionBar));
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                Intent intent = new Intent(mActivity, PayActivity.class);
                intent.putExtra("result", result);
                // fromCode false tells PayActivity the result is raw scanned text; CodeActivity
                // sends a built "machineId=" string with true instead.
                intent.putExtra("fromCode", false);
                startActivity(intent);
                // Finishing removes the scanner from the back stack, so going back from
                // PayActivity does not return to the camera.
                finish();
            }

            @Override
            public void onAnalyzeFailed() {
                // no code in this frame: keep scanning
            }
        });
        // replace() puts the fragment into zxing_container; the fragment, and with it scanning,
        // starts only once this transaction commits.
        getSupportFragmentManager().beginTransaction().replace(R.id.zxing_container, captureFragment).commit();
    }

    public void ToCode(View view) {
        startActivity(new Intent(mActivity, CodeActivity.class));
        finish();
    }

    public void CloseZxing(View view) {
        finish();
    }
}
