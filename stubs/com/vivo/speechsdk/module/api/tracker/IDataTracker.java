// Stand-in for the vivo speech SDK's tracker module interface (the module is absent).
package com.vivo.speechsdk.module.api.tracker;

import java.util.HashMap;

public interface IDataTracker {
    void upload(int event, HashMap<String, String> record);
}
