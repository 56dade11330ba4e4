/*
 * Checks two TLS helpers against the certificates in the PEM resource. StrictHostnameVerifier must
 * match host names and addresses to a leaf's alternative names. CertificateCleaner must reduce a
 * presented chain to a path ending at a root the trust manager accepts. certificates() reads the
 * file in order, and trusting() builds a trust manager from the platform's default factory that
 * trusts exactly one given root.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

/** certs.pem: a leaf (SAN *.example.com, files.example.org, 127.0.0.1) signed by a root, and an unrelated root. */
public class TlsTest {

    static List<Certificate> certificates() throws Exception {
        try (InputStream in = TlsTest.class.getResourceAsStream("/tls/certs.pem")) {
            // Certificates come back in file order, so index 0 is the leaf, 1 its root and 2 the
            // unrelated root.
            return new ArrayList<>(CertificateFactory.getInstance("X.509").generateCertificates(in));
        }
    }

    static X509TrustManager trusting(Certificate root) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty store; a KeyStore must be loaded before entries can be
        // set.
        store.load(null, null);
        store.setCertificateEntry("root", root);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Test
    public void hostIsMatchedAgainstTheLeafsAltNames() throws Exception {
        X509Certificate leaf = (X509Certificate) certificates().get(0);
        StrictHostnameVerifier verifier = StrictHostnameVerifier.INSTANCE;
        assertTrue(verifier.verifyCertificate("www.example.com", leaf));
        assertTrue(verifier.verifyCertificate("FILES.example.org", leaf));
        assertTrue(verifier.verifyCertificate("127.0.0.1", leaf));
        // A wildcard covers one label only, so a.b.example.com fails and the bare example.com is
        // not covered either; an IP literal must match exactly.
        assertFalse(verifier.verifyCertificate("a.b.example.com", leaf));
        assertFalse(verifier.verifyCertificate("example.com", leaf));
        assertFalse(verifier.verifyCertificate("127.0.0.2", leaf));
        assertFalse(verifier.verifyCertificate("leaf", leaf));
    }

    @Test
    public void cleanerKeepsOnlyThePathToATrustedRoot() throws Exception {
        List<Certificate> all = certificates();
        Certificate leaf = all.get(0), root = all.get(1), other = all.get(2);
        CertificateCleaner cleaner = CertificateCleaner.fromTrustManager(trusting(root));

        // The unrelated certificate is dropped, and the trusted root, absent from the input, is
        // appended after the leaf.
        assertEquals(Arrays.asList(leaf, root), cleaner.cleanCertificates(Arrays.asList(leaf, other), "www.example.com"));
        try {
            // With only the unrelated root trusted, no path from the leaf ends at a trusted root,
            // so the call must throw; the AssertionError is reached only if it returns.
            CertificateCleaner.fromTrustManager(trusting(other)).cleanCertificates(Arrays.asList(leaf, root), "x");
            throw new AssertionError("untrusted chain accepted");
        } catch (SSLPeerUnverifiedException expected) {
        }
    }
}
