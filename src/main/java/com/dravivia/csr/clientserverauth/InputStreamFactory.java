/*
 * Converts a string into a UTF-8 byte stream, or into a reader over that stream, so that PEM text
 * can be parsed the same way as file contents.
 */
package com.dravivia.csr.clientserverauth;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

public class InputStreamFactory {

    static InputStreamReader toStreamReader(String source) throws IOException {
        InputStream in = toStream(source);
        return new InputStreamReader(in);
    }

    public static InputStream toStream(String source) throws IOException {
        return IOUtils.toInputStream(source, "UTF-8");
    }

}
