/*
 * Reads the whole certificate stream and returns its characters encoded as bytes in the platform
 * default charset, without parsing or stripping any PEM armor.
 */
package com.dravivia.csr.clientserverauth.CertificateTypes;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

public class ByteCertificate implements CertificateType
{
    @Override
    public byte[] toByte(InputStreamReader isr) throws IOException
    {
        return IOUtils.toByteArray(isr, Charset.defaultCharset());
    }
}
