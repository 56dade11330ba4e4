// Stand-in for the vivo speech SDK's network monitor marker interface.
package com.vivo.speechsdk.module.api.net;

public interface INetMonitor {
}
