package com.vivo.speechsdk.module.net.websocket;

import x4.h0_2;

/**
 * Declares no members of its own, so all behaviour comes from h0_2.
 */
public class OkhttpWebSocket2 extends h0_2 {
}
