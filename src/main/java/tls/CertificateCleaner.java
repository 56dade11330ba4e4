/*
 * Abstract step that takes a peer certificate list and a host name and returns a processed list,
 * or throws SSLPeerUnverifiedException. fromTrustManager has the current TlsPlatform build the
 * concrete instance.
 */
package tls;

import tls.platform.TlsPlatform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateCleaner {
    public static CertificateCleaner fromTrustManager(X509TrustManager trustManager) {
        return TlsPlatform.get().buildCertificateCleaner(trustManager);
    }

    public abstract List<Certificate> cleanCertificates(List<Certificate> certificates,
                                                        String bindHost) throws SSLPeerUnverifiedException;
}
