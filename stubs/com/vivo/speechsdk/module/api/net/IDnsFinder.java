// Stand-in for the vivo speech SDK's DNS warm-up interface.
package com.vivo.speechsdk.module.api.net;

public interface IDnsFinder {
    void find(String host);
}
