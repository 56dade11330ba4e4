package com.vivo.speechsdk.module.net.utils;

import com.vivo.speechsdk.module.api.net.INetworkState;

/** The network state object the module's factory hands out. */
public class NetworkState implements INetworkState {
}
