package com.selvarix.user.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.selvarix.user.R;

public class HttpUtil {

    private static RequestQueue requestQueue;

    private HttpUtil() {
    }

    public static synchronized RequestQueue getRequestQueue(final Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return toServer(context, originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /**
     * Sends a URL of the code's hosts to the server that the setting server_url names, keeping
     * its path and query.
     */
    public static String toServer(Context context, String url) {
        return context.getString(R.string.server_url) + url.replaceFirst("^[a-z]+://[^/]+", "");
    }
}
