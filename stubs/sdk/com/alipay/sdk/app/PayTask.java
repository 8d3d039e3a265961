// Stand-in for Alipay's payment call: answers not paid (6001, cancelled) unless a test sets resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The resultStatus pay() answers; only tests set it (e.g. "9000", paid). */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        boolean paid = "9000".equals(status);
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + (paid ? orderInfo : "") + "}";
    }
}
