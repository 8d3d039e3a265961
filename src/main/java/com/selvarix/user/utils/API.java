/*
 * Collects the network addresses the app calls as string constants. Each endpoint from LOGIN
 * through UPLOAD is SERVER followed by a path under /yxServer ending in .action. UPDATE uses its
 * own host and a fixed query, four non-final fields hold APK download links, and two helpers
 * assemble WeChat OAuth query URLs from their arguments. The class holds no state beyond these
 * fields, and its methods only concatenate strings. When a request goes through the queue HttpUtil
 * builds, its scheme and host are replaced by the server_url setting, so in that case only the
 * path and query of these values take effect.
 */
package com.selvarix.user.utils;

public class API {

    /**
     * 服务器
     */
    private static final String SERVER = "https://203.0.113.10";

    /**
     * SERVER and each path are literals, so every SERVER-based field is a compile-time constant
     * that the compiler copies into calling classes; changing SERVER or a path means recompiling
     * those callers, not just this class.
     */
    public static final String LOGIN = SERVER + "/yxServer/user/login.action";

    public static final String REGISTER = SERVER + "/yxServer/user/register.action";

    public static final String CODE = SERVER + "/yxServer/user/code.action";

    public static final String MODIFY_PWD = SERVER + "/yxServer/user/forget.action";

    public static final String USER_INFO = SERVER + "/yxServer/user/perByUserId.action";

    public static final String MODIFY_INFO = SERVER + "/yxServer/user/update/info.action";

    public static final String MY_PAY = SERVER + "/yxServer/pay/user/balance.action";

    public static final String ADD_CARD = SERVER + "/yxServer/worker/worAddAccount.action";

    public static final String CARD = SERVER + "/yxServer/user/card/list.action";

    public static final String DELETE_CARD = SERVER + "/yxServer/qps/account/delete.action";

    public static final String CASH = SERVER + "/yxServer/worker/worApplyMoney.action";

    public static final String CREDIT = SERVER + "/yxServer/user/score/list.action";

    public static final String RED_BAG = SERVER + "/yxServer/user/coupon/list.action";

    public static final String BALANCE = SERVER + "/yxServer/user/wallet.action";

    public static final String RECHARGE_BY_ALI = SERVER + "/yxServer/pay/user/ali/for/balance.action";

    public static final String MY_ORDER = SERVER + "/yxServer/user/order.action";

    public static final String CANCEL_ORDER = SERVER + "/yxServer/user/order/cancel.action";

    public static final String INVITE = SERVER + "/yxServer/user/invet/money.action";

    public static final String SUGGESTION = SERVER + "/yxServer/user/feed/back.action";

    public static final String DETAIL = SERVER + "/yxServer/qps/myMerchant.action";

    public static final String GPS = SERVER + "/yxServer/user/update/gps.action";

    public static final String COLLECTION = SERVER + "/yxServer/user/collect.action";

    public static final String GET_RECHARGE = SERVER + "/yxServer/user/recharge.action";

    /**
     * GET_ORDER, QPS_GET_ORDER and RECHARGE_ORDER share the pay/create prefix, while the other
     * payment endpoints in this file differ by a scan prefix or by a final for/balance or for/qps
     * segment, so the path, not the field name, tells which server action is hit.
     */
    public static final String GET_ORDER = SERVER + "/yxServer/pay/create/order.action";

    public static final String QPS_GET_ORDER = SERVER + "/yxServer/pay/create/qps/order.action";

    public static final String RECHARGE_ORDER = SERVER + "/yxServer/pay/create/balance/order.action";

    public static final String ALI_PAY = SERVER + "/yxServer/pay/user/scan/ali.action";

    public static final String WECHAT_PAY = SERVER + "/yxServer/pay/user/scan/wx.action";

    public static final String PAY2B_MY_PAY = SERVER + "/yxServer/pay/user/balance/for/qps.action";

    public static final String PAY2B_ALI_PAY = SERVER + "/yxServer/pay/user/ali/for/qps.action";

    public static final String PAY2B_WECHAT_PAY = SERVER + "/yxServer/pay/user/wx/for/qps.action";

    public static final String WECHAT_LOGIN = SERVER + "/yxServer/user/wx/login.action";

    public static final String CYCLE_WECHAT = SERVER + "/yxServer/user/get/order/state.action";

    public static final String GET_TOKEN = SERVER + "/yxServer/user/rong/token.action";

    public static final String ADD_FRIEND = SERVER + "/yxServer/user/insert/friend.action";

    public static final String ACCEPT_FRIEND = SERVER + "/yxServer/user/accept/friend.action";

    public static final String FRIEND_LIST = SERVER + "/yxServer/user/friend/list.action";

    public static final String NEW_FRIEND_LIST = SERVER + "/yxServer/user/friend/request.action";

    public static final String FRIEND_INFO = SERVER + "/yxServer/user/info.action";

    public static final String FIRST_MESSAGE = SERVER + "/yxServer/user/sys/msg.action";

    public static final String SYSTEM_MSG = SERVER + "/yxServer/user/msg.action";

    public static final String KICK_PUSH = SERVER + "/yxServer/user/push/msg.action";

    public static final String CONFIRM_PHONE = SERVER + "/yxServer/user/update/unionId.action";

    public static final String RECHARGE_BY_WECHAT = SERVER + "/yxServer/pay/user/wx/for/balance.action";

    public static final String PAY_PWD = SERVER + "/yxServer/user/update/pay/pwd.action";

    public static final String NEARBY_ROOM = SERVER + "/yxServer/user/around/qps.action";

    public static final String FIND_ROOM = SERVER + "/yxServer/user/find/qps.action";

    public static final String FIND_PEOPLE = SERVER + "/yxServer/user/find/user.action";

    public static final String NEARBY_PEOPLE = SERVER + "/yxServer/user/around.action";

    public static final String COLLECTION_LIST = SERVER + "/yxServer/user/collect/list.action";

    public static final String DELETE_COLLECTION = SERVER + "/yxServer/user/delete/collect.action";

    public static final String DELETE_ORDER = SERVER + "/yxServer/user/delete/order.action";

    public static final String PAY_CREDIT = SERVER + "/yxServer/user/get/score.action";

    public static final String MACHINE_MONEY = SERVER + "/yxServer/user/machine/fee.action";

    public static final String HOME = SERVER + "/yxServer/user/home.action";

    public static final String NEW_CARD = SERVER + "/yxServer/worker/bankName.action";

    public static final String UPLOAD = SERVER + "/yxServer/uploadImage.action";

    /**
     * UPDATE is built from its own host rather than SERVER and already carries type=1 in its
     * query, so callers must add further parameters with & rather than ?.
     */
    public static final String UPDATE = "https://app-server.example" + "/yxServer/worker/vsersionUpdate.action?type=1";

    /**
     * These four fields are not final, so any code can reassign them at run time, and readers see
     * the latest value rather than an inlined constant.
     */
    public static String MAJ = "https://downloads-a.example/apk/mahjong.apk";

    public static String CHPAI = "https://downloads-a.example/apk/lgpoker.apk";

    public static String CHAOHU = "https://downloads-b.example/filedownload/GameBase.apk";

    public static String SONGYUAN = "https://downloads-c.example/symjfd/SYMJ.apk";

    /**
     * Builds the WeChat OAuth access-token request by joining fixed appid, secret and grant_type
     * parts around the given code; code is appended as given, so it must already be safe for a
     * query string, and a null code yields the text null in the URL.
     */
    public static String getWXaccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?";
        String appid_key = "appid=" + "YOUR_WECHAT_APP_ID";
        String secret_key = "&secret=" + "YOUR_WECHAT_APP_SECRET";
        String code_key = "&code=" + code;
        String type = "&grant_type=authorization_code";

        return url + appid_key + secret_key + code_key + type;
    }

    /**
     * Builds the WeChat userinfo request from an access token and open id, in that order; like the
     * method above it only concatenates, so null arguments appear as the text null.
     */
    public static String getWeChatUser(String access_token, String open_id) {
        String url = "https://api.weixin.qq.com/sns/userinfo?";
        String token = "access_token=" + access_token;
        String id = "&openid=" + open_id;

        return url + token + id;
    }
}
