/*
 * Strips PEM armor lines from a certificate stream, joins the remaining body lines, and
 * Base64-decodes them into raw certificate bytes.
 */
package com.dravivia.csr.clientserverauth.CertificateTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.spongycastle.util.encoders.Base64;

public class PEMCertificate implements CertificateType
{
    @Override
    public byte[] toByte(InputStreamReader inputStreamReader) throws IOException
    {
        try
        {
            StringBuilder pem = new StringBuilder();
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line = br.readLine();
            // Line breaks are dropped, so a header, two body lines and a footer give the two body
            // lines joined into one Base64 string.
            while (line != null)
            {
                // Skip the "-----BEGIN/END ...-----" armor lines
                if (!line.startsWith("--"))
                    pem.append(line);

                line = br.readLine();
            }
            return Base64.decode(pem.toString());
        } catch (IOException e)
        {
            // Only read failures are rewrapped, with a fixed message that keeps the original
            // cause; Base64 decoding errors pass through unchanged.
            throw new IOException("Unable to read certificate", e);
        }
    }
}
