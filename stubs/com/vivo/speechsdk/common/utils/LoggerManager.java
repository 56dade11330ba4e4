// Stand-in for the vivo speech SDK's logger registry: a logger per session id that writes through
// LogUtil with the id in front of each message.
package com.vivo.speechsdk.common.utils;

public class LoggerManager {
    public static ILog getLogger(final int id) {
        return new ILog() {
            public void d(String tag, String msg) {
                LogUtil.d(tag, id + " " + msg);
            }

            public void i(String tag, String msg) {
                LogUtil.i(tag, id + " " + msg);
            }

            public void w(String tag, String msg) {
                LogUtil.w(tag, id + " " + msg);
            }

            public void e(String tag, String msg) {
                LogUtil.e(tag, id + " " + msg);
            }
        };
    }
}
