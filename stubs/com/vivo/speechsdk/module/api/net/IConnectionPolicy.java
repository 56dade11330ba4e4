// Stand-in for the vivo speech SDK's rule whether a pooled connection may serve a new address.
package com.vivo.speechsdk.module.api.net;

import android.net.Uri;

public interface IConnectionPolicy {
    boolean isAvailable(Uri newUri, Uri oldUri);
}
