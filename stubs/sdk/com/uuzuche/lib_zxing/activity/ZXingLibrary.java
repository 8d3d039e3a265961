// Stand-in for the QR scanner library's set-up (nothing to set up: frames come as Bitmaps).
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
