// Stand-in for the vivo speech SDK's factory marker interface (what a module hands out).
package com.vivo.speechsdk.core;

public interface IFactory {
}
