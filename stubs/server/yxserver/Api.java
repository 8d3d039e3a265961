// Stand-in for the app's server: the answers to the app's calls, by path, computed from the Store.
package yxserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.Collectors;

import static yxserver.Store.*;

class Api {
    interface H { JSONObject run(Map<String, String> p) throws Exception; }

    private final Map<String, H> routes = new HashMap<>();
    private final Store s;
    private static final String BAD_CODE = "验证码错误或已失效", NO_USER = "用户不存在", NO_ORDER = "订单不存在";

    Api(Store s) {
        this.s = s;
        account();
        rooms();
        people();
        mine();
        orders();
        wechat();
    }

    JSONObject call(String path, Map<String, String> p) throws Exception {
        H h = routes.get(path);
        return h == null ? null : h.run(p);
    }

    private void on(String path, H h) { routes.put("/yxServer/" + path + ".action", h); }

    JSONObject upload(byte[] data, String ext) {
        if (data == null || data.length == 0) return fail("没有收到图片");
        String name = "up/" + s.next() + ext;
        s.images.put(name, data);
        JSONObject a = ok("上传成功");
        a.put("image_url", s.base + "/" + name);
        return a;
    }

    private void account() {
        on("user/code", p -> {
            String phone = str(p, "phone"), type = str(p, "type");
            if (!phone.matches("\\d{11}")) return fail("请输入正确的手机号");
            if (!type.equals("1") && !type.equals("2")) return fail("验证码类型错误");
            boolean known = s.byPhone(phone) != null;
            if (type.equals("1") && known) return fail("该手机号已注册");
            if (type.equals("2") && !known) return fail("该手机号未注册");
            s.newCode(phone, type);
            return ok("验证码已发送");
        });
        on("user/register", p -> {
            String phone = str(p, "user_phone"), pwd = str(p, "user_pwd"), union = str(p, "union_id");
            if (!phone.matches("\\d{11}")) return fail("请输入正确的手机号");
            if (s.byPhone(phone) != null) return fail("该手机号已注册");
            if (pwd.isEmpty()) return fail("请输入密码");
            if (!union.isEmpty() && s.byUnion(union) != null) return fail("该微信已绑定其他账号");
            if (!s.useCode(phone, "1", str(p, "code"))) return fail(BAD_CODE);
            JSONObject u = s.addUser(phone, pwd);
            if (!str(p, "nickname").isEmpty()) u.put("nickname", str(p, "nickname"));
            if (!str(p, "user_img_url").isEmpty()) u.put("user_img_url", str(p, "user_img_url"));
            if (str(p, "user_sex").equals("2")) u.put("user_sex", 2);
            u.put("union_id", union);
            return ok("注册成功");
        });
        on("user/login", p -> {
            JSONObject u = s.byPhone(str(p, "user_phone"));
            if (u == null || !u.getString("user_pwd").equals(str(p, "user_pwd"))) return fail("手机号或密码错误");
            return ans(true, "登录成功", s.view(u));
        });
        on("user/forget", p -> {
            JSONObject u = s.byPhone(str(p, "user_phone"));
            if (u == null) return fail("该手机号未注册");
            if (str(p, "user_pwd").isEmpty()) return fail("请输入密码");
            if (!s.useCode(u.getString("user_phone"), "2", str(p, "code"))) return fail(BAD_CODE);
            u.put("user_pwd", str(p, "user_pwd"));
            return ok("密码修改成功");
        });
        on("user/wx/login", p -> {
            String union = str(p, "union_id");
            if (union.isEmpty()) return fail("微信授权失败", "wx_state", 0);
            JSONObject u = s.byUnion(union);
            return u == null ? ok("请绑定手机号", "wx_state", 0) : ok("登录成功", "wx_state", 1, "userInfo", s.view(u));
        });
        on("user/update/unionId", p -> {
            String union = str(p, "union_id");
            JSONObject u = s.byPhone(str(p, "user_phone")), other = union.isEmpty() ? null : s.byUnion(union);
            if (union.isEmpty()) return fail("微信授权失败");
            if (u == null) return fail("该手机号未注册");
            if (other != null && other != u) return fail("该微信已绑定其他账号");
            if (!s.useCode(u.getString("user_phone"), "2", str(p, "code"))) return fail(BAD_CODE);
            u.put("union_id", union);
            return ok("绑定成功", "userInfo", s.view(u));
        });
        on("user/rong/token", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            u.put("rong_token", s.token("rt"));
            return ok("获取成功", "rong_token", u.getString("rong_token"));
        });
        on("user/perByUserId", p -> {
            JSONObject u = s.user(p);
            return u == null ? fail(NO_USER) : ok("获取成功", "userInfo", s.view(u));
        });
        on("user/update/info", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            for (String k : new String[]{"nickname", "user_img_url", "user_birthday", "usual_city"})
                if (p.containsKey(k)) u.put(k, str(p, k));
            if (p.containsKey("user_sex")) u.put("user_sex", str(p, "user_sex").equals("2") ? 2 : 1);
            return ok("修改成功");
        });
        on("user/update/pay/pwd", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            if (!str(p, "pay_pwd").matches("\\d{6}")) return fail("支付密码须为6位数字");
            if (!s.useCode(u.getString("user_phone"), "2", str(p, "code"))) return fail(BAD_CODE);
            u.putAll(obj("pay_pwd", str(p, "pay_pwd"), "pay_pwd_state", "1"));
            return ok("支付密码设置成功");
        });
        on("user/update/gps", p -> {
            JSONObject u = s.user(p);
            double lat = dbl(str(p, "user_lat")), log = dbl(str(p, "user_log"));
            if (u == null) return fail(NO_USER);
            if (Double.isNaN(lat) || Double.isNaN(log)) return fail("位置无效");
            u.putAll(obj("user_lat", lat, "user_log", log, "gps_time", now()));
            return ok("位置已更新");
        });
    }

    // ---- rooms

    private static boolean inCity(JSONObject room, String city) {
        String c = city.replace("市", ""), r = room.getString("qps_city").replace("市", "");
        return c.isEmpty() || r.contains(c) || c.contains(r);
    }

    /** R rows of the rooms that pass f, nearest first. */
    private List<JSONObject> roomRows(double[] at, java.util.function.Predicate<JSONObject> f) {
        return s.rooms.stream().filter(f).map(r -> {
            JSONObject row = (JSONObject) r.clone();
            row.remove("images");
            row.remove("goods");
            row.put("distance", money(km(at, r, "qps_lat", "qps_log")));
            return row;
        }).sorted(Comparator.comparingDouble(r -> r.getDoubleValue("distance"))).collect(Collectors.toList());
    }

    private JSONObject room(int id) { return find(s.rooms, r -> r.getIntValue("qps_id") == id); }

    private JSONObject collection(int uid, int qps) {
        return find(s.collections, c -> c.getIntValue("user_id") == uid && c.getIntValue("qps_id") == qps);
    }

    private void rooms() {
        on("user/home", p -> {
            String city = str(p, "city");
            return ok("获取成功", "android_code", s.seed.getIntValue("android_code"), "banner", s.seed.getJSONArray("banners"),
                    "gameList", s.seed.getJSONArray("games"),
                    "popQps", roomRows(at(p, s.user(p)), r -> r.getIntValue("is_recommend") == 1 && inCity(r, city)));
        });
        on("user/around/qps", p -> ok("获取成功", "userList",
                page(roomRows(at(p, s.user(p)), r -> inCity(r, str(p, "city"))), p)));
        on("user/find/qps", p -> ok("获取成功", "userList", page(roomRows(at(p, s.user(p)),
                r -> inCity(r, str(p, "city")) && r.getString("qps_name").contains(str(p, "name"))), p)));
        on("qps/myMerchant", p -> {
            JSONObject r = room(num(str(p, "qps_id"))), u = s.user(p);
            if (r == null) return fail("店铺不存在");
            JSONObject d = obj("is_collection", u != null && collection(u.getIntValue("user_id"), r.getIntValue("qps_id")) != null ? "1" : "0",
                    "qpsImgList", r.getJSONArray("images").stream().map(i -> obj("image_url", i)).collect(Collectors.toList()),
                    "goodList", r.getJSONArray("goods").stream().map(g -> { JSONObject x = (JSONObject) ((JSONObject) g).clone(); x.put("buy_num", 0); return x; }).collect(Collectors.toList()));
            for (String k : new String[]{"qps_name", "qps_address", "qps_phone", "qps_lat", "qps_log", "start_time", "rest_time", "area_content"})
                d.put(k, r.get(k));
            d.put("qps_score", r.getString("qps_score"));
            d.put("qps_state", r.getString("qps_state"));
            return ans(true, "获取成功", d);
        });
        on("user/collect", p -> {
            JSONObject u = s.user(p), r = room(num(str(p, "collection_id")));
            if (u == null || r == null) return fail(u == null ? NO_USER : "店铺不存在");
            if (collection(u.getIntValue("user_id"), r.getIntValue("qps_id")) == null)
                s.collections.add(obj("coll_id", s.next(), "user_id", u.getIntValue("user_id"), "qps_id", r.getIntValue("qps_id"), "time", now()));
            return ok("收藏成功");
        });
        on("user/delete/collect", p -> {
            JSONObject u = s.user(p);
            JSONObject c = u == null ? null : collection(u.getIntValue("user_id"), num(str(p, "collection_id")));
            if (c == null) return fail("未收藏该店铺");
            s.collections.remove(c);
            return ok("已取消收藏");
        });
        on("user/collect/list", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            double[] at = at(p, u);
            List<JSONObject> l = newest(s.collections, "time", c -> c.getIntValue("user_id") == u.getIntValue("user_id"));
            return ok("获取成功", "collList", page(l, p).stream().map(c -> {
                JSONObject r = room(c.getIntValue("qps_id"));
                JSONObject x = obj("coll_id", c.get("coll_id"), "collection_id", c.get("qps_id"), "distance", km(at, r, "qps_lat", "qps_log"));
                for (String k : new String[]{"qps_id", "qps_name", "qps_door_img", "qps_area", "qps_phone", "qps_lat", "qps_log"}) x.put(k, r.get(k));
                return x;
            }).collect(Collectors.toList()));
        });
    }

    // ---- nearby people, friends, messages

    private List<JSONObject> peopleRows(Map<String, String> p, java.util.function.Predicate<JSONObject> f) {
        JSONObject me = s.user(p);
        double[] at = at(p, me);
        return s.users.stream().filter(u -> u != me && f.test(u))
                .sorted(Comparator.comparing((JSONObject u) -> !located(u)).thenComparingDouble(u -> km(at, u, "user_lat", "user_log")))
                .map(u -> obj("user_id", u.get("user_id"), "nickname", u.get("nickname"), "user_img_url", u.get("user_img_url"),
                        "user_sex", u.get("user_sex"), "distance", money(located(u) ? km(at, u, "user_lat", "user_log") : 0)))
                .collect(Collectors.toList());
    }

    private static int age(String birthday) {
        int y = birthday.length() >= 4 ? num(birthday.substring(0, 4)) : -1;
        return y > 0 ? Calendar.getInstance().get(Calendar.YEAR) - y : 0;
    }

    private JSONObject request(int from, int to) {
        return find(s.requests, r -> r.getIntValue("from") == from && r.getIntValue("to") == to);
    }

    private List<JSONObject> friendLinks(int uid) {
        return newest(s.requests, "create_time", r -> r.getIntValue("state") == 2 && (r.getIntValue("from") == uid || r.getIntValue("to") == uid));
    }

    private List<JSONObject> messagesFor(int uid) {
        return newest(s.messages, "msg_time", m -> m.getIntValue("user_id") == 0 || m.getIntValue("user_id") == uid).stream()
                .map(m -> obj("msg_title", m.get("msg_title"), "msg_content", m.get("msg_content"), "msg_time", m.get("msg_time"), "msg_url", m.get("msg_url")))
                .collect(Collectors.toList());
    }

    private void people() {
        on("user/around", p -> ok("获取成功", "userList", page(peopleRows(p, Store::located), p)));
        on("user/find/user", p -> ok("获取成功", "userList", page(peopleRows(p, u -> u.getString("nickname").contains(str(p, "name"))), p)));
        on("user/insert/friend", p -> {
            JSONObject u = s.user(p), f = s.user(num(str(p, "friend_id")));
            if (u == null || f == null) return fail(NO_USER);
            int me = u.getIntValue("user_id"), to = f.getIntValue("user_id");
            if (me == to) return fail("不能添加自己为好友");
            if (friendLinks(me).stream().anyMatch(r -> r.getIntValue("from") == to || r.getIntValue("to") == to)) return fail("你们已经是好友了");
            JSONObject r = request(me, to);
            if (r == null) s.requests.add(r = obj("id", s.next(), "from", me, "to", to, "state", 1));
            r.putAll(obj("content", str(p, "content"), "create_time", now()));
            return ok("好友请求已发送");
        });
        on("user/friend/request", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            return ok("获取成功", "friendList", newest(s.requests, "create_time", r -> r.getIntValue("to") == u.getIntValue("user_id")).stream().map(r -> {
                JSONObject f = s.user(r.getIntValue("from"));
                return obj("friend_id", f.get("user_id"), "friend_nickname", f.get("nickname"), "friend_img_url", f.get("user_img_url"),
                        "friend_age", age(f.getString("user_birthday")), "content", r.get("content"), "friend_content", r.get("content"),
                        "create_time", r.get("create_time"), "state", r.get("state"));
            }).collect(Collectors.toList()));
        });
        on("user/accept/friend", p -> {
            JSONObject u = s.user(p);
            JSONObject r = u == null ? null : request(num(str(p, "friend_id")), u.getIntValue("user_id"));
            if (r == null) return fail("好友请求不存在");
            r.putAll(obj("state", 2, "create_time", now()));
            return ok("已添加为好友");
        });
        on("user/friend/list", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            int me = u.getIntValue("user_id");
            double[] at = at(p, u);
            return ok("获取成功", "friendList", page(friendLinks(me), p).stream().map(r -> {
                JSONObject f = s.user(r.getIntValue("from") == me ? r.getIntValue("to") : r.getIntValue("from"));
                String nick = f.getString("nickname"), first = nick.isEmpty() ? "#" : nick.substring(0, 1).toUpperCase();
                return obj("friend_id", f.get("user_id"), "friend_nickname", nick, "friend_img_url", f.get("user_img_url"),
                        "friend_sex", f.getString("user_sex"), "friend_age", age(f.getString("user_birthday")), "friend_level", f.get("user_level"),
                        "distance", money(located(f) ? km(at, f, "user_lat", "user_log") : 0),
                        "letters", first.matches("[A-Z]") ? first : "#", "state", 2);
            }).collect(Collectors.toList()));
        });
        on("user/info", p -> {
            JSONObject u = s.user(p);
            return u == null ? fail(NO_USER) : ok("获取成功", "userInfo",
                    obj("user_id", u.get("user_id"), "nickname", u.get("nickname"), "user_img_url", u.get("user_img_url")));
        });
        on("user/sys/msg", p -> {
            JSONObject u = s.user(p);
            int me = u == null ? 0 : u.getIntValue("user_id");
            List<JSONObject> msgs = messagesFor(me), reqs = newest(s.requests, "create_time", r -> r.getIntValue("to") == me);
            JSONObject req = reqs.isEmpty() ? obj("content", "", "create_time", "") : reqs.get(0);
            return ok("获取成功", "sysMsg", msgs.isEmpty() ? obj("msg_title", "", "msg_content", "", "msg_time", "", "msg_url", "0") : msgs.get(0),
                    "friendMsg", obj("friend_content", req.get("content"), "content", req.get("content"), "create_time", req.get("create_time")));
        });
        on("user/msg", p -> {
            JSONObject u = s.user(p);
            return ok("获取成功", "msgList", page(messagesFor(u == null ? 0 : u.getIntValue("user_id")), p));
        });
    }

    // ---- my profile, wallet, cards, credit, coupons

    private JSONObject cardName(String num) {
        JSONArray t = s.seed.getJSONArray("card_prefixes");
        return t.stream().map(x -> (JSONObject) x).filter(x -> num.startsWith(x.getString("prefix")))
                .max(Comparator.comparingInt(x -> x.getString("prefix").length())).orElse(null);
    }

    private void mine() {
        on("user/invet/money", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            return ok("获取成功", "total_money", money(s.wallet.stream().filter(w -> w.getIntValue("user_id") == u.getIntValue("user_id")
                    && w.getBooleanValue("rebate")).mapToDouble(w -> w.getDoubleValue("wal_change_num")).sum()));
        });
        on("user/feed/back", p -> {
            if (str(p, "feed_content").trim().isEmpty()) return fail("请输入反馈内容");
            JSONObject f = new JSONObject(new HashMap<String, Object>(p));
            f.put("create_time", now());
            s.feedback.add(f);
            return ok("感谢您的反馈");
        });
        on("user/wallet", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            return ok("获取成功", "wallet", page(newest(s.wallet, "wal_change_time", w -> w.getIntValue("user_id") == u.getIntValue("user_id")), p));
        });
        on("user/card/list", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            return ok("获取成功", "cardItems", s.cards.stream().filter(c -> c.getIntValue("user_id") == u.getIntValue("user_id")).collect(Collectors.toList()));
        });
        on("qps/account/delete", p -> {
            JSONObject u = s.user(p);
            JSONObject c = find(s.cards, x -> x.getIntValue("card_id") == num(str(p, "card_id")) && u != null && x.getIntValue("user_id") == u.getIntValue("user_id"));
            if (c == null) return fail("银行卡不存在");
            s.cards.remove(c);
            return ok("删除成功");
        });
        on("worker/bankName", p -> {
            JSONObject c = cardName(str(p, "card_num"));
            if (c == null) return fail("无法识别该银行卡");
            String name = c.getString("card_name");
            return ok("查询成功", "card_name", name, "bank_name", name.split("·")[0], "card_type", name.substring(name.lastIndexOf('-') + 1));
        });
        on("worker/worAddAccount", p -> {
            JSONObject u = s.user(p), c = cardName(str(p, "card_num"));
            String num = str(p, "card_num"), name = str(p, "card_name").isEmpty() && c != null ? c.getString("card_name") : str(p, "card_name");
            if (u == null) return fail(NO_USER);
            if (!num.matches("\\d{12,19}") || name.isEmpty()) return fail("无法识别该银行卡");
            int uid = u.getIntValue("user_id");
            if (find(s.cards, x -> x.getIntValue("user_id") == uid && x.getString("card_num").equals(num)) != null) return fail("该银行卡已添加");
            s.cards.add(obj("card_id", s.next(), "user_id", uid, "card_name", name, "card_num", num));
            return ok("添加成功");
        });
        on("user/score/list", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            return ok("获取成功", "scoreList", page(newest(s.credits, "change_time", c -> c.getIntValue("user_id") == u.getIntValue("user_id")), p));
        });
        on("user/coupon/list", p -> {
            JSONObject u = s.user(p);
            return u == null ? fail(NO_USER) : ok("获取成功", "couponList", s.usableCoupons(u.getIntValue("user_id")));
        });
        on("user/recharge", p -> ok("获取成功", "data", s.seed.getJSONArray("recharge")));
    }

    // ---- orders and payment

    /** The order named by order_no if it is of this kind, not cancelled, and the caller's (when a caller is named). */
    private JSONObject ownOrder(Map<String, String> p, int kind) {
        JSONObject o = s.order(str(p, "order_no")), u = s.user(p);
        if (o == null || o.getBooleanValue("cancelled") || (kind > 0 && o.getIntValue("kind") != kind)) return null;
        return u != null && u.getIntValue("user_id") != o.getIntValue("user_id") ? null : o;
    }

    private static final JSONObject TAKEN = new JSONObject();

    /** The usable coupon named by coupon_id, TAKEN when it is not the user's or not usable; null when none is named. */
    private JSONObject coupon(Map<String, String> p, JSONObject u) {
        String id = str(p, "coupon_id");
        if (id.isEmpty() || id.equals("-1") || id.equals("0")) return null;
        JSONObject c = find(s.usableCoupons(u.getIntValue("user_id")), x -> x.getIntValue("coupon_id") == num(id));
        return c == null ? TAKEN : c;
    }

    private JSONObject created(JSONObject o, JSONObject coupon) {
        if (coupon != null) {
            coupon.put("order_no", o.getString("order_no"));
            o.putAll(obj("coupon_id", coupon.get("coupon_id"), "total_fee", round(Math.max(0, o.getDoubleValue("total_fee") - coupon.getDoubleValue("coupon_value")))));
        }
        return ok("下单成功", "order_no", o.getString("order_no"));
    }

    private JSONObject balancePay(Map<String, String> p, int kind) {
        JSONObject o = ownOrder(p, kind);
        if (o == null) return fail(NO_ORDER);
        if (o.getIntValue("order_state") != 0) return fail("订单已支付或已失效");
        JSONObject u = s.user(o.getIntValue("user_id"));
        double total = o.getDoubleValue("total_fee"), balance = u.getDoubleValue("user_balance");
        if (balance + 1e-9 < total) return fail("余额不足，请先充值");
        u.put("user_balance", round(balance - total));
        s.walletEntry(u.getIntValue("user_id"), TITLES[kind], total, 2);
        return ok("支付成功", "score", s.settle(o, "balance"));
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    /** The sign data for paying an unpaid order by Alipay or WeChat; the order stays unpaid. */
    private JSONObject sign(Map<String, String> p, int kind, boolean wx) throws Exception {
        JSONObject o = ownOrder(p, kind);
        if (o == null) return fail(NO_ORDER);
        if (o.getIntValue("order_state") != 0) return fail("订单已支付或已失效");
        String no = o.getString("order_no");
        o.put("channel", wx ? "wx" : "ali");
        if (!wx) {
            String text = "out_trade_no=\"" + no + "\"&subject=\"" + TITLES[kind] + "\"&total_fee=\"" + money(o.getDoubleValue("total_fee")) + "\"";
            return ok("下单成功", "order_no", no, "paySign", text + "&sign=\"" + md5(text) + "\"&sign_type=\"MD5\"");
        }
        // WeChat issues the prepayid from its unified order call; this stub makes it from "wx" and
        // the order number and never calls WeChat.
        JSONObject req = obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + no, "package", "Sign=WXPay",
                "noncestr", s.token("").substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay's signing appends &key= and the merchant's API key to the sorted pairs before
        // the MD5; this stub hashes the sorted pairs alone.
        req.put("sign", md5(new TreeMap<>(req).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"))).toUpperCase());
        return ok("下单成功", "order_no", no, "paySign", req);
    }

    private void orders() {
        on("user/order", p -> {
            JSONObject u = s.user(p);
            if (u == null) return fail(NO_USER);
            boolean paid = str(p, "state").equals("1");
            return ok("获取成功", "orderList", page(newest(s.orders, "create_time", o -> o.getIntValue("user_id") == u.getIntValue("user_id")
                    && o.getIntValue("kind") != 3 && !o.getBooleanValue("cancelled") && !o.getBooleanValue("hidden")
                    && (o.getIntValue("order_state") == 1) == paid), p).stream()
                    .map(o -> obj("order_no", o.get("order_no"), "create_time", o.get("create_time"), "total_fee", o.get("total_fee"),
                            "type", o.getString("kind"), "order_state", o.get("order_state"))).collect(Collectors.toList()));
        });
        on("user/order/cancel", p -> {
            JSONObject o = ownOrder(p, 0);
            if (o == null) return fail(NO_ORDER);
            if (o.getIntValue("order_state") == 1) return fail("订单已支付，不能取消");
            o.put("cancelled", true);
            JSONObject c = find(s.coupons, x -> o.getString("order_no").equals(x.getString("order_no")));
            if (c != null) c.remove("order_no");
            return ok("订单已取消");
        });
        on("user/delete/order", p -> {
            JSONObject o = ownOrder(p, 0);
            if (o == null) return fail(NO_ORDER);
            o.put("hidden", true);
            return ok("删除成功");
        });
        on("user/machine/fee", p -> {
            JSONObject m = find(s.machines, x -> x.getString("machine_id").equals(str(p, "machineId")));
            return m == null ? fail("机器不存在") : ok("获取成功", "machine_fee", money(m.getDoubleValue("machine_fee")), "time_fee", money(m.getDoubleValue("time_fee")));
        });
        on("pay/create/order", p -> {
            JSONObject m = find(s.machines, x -> x.getString("machine_id").equals(str(p, "machineId"))), u = s.user(p);
            int n = num(str(p, "playNo"));
            String type = str(p, "type");
            if (m == null) return fail("机器不存在");
            if (u == null) return fail(NO_USER);
            if (n <= 0 || !type.matches("[12]")) return fail("请输入购买数量");
            JSONObject c = coupon(p, u);
            if (c == TAKEN) return fail("优惠券不可用");
            JSONObject o = s.newOrder(1, u, n * m.getDoubleValue(type.equals("1") ? "machine_fee" : "time_fee"));
            o.putAll(obj("machine_id", m.get("machine_id"), "qps_id", m.get("qps_id"), "play_type", type, "play_no", n));
            return created(o, c);
        });
        on("pay/create/qps/order", p -> {
            JSONObject u = s.user(p), r = room(num(str(p, "qps_id")));
            if (u == null) return fail(NO_USER);
            if (r == null) return fail("店铺不存在");
            JSONArray lines = new JSONArray(), buy;
            try { buy = JSON.parseArray(str(p, "buyList")); } catch (Exception e) { buy = null; }
            double total = 0;
            for (int i = 0; buy != null && i < buy.size(); i++) {
                JSONObject b = buy.getJSONObject(i);
                JSONObject g = find(r.getJSONArray("goods").toJavaList(JSONObject.class), x -> x.getIntValue("good_id") == b.getIntValue("good_id"));
                if (g == null) return fail("商品不存在");
                if (b.getIntValue("buy_num") <= 0) continue;
                lines.add(obj("good_id", g.get("good_id"), "good_name", g.get("good_name"), "price", g.get("price"), "buy_num", b.getIntValue("buy_num")));
                total += g.getDoubleValue("price") * b.getIntValue("buy_num");
            }
            if (lines.isEmpty()) return fail("请选择商品");
            JSONObject c = coupon(p, u);
            if (c == TAKEN) return fail("优惠券不可用");
            JSONObject o = s.newOrder(2, u, total);
            o.putAll(obj("qps_id", r.get("qps_id"), "lines", lines));
            return created(o, c);
        });
        on("pay/create/balance/order", p -> {
            JSONObject u = s.user(p);
            double fee = dbl(str(p, "total_fee"));
            if (u == null) return fail(NO_USER);
            if (!(fee > 0)) return fail("请输入充值金额");
            JSONObject o = s.newOrder(3, u, fee), opt = find(s.seed.getJSONArray("recharge").toJavaList(JSONObject.class),
                    x -> Math.abs(dbl(x.getString("recharge_money")) - fee) < 0.005);
            if (opt != null) o.put("reward", dbl(opt.getString("reward_money")));
            return created(o, null);
        });
        on("pay/user/balance", p -> balancePay(p, 1));
        on("pay/user/balance/for/qps", p -> balancePay(p, 2));
        on("pay/user/scan/ali", p -> sign(p, 1, false));
        on("pay/user/ali/for/qps", p -> sign(p, 2, false));
        on("pay/user/ali/for/balance", p -> sign(p, 3, false));
        on("pay/user/scan/wx", p -> sign(p, 1, true));
        on("pay/user/wx/for/qps", p -> sign(p, 2, true));
        on("pay/user/wx/for/balance", p -> sign(p, 3, true));
        on("user/get/order/state", p -> {
            JSONObject o = s.order(str(p, "order_no"));
            return o == null ? fail(NO_ORDER, "order_state", 0) : ok("查询成功", "order_state", o.getIntValue("order_state"));
        });
        on("user/get/score", p -> {
            JSONObject o = s.order(str(p, "order_no"));
            if (o == null) return fail(NO_ORDER, "score", 0);
            return o.getIntValue("order_state") == 1 ? ok("获取成功", "score", o.getIntValue("score")) : fail("订单未支付", "score", 0);
        });
    }

    // ---- WeChat sign-in (its own answer shapes, no success/msg/data)

    private void wechat() {
        // WeChat's server also needs the app's appid, secret and grant_type, and it accepts each
        // code only once and only for a few minutes. This stub reads only code, so any non-empty
        // code, even one used before, gets a fresh access token for its account.
        routes.put("/sns/oauth2/access_token", p -> {
            String code = str(p, "code");
            if (code.isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
            // every code of one WeChat account, named before the code's last '-', is that account's identity
            String account = code.contains("-") ? code.substring(0, code.lastIndexOf('-')) : code;
            JSONObject id = find(s.wechat, w -> account.equals(w.getString("account")));
            if (id == null) {
                String n = String.valueOf(s.next());
                s.pics.add("pic/wx_" + n + ".png");
                s.wechat.add(id = obj("account", account, "openid", s.token("o"), "unionid", s.token("u"), "nickname", "微信用户" + n,
                        "headimgurl", s.base + "/pic/wx_" + n + ".png", "sex", 1, "province", "", "city", "", "country", "中国"));
            }
            String token = s.token("at");
            s.wxTokens.put(token, id.getString("openid"));
            return obj("access_token", token, "expires_in", 7200, "refresh_token", s.token("rf"), "openid", id.get("openid"),
                    "scope", "snsapi_userinfo", "unionid", id.get("unionid"));
        });
        routes.put("/sns/userinfo", p -> {
            String openid = s.wxTokens.get(str(p, "access_token"));
            if (openid == null || !openid.equals(str(p, "openid"))) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
            JSONObject id = (JSONObject) find(s.wechat, w -> openid.equals(w.getString("openid"))).clone();
            id.remove("account");
            id.put("privilege", new JSONArray());
            return id;
        });
    }
}
