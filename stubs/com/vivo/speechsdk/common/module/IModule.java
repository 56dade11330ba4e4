// Stand-in for the vivo speech SDK's module interface (the SDK core that loads modules is absent).
package com.vivo.speechsdk.common.module;

import com.vivo.speechsdk.core.IFactory;
import com.vivo.speechsdk.core.SdkContext;

public interface IModule {
    int init(SdkContext sdkContext);

    void release();

    IFactory getFactory();

    String getVersion();
}
