package com.selvarix.user;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

/** The phone's network: while it is down, every request fails before it is sent, as with no connection. */
public final class Network {

    public static void down() {
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                throw new IOException("no network");
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
    }

    public static void up() {
        CookieHandler.setDefault(null);
    }
}
