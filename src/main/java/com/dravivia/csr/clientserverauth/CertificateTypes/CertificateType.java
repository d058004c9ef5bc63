/*
 * Contract for turning a character stream into certificate bytes, with each implementation
 * choosing how to decode it.
 */
package com.dravivia.csr.clientserverauth.CertificateTypes;

import java.io.IOException;
import java.io.InputStreamReader;

public interface CertificateType
{
    byte[] toByte(InputStreamReader isr) throws IOException;
}
