// Stand-in for RongCloud's crash handler: hands every uncaught exception on to the handler it replaced.
package io.rong.imlib.ipc;

import android.content.Context;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public RongExceptionHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
