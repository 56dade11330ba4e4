// Stand-in for the vivo speech SDK's host pair: the default host and its backup.
package com.vivo.speechsdk.module.api.net;

public interface IHostSelector {
    String defaultHost();

    String backupHost();
}
