// Stand-in for the vivo speech SDK's network state marker interface.
package com.vivo.speechsdk.module.api.net;

public interface INetworkState {
}
