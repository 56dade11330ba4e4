// Stand-in for the vivo speech SDK's per-session logger interface.
package com.vivo.speechsdk.common.utils;

public interface ILog {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
