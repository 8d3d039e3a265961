// Stand-in for the app's server: its in-memory state, seeded from stubs/server/seed.json.
package yxserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

class Store {
    final String base;
    final JSONObject seed;
    final List<JSONObject> users, rooms, machines, messages, requests, wallet, orders, wechat;
    final List<JSONObject> coupons = new ArrayList<>(), credits = new ArrayList<>(), collections = new ArrayList<>(),
            cards = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, JSONObject> codes = new HashMap<>();
    final Map<String, String> wxTokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Set<String> pics = new HashSet<>();
    final Random rnd = new Random();
    private int seq = 1000;

    Store(String base, String seedPath) throws Exception {
        this.base = base;
        seed = (JSONObject) absolute(JSON.parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        users = list("users");
        rooms = list("rooms");
        machines = list("machines");
        messages = list("messages");
        requests = list("friend_requests");
        wallet = list("wallet");
        orders = list("orders");
        wechat = list("wechat");
        for (JSONObject u : users) {
            JSONObject seeded = (JSONObject) u.clone();
            u.putAll(newUser(u.getIntValue("user_id"), u.getString("user_phone"), u.getString("user_pwd")));
            u.putAll(seeded);
        }
    }

    private List<JSONObject> list(String key) {
        JSONArray a = seed.getJSONArray(key);
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** Seed strings "pic/..." name generated pictures: they become absolute URLs on this server. */
    private Object absolute(Object o) {
        if (o instanceof String && ((String) o).startsWith("pic/")) {
            pics.add((String) o);
            return base + "/" + o;
        }
        if (o instanceof JSONObject) for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) e.setValue(absolute(e.getValue()));
        if (o instanceof JSONArray) ((JSONArray) o).replaceAll(this::absolute);
        return o;
    }

    byte[] picture(String name) throws Exception {
        byte[] b = images.get(name);
        if (b == null && pics.contains(name)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int colour = name.hashCode() & 0xFFFFFF;
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, colour);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, b = out.toByteArray());
        }
        return b;
    }

    int next() { return ++seq; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    String token(String prefix) { return prefix + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime()); }

    // ---- answers and params

    static JSONObject ans(boolean ok, String msg, JSONObject data) {
        JSONObject o = new JSONObject();
        o.put("success", ok);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject d = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) d.put((String) kv[i], kv[i + 1]);
        return d;
    }

    static JSONObject ok(String msg, Object... kv) { return ans(true, msg, obj(kv)); }

    static JSONObject fail(String msg, Object... kv) { return ans(false, msg, obj(kv)); }

    static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v; }

    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }

    static double dbl(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return Double.NaN; } }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    static <T> List<T> page(List<T> l, Map<String, String> p) {
        int from = Math.max(0, num(str(p, "page")));
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + 10)));
    }

    /** Items of l that pass f, newest first by the time in key (later-added first on a tie). */
    static List<JSONObject> newest(List<JSONObject> l, String key, Predicate<JSONObject> f) {
        List<JSONObject> r = l.stream().filter(f).collect(Collectors.toList());
        Collections.reverse(r);
        r.sort((a, b) -> b.getString(key).compareTo(a.getString(key)));
        return r;
    }

    static JSONObject find(List<JSONObject> l, Predicate<JSONObject> f) { return l.stream().filter(f).findFirst().orElse(null); }

    // ---- places

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The position sent (user_lat, user_log), else the user's stored one. */
    static double[] at(Map<String, String> p, JSONObject user) {
        double lat = dbl(str(p, "user_lat")), log = dbl(str(p, "user_log"));
        if (Double.isNaN(lat) || Double.isNaN(log)) {
            lat = user == null ? 0 : user.getDoubleValue("user_lat");
            log = user == null ? 0 : user.getDoubleValue("user_log");
        }
        return new double[]{lat, log};
    }

    /** km from at (0 when at is unknown) to the position stored in o. */
    static double km(double[] at, JSONObject o, String lat, String log) {
        return at[0] == 0 && at[1] == 0 ? 0 : round(km(at[0], at[1], o.getDoubleValue(lat), o.getDoubleValue(log)));
    }

    // ---- users

    JSONObject user(int id) { return find(users, u -> u.getIntValue("user_id") == id); }

    /** The caller: user_id, else userId, else the common userid. */
    JSONObject user(Map<String, String> p) {
        for (String k : new String[]{"user_id", "userId", "userid"}) if (!str(p, k).isEmpty()) return user(num(str(p, k)));
        return null;
    }

    JSONObject byPhone(String phone) { return find(users, u -> phone.equals(u.getString("user_phone"))); }

    JSONObject byUnion(String union) { return find(users, u -> union.equals(u.getString("union_id"))); }

    static boolean located(JSONObject u) { return u.getDoubleValue("user_lat") != 0 || u.getDoubleValue("user_log") != 0; }

    JSONObject newUser(int id, String phone, String pwd) {
        return obj("user_id", id, "user_phone", phone, "user_pwd", pwd, "nickname", "牌友" + phone.substring(Math.max(0, phone.length() - 4)),
                "user_img_url", seed.getString("default_avatar"), "rong_token", token("rt"), "union_id", "", "is_old", "0",
                "user_lat", 0.0, "user_log", 0.0, "usual_city", "", "user_state", 1, "user_balance", 0.0, "user_level", 1,
                "user_sex", 1, "user_birthday", "", "pay_pwd", "", "pay_pwd_state", "0", "invet_code", String.format("YX%05d", id));
    }

    JSONObject addUser(String phone, String pwd) {
        JSONObject u = newUser(next(), phone, pwd);
        users.add(u);
        JSONArray gifts = seed.getJSONArray("new_user_coupons");
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            JSONObject c = (JSONObject) gifts.getJSONObject(i).clone();
            c.putAll(obj("coupon_id", next(), "user_id", u.get("user_id"), "coupon_state", 1));
            coupons.add(c);
        }
        return u;
    }

    /** U: the user as the app reads it, counts up to date, no passwords. */
    JSONObject view(JSONObject user) {
        int id = user.getIntValue("user_id");
        JSONObject u = (JSONObject) user.clone();
        u.remove("pay_pwd");
        u.remove("gps_time");
        u.put("user_pwd", "");
        u.put("red_bao_num", usableCoupons(id).size());
        u.put("credit", credits.stream().filter(c -> c.getIntValue("user_id") == id)
                .mapToInt(c -> c.getIntValue("change_score") * (c.getIntValue("change_type") == 1 ? 1 : -1)).sum());
        u.put("collection_num", collections.stream().filter(c -> c.getIntValue("user_id") == id).count());
        return u;
    }

    // ---- SMS codes

    String newCode(String phone, String type) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(phone + "#" + type, obj("code", code, "time", System.currentTimeMillis(), "used", false));
        System.out.println("[yxserver] SMS code phone=" + phone + " type=" + type + " code=" + code);
        return code;
    }

    /** True once for the newest unused code of (phone, type) younger than 10 minutes. */
    boolean useCode(String phone, String type, String code) {
        JSONObject c = codes.get(phone + "#" + type);
        if (c == null || c.getBooleanValue("used") || !c.getString("code").equals(code)
                || System.currentTimeMillis() - c.getLongValue("time") > 600_000) return false;
        c.put("used", true);
        return true;
    }

    // ---- money

    List<JSONObject> usableCoupons(int uid) {
        return coupons.stream().filter(c -> c.getIntValue("user_id") == uid && c.getIntValue("coupon_state") == 1
                && !c.containsKey("order_no")).collect(Collectors.toList());
    }

    void walletEntry(int uid, String label, double amount, int stuats) {
        wallet.add(obj("wal_id", next(), "user_id", uid, "wal_change_type", label, "wal_change_num", round(amount),
                "wal_change_time", now(), "wal_stuats", stuats, "wal_img", ""));
    }

    JSONObject order(String no) { return find(orders, o -> o.getString("order_no").equals(no)); }

    JSONObject newOrder(int kind, JSONObject user, double total) {
        JSONObject o = obj("order_no", String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$04d", new Date(), next()),
                "kind", kind, "user_id", user.getIntValue("user_id"), "total_fee", round(Math.max(0, total)), "reward", 0.0,
                "order_state", 0, "create_time", now());
        orders.add(o);
        return o;
    }

    static final String[] TITLES = {"", "扫码支付", "买单支付", "余额充值"};

    /** What a paid order does: state 1, coupon used, a recharge credited with its reward, credit booked. Answers the points. */
    int settle(JSONObject o, String channel) {
        int uid = o.getIntValue("user_id"), kind = o.getIntValue("kind");
        double total = o.getDoubleValue("total_fee");
        JSONObject user = user(uid);
        o.putAll(obj("order_state", 1, "channel", channel, "pay_time", now()));
        if (kind == 3) {
            double reward = o.getDoubleValue("reward");
            user.put("user_balance", round(user.getDoubleValue("user_balance") + total + reward));
            walletEntry(uid, "充值", total, 1);
            if (reward > 0) walletEntry(uid, "充值奖励", reward, 1);
        } else {
            JSONObject c = find(coupons, x -> o.getString("order_no").equals(x.getString("order_no")));
            if (c != null) c.put("coupon_state", 2);
        }
        int score = (int) Math.floor(total + 1e-9);
        o.put("score", score);
        if (score > 0) credits.add(obj("id", next(), "user_id", uid, "change_title", TITLES[kind], "change_time", now(),
                "change_type", 1, "change_score", score));
        return score;
    }
}
