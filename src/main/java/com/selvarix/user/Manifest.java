/*
 * Holds the custom permission string used to verify JPush messages.
 */
package com.selvarix.user;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义jpush权限验证
         */
        public static final String JPUSH_MESSAGE = "com.selvarix.user.permission.JPUSH_MESSAGE";
    }
}
