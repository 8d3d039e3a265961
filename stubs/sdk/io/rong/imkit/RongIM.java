// Stand-in for RongCloud's IMKit entry point (the chat service cannot be had here).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;
    private static UserInfoProvider userInfoProvider;
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context) {
    }

    /** While set, the chat service cannot be reached: connect reports this error (tests set it). */
    public static RongIMClient.ErrorCode unreachable;

    /** A non-empty token connects (onSuccess gets the token); an empty or null one is refused. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unreachable != null) {
                    callback.onError(unreachable);
                } else if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /** The service side reports a connection status (e.g. KICKED_OFFLINE_BY_OTHER_CLIENT); tests call it. */
    public static void reportConnectionStatus(final RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(status);
                }
            }
        });
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static void setLocationProvider(LocationProvider provider) {
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
    }

    public void setMessageAttachedUserInfo(boolean state) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** The service asks for a user it shows: from its cache, else from the app's provider (which may fill the cache later). */
    public UserInfo getUserInfo(String userId) {
        UserInfo cached = userInfoCache.get(userId);
        return cached != null || userInfoProvider == null ? cached : userInfoProvider.getUserInfo(userId);
    }

    public void logout() {
    }

    /** Opens the private chat as rong://<package>/conversation/private?targetId=…&title=… */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
