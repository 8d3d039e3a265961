/*
 * Tests the QR scanner screen by feeding its capture fragment a generated frame instead of a
 * camera image. scan encodes the text as a 200 by 200 QR code and paints it pixel by pixel into a
 * bitmap. It hands the bitmap to the fragment, checks that the scanner closes, and launches the
 * PayActivity it started. One case expects the unit price for a known machine; the other expects
 * the server's error toast and the pay screen closing.
 */
package com.selvarix.user.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.ui.pay.PayActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZxingActivityTest extends AppTestBase {

    /** The machine's QR code held before the camera: answers the PayActivity the scan opens. */
    private static PayActivity scan(String text) throws Exception {
        ZxingActivity zxing = launch(ZxingActivity.class, new Intent());
        // The matrix is requested at the bitmap's own 200 by 200 size, so m.get(x, y) gives one
        // bit for every pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ((CaptureFragment) zxing.getSupportFragmentManager().findFragmentById(R.id.zxing_container)).onPreviewFrame(frame);
        // The scanner only starts the pay screen; the intent is read here and launched separately.
        Intent pay = shadowOf(zxing).getNextStartedActivity();
        assertTrue(zxing.isFinishing());
        return launch(PayActivity.class, pay);
    }

    @Test
    public void scanningAMachineOpensItsPayment() throws Exception {
        loggedIn();
        final PayActivity pay = scan("http://pay.example/machine?machineId=M1001");
        final TextView unit = pay.findViewById(R.id.unit_price);
        // The price is filled in after a server reply, so the test waits until the field has text.
        waitUntil(() -> unit.length() > 0);
        assertEquals("5.00元/局", unit.getText().toString());
    }

    @Test
    public void anUnknownMachineShowsTheServersMessageAndCloses() throws Exception {
        loggedIn();
        final PayActivity pay = scan("http://pay.example/machine?machineId=X404");
        waitUntil(pay::isFinishing);
        assertEquals("机器不存在", ShadowToast.getTextOfLatestToast());
    }
}
