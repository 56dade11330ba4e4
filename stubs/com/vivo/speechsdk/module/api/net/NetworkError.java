// Stand-in for the vivo speech SDK's network error codes: one code per kind of failure.
package com.vivo.speechsdk.module.api.net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class NetworkError {
    public static final int NONE = 0;
    public static final int TIMEOUT = 1;
    public static final int UNKNOWN_HOST = 2;
    public static final int CONNECT = 3;
    public static final int SSL = 4;
    public static final int IO = 5;
    public static final int OTHER = 6;

    public static int getProfessionalNetworkCodeByThrowable(Throwable t) {
        if (t == null) return NONE;
        if (t instanceof SocketTimeoutException) return TIMEOUT;
        if (t instanceof UnknownHostException) return UNKNOWN_HOST;
        if (t instanceof ConnectException) return CONNECT;
        if (t instanceof SSLException) return SSL;
        if (t instanceof IOException) return IO;
        return OTHER;
    }
}
