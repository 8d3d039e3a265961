// Stand-in for the WeChat OpenSDK: answers as the WeChat app would, without WeChat or its servers.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    /** Extras of the sign-in answer that WXEntryActivity is started with. */
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_CODE = "wx_code";
    public static final String EXTRA_STATE = "wx_state";
    /**
     * The WeChat account that the phone's WeChat holds; by default one that no user has bound yet.
     * Each sign-in code names it before its last '-', as WeChat's server knows a code's account.
     */
    public static String account = "wx_phone";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context.getApplicationContext());
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** A sign-in is agreed to at once (ERR_OK and a fresh code of the account); a payment is sent and never paid. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            if (req instanceof SendAuth.Req) {
                Intent answer = new Intent();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, account + "-" + UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                context.startActivity(answer);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
