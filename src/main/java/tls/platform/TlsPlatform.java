/*
 * Hands out one shared instance whose buildCertificateCleaner adapts OkHttp's
 * CertificateChainCleaner to the CertificateCleaner interface. The OkHttp cleaner is picked once
 * per trust manager when the adapter is built. Each cleanCertificates call passes the chain and
 * host straight to it and lets its SSLPeerUnverifiedException through.
 */
package tls.platform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.CertificateChainCleaner;
import tls.CertificateCleaner;

/**
 * The TLS facilities of the running platform; chain cleaning is OkHttp's.
 */
public class TlsPlatform {
    private static final TlsPlatform PLATFORM = new TlsPlatform();

    public static TlsPlatform get() {
        return PLATFORM;
    }

    public CertificateCleaner buildCertificateCleaner(X509TrustManager trustManager) {
        final CertificateChainCleaner cleaner = CertificateChainCleaner.get(trustManager);
        return new CertificateCleaner() {
            @Override
            public List<Certificate> cleanCertificates(List<Certificate> certificates, String bindHost)
                    throws SSLPeerUnverifiedException {
                return cleaner.clean(certificates, bindHost);
            }
        };
    }
}
