package com.dravivia.attributesharinglibs.clientcertificate_android;

import com.dravivia.csr.clientserverauth.ClientAuth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Put convenience methods to make getting certs easy together here.
 */
class ResourceCertificateReader {

    /**
     * Gets a list of certificates embedded in the PEMs.
     * @param pemText   list of PEMs that have multiple certs embedded in them.
     * @return the list of certs parsed from those PEMs.
     * @throws IOException if a certificate cannot be created
     */
    static ClientAuth.Certificate[] getCertificates(String... pemText) throws IOException {
        List<ClientAuth.Certificate> aggProtocols = new ArrayList<>();
        for (String pem : pemText) {
            aggProtocols.addAll(Arrays.asList(getIncludedCertificates(pem)));
        }
        return aggProtocols.toArray( new ClientAuth.Certificate[aggProtocols.size()] );
    }

    /**
     * Parse a string that contains many certificates within the "BEGIN CERTIFICATE" and "END CERTIFICATE"
     *   windows.
     * @param input the chunk of text to parse.
     * @return an array of each certificate in the text.
     * @throws IOException if a certificate cannot be created
     */
    private static ClientAuth.Certificate[] getIncludedCertificates(String input) throws IOException {

        List<String> capturedCerts = new ArrayList<>();
        StringBuilder lastCert = new StringBuilder();

        // Iterate over each line
        for (String value : input.split("\\r?\\n")) {
            if (value.toUpperCase().contains("BEGIN CERTIFICATE")) {
                lastCert = new StringBuilder();
            }
            lastCert.append(value).append("\n");
            if (value.toUpperCase().contains("END CERTIFICATE")) {
                capturedCerts.add(lastCert.toString());
            }
        }

        // Parse and add each cert to the array
        ClientAuth.Certificate[] results = new ClientAuth.Certificate[capturedCerts.size()];
        int i = 0;
        for (String toParse : capturedCerts) {
            results[i] = new ClientAuth.Certificate(toParse);
            i++;
        }
        return results;
    }
}
