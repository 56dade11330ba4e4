// Stand-in for the vivo speech SDK's pool report: the figures of one WebSocket pool cleanup pass.
package com.vivo.speechsdk.common.thread;

import android.os.Parcel;
import android.os.Parcelable;

public class WebSocketPoolInfo implements Parcelable {
    private final long[] info = new long[7];

    public void setInfo(int count, int idle, int inUse, long longestIdle, int unhealthy,
            int maxConnections, long keepTime) {
        long[] values = {count, idle, inUse, longestIdle, unhealthy, maxConnections, keepTime};
        System.arraycopy(values, 0, info, 0, info.length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLongArray(info);
    }
}
