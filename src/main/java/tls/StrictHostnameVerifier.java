/*
 * verify takes the first peer certificate of the session. If NetUtil reports the host as an IP
 * address, it matches against the certificate's IP subject alternative names; otherwise against
 * its DNS ones. The subject common name is never consulted. DNS matching goes through
 * matchHostname, which compares lower-cased, dot-terminated names and allows only one leftmost
 * wildcard label. The class holds no state and is used through one shared instance.
 */
package tls;

import network.NetUtil;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Checks a host name against the subject alternative names (DNS and IP) of the peer certificate.
 */
public final class StrictHostnameVerifier implements HostnameVerifier {
    /**
     * The private constructor makes this the only instance.
     */
    public static final StrictHostnameVerifier INSTANCE = new StrictHostnameVerifier();

    /**
     * Lists IP entries first and DNS entries second; other name types are dropped.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        List<String> ips = getSubjectAltNamesOfType(certificate, 7);
        List<String> dns = getSubjectAltNamesOfType(certificate, 2);
        List<String> names = new ArrayList<>(ips.size() + dns.size());
        names.addAll(ips);
        names.addAll(dns);
        return names;
    }

    /**
     * Type codes follow X509Certificate.getSubjectAlternativeNames, where 2 is a DNS name and 7 an
     * IP address. A parse error or a missing extension yields an empty list, so such a certificate
     * matches no host.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();

        Collection<List<?>> subjectAltNames;
        try {
            subjectAltNames = certificate.getSubjectAlternativeNames();
        } catch (CertificateParsingException ignored) {
            return Collections.emptyList();
        }
        if (subjectAltNames == null) {
            return Collections.emptyList();
        }

        for (List<?> subjectAltName : subjectAltNames) {
            // Each entry is a list of a type and a value; shorter or null entries are skipped.
            if (subjectAltName == null || subjectAltName.size() < 2) {
                continue;
            }

            Integer altNameType = (Integer) subjectAltName.get(0);
            if (altNameType == null || altNameType != type) {
                continue;
            }
            // For types 2 and 7 the API supplies the value as a String.
            String altName = (String) subjectAltName.get(1);
            if (altName != null) {
                result.add(altName);
            }
        }
        return result;
    }

    private StrictHostnameVerifier() {

    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // getPeerCertificates throws SSLPeerUnverifiedException, an SSLException, when the
            // peer is unverified, which leads to false here.
            Certificate[] certificates = session.getPeerCertificates();
            // The first entry of the array is the peer's own certificate.
            X509Certificate x509 = (X509Certificate) certificates[0];
            return verifyCertificate(host, x509);
        } catch (SSLException e) {
            return false;
        }
    }

    private boolean verifyDnsNames(String host, X509Certificate certificate) {
        // The host is lower-cased here, while matchHostname lower-cases the template.
        host = host.toLowerCase(Locale.US);

        for (String altName : getSubjectAltNamesOfType(certificate, 2)) {
            if (matchHostname(host, altName)) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyIpAddress(String host, X509Certificate certificate) {
        for (String altName : getSubjectAltNamesOfType(certificate, 7)) {
            // IP addresses are compared as strings, ignoring case.
            if (host.equalsIgnoreCase(altName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Usable without a session, given a host and a certificate.
     */
    public boolean verifyCertificate(String host, X509Certificate certificate) {
        if (NetUtil.isIpAddress(host)) {
            return verifyIpAddress(host, certificate);
        } else {
            return verifyDnsNames(host, certificate);
        }
    }


    /**
     * Returns false for null, empty, leading-dot or double-dot-ending names on either side, before
     * any comparison is made.
     */
    public boolean matchHostname(String host, String template) {
        if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")) {
            return false;
        }
        if (template == null || template.length() == 0 || template.startsWith(".") || template.endsWith("..")) {
            return false;
        }
        // Make both 'host' and 'template' end in "." so that the
        // equality check below is correct
        if (!host.endsWith(".")) {
            host += ".";
        }
        if (!template.endsWith(".")) {
            template += ".";
        }
        // Only the template is lower-cased here, so callers other than verifyDnsNames must pass a
        // lower-case host.
        template = template.toLowerCase(Locale.US);
        if (!template.contains("*")) {
            // Not a wildcard so just compare host and template
            return host.equals(template);
        }
        // Handles only a template with a single leading *. label and no other asterisk.
        if (template.startsWith("*.") && template.indexOf('*', 1) == -1) {
            // Wildcard should at least match one char
            // apart from template itself.
            if (host.length() < template.length()) {
                return false;
            }
            // A bare *. would otherwise match any single-label host.
            if ("*.".equals(template)) {
                return false;
            }
            // Check the end of the host against the end of the template.
            // The latter begins with a '*' so this is skipped.
            String suffix = template.substring(1);
            if (!host.endsWith(suffix)) {
                return false;
            }
            // The part matched by the wildcard must not contain a '.'
            int n = host.length() - suffix.length();
            if (n <= 0) {
                return true;
            }
            int prevDotIdx = host.lastIndexOf('.', n - 1);
            if (prevDotIdx != -1) {
                return false;
            }

            return true;
        }
        // Wildcards in any other position, such as *a.example.com or a.*.com, never match.
        return false;
    }
}
