package network;

import okhttp3.internal.Util;

public class NetUtil {

    /** True for an IPv4 or IPv6 literal. */
    public static boolean isIpAddress(String host) {
        return Util.verifyAsIpAddress(host);
    }
}
