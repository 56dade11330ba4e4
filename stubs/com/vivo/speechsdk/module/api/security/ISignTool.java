// Stand-in for the vivo speech SDK's security module interface (the module is absent).
package com.vivo.speechsdk.module.api.security;

public interface ISignTool {
    String hash(String text);
}
