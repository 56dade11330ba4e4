// Stand-in for the vivo speech SDK's module manager. The SDK core and its other modules (security,
// tracker) are absent, so no service is registered: getService answers the given fallback, and the
// speech context is one with no settings stored.
package com.vivo.speechsdk.common.module;

import com.vivo.speechsdk.core.SdkContext;

public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    private final SdkContext speechContext = new SdkContext(null, null, null);

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public Object getService(String name, Object fallback) {
        return fallback;
    }

    public SdkContext getSpeechContext() {
        return speechContext;
    }
}
