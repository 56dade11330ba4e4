// Stand-in for the vivo speech SDK's event bus to its core. The core is absent, so each event is
// written to the log.
package com.vivo.speechsdk.core.event;

import com.vivo.speechsdk.common.utils.LogUtil;

public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void post(int event, Object data) {
        LogUtil.d("EventReporter", event + " " + data);
    }
}
