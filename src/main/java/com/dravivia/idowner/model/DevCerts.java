/*
 * Keeps six X.509 certificates as PEM-encoded string constants and offers one factory,
 * getCAHolder, which passes all six to a CAHolder constructor along with the literal label "DEV".
 * Nothing here parses, decodes or checks the strings. They are handed over exactly as written, so
 * any decoding or validation happens wherever CAHolder or its users read them. The constants and
 * the method share no mutable state, and every call to getCAHolder builds a separate holder from
 * the same fixed strings. No call order is required: the method can be called at any time, any
 * number of times.
 */
package com.dravivia.idowner.model;

import com.dravivia.csr.clientserverauth.CAHolder;

/**
 * Holds only static members, so the implicit public no-argument constructor yields an instance
 * with nothing of its own. Every field is a public static final String whose initializer joins
 * only string literals with +. That makes each field a constant expression, and javac copies such
 * constants into every class that reads them. A class compiled against an older value therefore
 * keeps that old value until it is recompiled as well, so after changing any certificate here,
 * rebuild everything that reads these fields rather than only this class.
 */
public class DevCerts {
    /**
     * Follows the PEM text layout: a BEGIN CERTIFICATE header, a base64 body and an END
     * CERTIFICATE footer. Each piece ends in "\n", so the joined string has one line per piece,
     * just as a .pem file would. getCAHolder passes this value as the fifth constructor argument.
     * Editing any body line changes the encoded certificate, which then either fails to decode or
     * no longer matches its own signature wherever it is checked. To swap in another certificate,
     * replace the whole block with the lines of a new PEM file rather than patching single lines.
     */
    public static final String rootCaCert = "-----BEGIN CERTIFICATE-----\n" +
            "MIIG4jCCBMqgAwIBAgIBAjANBgkqhkiG9w0BAQsFADCBjDELMAkGA1UEBhMCVVMx\n" +
            "EDAOBgNVBAgMB0dlb3JnaWExEzARBgNVBAcMCkFscGhhcmV0dGExHjAcBgNVBAoM\n" +
            "FUV2aWRlbnRJRC1EZXZlbG9wbWVudDESMBAGA1UEAwwJR2xvYmFsIENBMSIwIAYJ\n" +
            "KoZIhvcNAQkBFhNhZG1pbkBldmlkZW50aWQuY29tMB4XDTE5MTIwNDE2NDkzNVoX\n" +
            "DTI5MTIwMTE2NDkzNVowgYoxCzAJBgNVBAYTAlVTMRAwDgYDVQQIDAdHZW9yZ2lh\n" +
            "MRMwEQYDVQQHDApBbHBoYXJldHRhMR4wHAYDVQQKDBVFdmlkZW50SUQtRGV2ZWxv\n" +
            "cG1lbnQxEDAOBgNVBAMMB1Jvb3QgQ0ExIjAgBgkqhkiG9w0BCQEWE2FkbWluQGV2\n" +
            "aWRlbnRpZC5jb20wggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQClhbHh\n" +
            "oknBuMLQTBIxwDFluf0GdZjKvRS/8WBiwMfBHBK9qG2NxFiRdeyD1kY2DcUbeGR1\n" +
            "u/An6dpH0wFJxGmJnwf+I9b6xrk80VeACEWteQKPfgcfj3r+rfhSPSPvJOh7IOFT\n" +
            "MF8NSl8tDuXc0sBNhT+ahbMfGhSk5mbitmGJBEKWOoQw9gcrfs02DZ+Sc84HmSSh\n" +
            "0kwCXPkoDFob4C6ylMVqmA7N07I3NGdEgb9n0BHYV3KN13TVNPqPKDii7qF8TOHR\n" +
            "DnCJVeIXXuA56Ed0wX11T+KATNv62LtZdc1Dvzk8YF/60leI3X7vRBl4h4xRVKkl\n" +
            "Z34PViqMnr2L7qxyTHiunw5akiMaBDNYpXym71wLGpQMjWopXZ/C2Alqj/jlvJWg\n" +
            "iBjjKpTDzXj2+1rCkN6u0VCpb8KbAKFlKgk80WY2YjChXQN5dCDjd22OVW2EowFB\n" +
            "3r/rT4gNFMahsmatcPjGpVhMjtwmBmeVI5hz8Tr2fof156MPxvX36viyMXn8AcXH\n" +
            "Uz9lOo8hFwHyDSgskecv4Hc2Iiw5/Y6Gr2YxxeOoAcIoXtb1J/J/zyYoaxhY9EAM\n" +
            "Yi5hcG+2/YzqdljTb90xv6H0eFo4YXJJsqhCtO7Jzi9r/RoLjEN/swCHs76QdHts\n" +
            "hu/iWUj7GCHpaQ+Sp0/5y795Qp1iXsoNHdlX0wIDAQABo4IBTTCCAUkwHQYDVR0O\n" +
            "BBYEFA3oMbpZ6rSx12Hq+YH3zxH0zgqpMIHMBgNVHSMEgcQwgcGAFPHPS33jUcol\n" +
            "zCnYpVACmfO3FVfYoYGSpIGPMIGMMQswCQYDVQQGEwJVUzEQMA4GA1UECAwHR2Vv\n" +
            "cmdpYTETMBEGA1UEBwwKQWxwaGFyZXR0YTEeMBwGA1UECgwVRXZpZGVudElELURl\n" +
            "dmVsb3BtZW50MRIwEAYDVQQDDAlHbG9iYWwgQ0ExIjAgBgkqhkiG9w0BCQEWE2Fk\n" +
            "bWluQGV2aWRlbnRpZC5jb22CFFsDZi36ROpGrt3m8lV8VVZnQCwtMAwGA1UdEwQF\n" +
            "MAMBAf8wCwYDVR0PBAQDAgEGMB4GA1UdEQQXMBWBE2FkbWluQGV2aWRlbnRpZC5j\n" +
            "b20wHgYDVR0SBBcwFYETYWRtaW5AZXZpZGVudGlkLmNvbTANBgkqhkiG9w0BAQsF\n" +
            "AAOCAgEAZ5/K1+jQd1NN/BCqXdVzVGPhf5Pa8lE71pWTv7HT6vlH47rsWxUTa98D\n" +
            "cF1ifHBNFk/oh8BMPfTT26L88zzqGuTbEckFVaoYbT2uAlAzqzrZo+kcaxgWJsb1\n" +
            "K3Znhs+JFgO2e3tm+67zeV+Ka7WFtwinJx3dfkchlj5nw06dEA+dlppfz28a7aVv\n" +
            "qAUvl+R0E2k6xl1qRpCX04mgzY2g/CVjei9NxcBAEgJvkh8U2vnmBX0LxLe5j/k3\n" +
            "Xk0g1pmDDmNn1r4f0rekjbmmFXYCBwlfT5o/YFg0JQFuMwfeE/QxeEQ3xh2VGEb+\n" +
            "zHLv9ZRshvE2QlnNfDxPQQYXFJjJWHSRLJcBBVjQ8ZDLTgBJ7RCvGGF8niB1Fy4z\n" +
            "2EEtLUagmi39mTh9bneiOisBRI/TBvYbRIvK3JUTscJ4J/cfRoT4KdmqbteSDqpN\n" +
            "ZNYJcBDzLBfBhyDokRFDwJmDXwiH8HaI6vT+jw4M+Rdl/ADDjHAN8OQ5FlgVbNZz\n" +
            "mYhffftKTlS58qFvJC5lgNnHaBsH5tWqs/2+r2J4usXkgTbGhQNEb9cywnR4FExe\n" +
            "2keJ09ypOiQK6A/7bd1ohzV4i+tt+eZhJLNWtDrGHHNOb9rQJouByk8uUJnedraY\n" +
            "qdUcnpzs3SYEHOcf+3SQnFH16CQQGhNrSurmgnXyihGaWwrqnbA=\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * Uses the same PEM layout as rootCaCert, and getCAHolder passes it as the second argument,
     * directly after the label. The "\n" after the END line means that two of these constants
     * joined back to back still keep every BEGIN and END marker on its own line. If the final "\n"
     * is dropped, the next header lands on the same line as this footer, and text-based PEM
     * readers then see the two markers run together.
     */
    public static final String apCert = "-----BEGIN CERTIFICATE-----\n" +
            "MIIG6zCCBNOgAwIBAgIBAjANBgkqhkiG9w0BAQsFADCBijELMAkGA1UEBhMCVVMx\n" +
            "EDAOBgNVBAgMB0dlb3JnaWExEzARBgNVBAcMCkFscGhhcmV0dGExHjAcBgNVBAoM\n" +
            "FUV2aWRlbnRJRC1EZXZlbG9wbWVudDEQMA4GA1UEAwwHUm9vdCBDQTEiMCAGCSqG\n" +
            "SIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNvbTAeFw0xOTEyMDYyMTM0MDlaFw0y\n" +
            "MjEyMDUyMTM0MDlaMIGoMQswCQYDVQQGEwJVUzEQMA4GA1UECAwHR2VvcmdpYTET\n" +
            "MBEGA1UEBwwKQWxwaGFyZXR0YTEeMBwGA1UECgwVRXZpZGVudElELURldmVsb3Bt\n" +
            "ZW50MRowGAYDVQQLDBFhdHRyaWJ1dGVwcm92aWRlcjESMBAGA1UEAwwJQXR0cmli\n" +
            "dXRlMSIwIAYJKoZIhvcNAQkBFhNhZG1pbkBldmlkZW50aWQuY29tMIICIjANBgkq\n" +
            "hkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA4TRCvhB4Dwknaacr418+THO5MRC/VA8j\n" +
            "aiNXzj8Xgasf0N3xtZnCYJgDmQjcXl/fqn50vZ7RH3BG66fhS8HHUOO5zq04R8vc\n" +
            "P5am7dXc0Bhm/f9wSv30l57AaCiG+l0IPE8wxxqpdud/r1it/jMoJcdPppuFVoBF\n" +
            "3UsqrqjVAoBY8vjgd96/F164BnGHPAouptdCP0UD7OCWtJHRm8zbkGGFcg/FQNwf\n" +
            "J8iu3dqIa4/wmmHa+81mWejK4TvUWzBp/I1fJZ4Ww2GaVfuoQK0u9CjXUYMUZOyy\n" +
            "NZoddZRNCSq8boT2dWcazf+rhgPzWFUf+NJZG2Nf7egkPQJCNekSLB3hxbHYOw1Q\n" +
            "k2GzWxUPhWJpcHhWgUHlkOitTlmMK05l/BIjYg7Fa4gCNxZJOxN+bBzw/RBceM8X\n" +
            "qGnWZvGF7KewmcyVbq4e368faPedjrWYOFhkZUJUJxPZOS81owGOEam3LRIyxXLY\n" +
            "y5YQX97ejBqnQkF2YIJapvjmoC+2JHJnV7CBi0kjfAWkiICc6rmC+ck6Xb5UjKmr\n" +
            "NLOxVLYwIT9+lk0vO8qoMqWqn+lRFqzVjBgklRl80SyhWnj8to6jYbF/WG4GPg2C\n" +
            "9glvHy93h6CQBlDNlB5jyMsPkPfQXss8IwPl9+omUXJ9aceIYeQyyL4qwyGdBsYD\n" +
            "cK5aeY/4vH0CAwEAAaOCATowggE2MB0GA1UdDgQWBBSvy/kOIgB9fzo0KlhkNgTQ\n" +
            "R4WZFzCBuQYDVR0jBIGxMIGugBQN6DG6Weq0sddh6vmB988R9M4KqaGBkqSBjzCB\n" +
            "jDELMAkGA1UEBhMCVVMxEDAOBgNVBAgMB0dlb3JnaWExEzARBgNVBAcMCkFscGhh\n" +
            "cmV0dGExHjAcBgNVBAoMFUV2aWRlbnRJRC1EZXZlbG9wbWVudDESMBAGA1UEAwwJ\n" +
            "R2xvYmFsIENBMSIwIAYJKoZIhvcNAQkBFhNhZG1pbkBldmlkZW50aWQuY29tggEC\n" +
            "MAwGA1UdEwQFMAMBAf8wCwYDVR0PBAQDAgEGMB4GA1UdEQQXMBWBE2FkbWluQGV2\n" +
            "aWRlbnRpZC5jb20wHgYDVR0SBBcwFYETYWRtaW5AZXZpZGVudGlkLmNvbTANBgkq\n" +
            "hkiG9w0BAQsFAAOCAgEAYOlirKYdahRnq1Y8Gq80i2xztdSDw5QwqsFvE1Gr0iyo\n" +
            "V70xFdn/QOQct3DNQuOJQIXn9SA2yxgwSmdLY/NwRwhY5Y98mutyzVjOtFnoqqBC\n" +
            "Dyg9yb8CKyTtg12bh3aXY+CXbj6lBzqHgBCubq/jSMyIxSgaY4+6pHz2ZK/uDwg5\n" +
            "Cr/3SZQ++Bobzg9cATSqLvR1Ycp+Bml6Hzarz+fya0kNJAAGhKXnCkmzWyAy201V\n" +
            "nB4PVngnWr1uhoBj+C7FsIYsXE90aBlqng14tuk+PGjQZTwknzSmGy0uo/5xUuGR\n" +
            "fSL0aQzn9OqTy/rKSpEIsz0rVFMyFBtYPwaKxv0HX899NBlMblOd3gkYRxA8OMGt\n" +
            "GAy5LmA1PT/r5GKF2M1TpfpmClI9CVQfW10QvIlfAs7766o84UW0blg5OAYJL07d\n" +
            "x74jSEEadruxsJoUP2Au/9b/XJ7xwmdNkNkrSbm8t9GPezhP8FH4X1nbubTr227u\n" +
            "8GfSYV923UZhYw21x6R8B5BCo24gCNx3gX8eFf2YzwtcGlpqV3UTNAtNn2bYpyj8\n" +
            "Fqk3YNMTlJ24oeOp4biHLo86frVOpCz9u7Kownx37nvU8ydmlrHT6zlOGChoNX1I\n" +
            "vcF7psvDcOa5N27OuDJHZWg4TKXXqUcilYy9F4RMPCjrfAr3hzNjN9u/6uHlxD8=\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * Uses the same PEM layout as the constants above, and getCAHolder passes it as the sixth
     * argument, between rootCaCert and globalCaCert. The last body line is shorter than the
     * others, which PEM allows: only the final line carries the remainder of the base64 text. When
     * pasting a replacement, keep each line's own length instead of padding or rewrapping the body
     * to even widths.
     */
    public static final String idownerCert = "-----BEGIN CERTIFICATE-----\n" +
            "MIIG2jCCBMKgAwIBAgIBAzANBgkqhkiG9w0BAQsFADCBijELMAkGA1UEBhMCVVMx\n" +
            "EDAOBgNVBAgMB0dlb3JnaWExEzARBgNVBAcMCkFscGhhcmV0dGExHjAcBgNVBAoM\n" +
            "FUV2aWRlbnRJRC1EZXZlbG9wbWVudDEQMA4GA1UEAwwHUm9vdCBDQTEiMCAGCSqG\n" +
            "SIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNvbTAeFw0xOTEyMDYyMTE5MzJaFw0y\n" +
            "MjEyMDUyMTE5MzJaMIGXMQswCQYDVQQGEwJVUzEQMA4GA1UECAwHR2VvcmdpYTET\n" +
            "MBEGA1UEBwwKQWxwaGFyZXR0YTEeMBwGA1UECgwVRXZpZGVudElELURldmVsb3Bt\n" +
            "ZW50MRAwDgYDVQQLDAdpZG93bmVyMQswCQYDVQQDDAJJRDEiMCAGCSqGSIb3DQEJ\n" +
            "ARYTYWRtaW5AZXZpZGVudGlkLmNvbTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCC\n" +
            "AgoCggIBALx/9PR/NLWP2JC2QB0jbaibvZv3dkMpja71IybNQnHUXcwnGIPlwyM9\n" +
            "MnN1GDK/WHHg1fn/4A7tMmTIGc1n0bWD1rHA03FlpmhB015XXil711pIfUlxDnOl\n" +
            "28RpYRfJJdKWtmgEN3BnVvFvNAlc0ZbqT8DeHBwghLaNG+dLE49+SW8jv4Em9ILG\n" +
            "abEDOPtmvoshtNoyQqnR28GhcOUWMA2OEZXaqjKYb+pBii61VpdXgArp2e2GkLll\n" +
            "E0ecWFPS0PDC7u0BHi2Rt2rKCl28EyFU1ZxBAHXuxUiD1ARCJTCDmsOoULLu1etW\n" +
            "iYtXmr0rZJQZ4ff47BU/U2aXGZKJU+RYrQl1bH833owDqYDnG3abHuYOisGMg5IG\n" +
            "VyQGa0zQ1jNb8tuJGNS7W4RnNIye1CIhalf+k21HX6VL3p9x03/lWZciZ4RNipsL\n" +
            "5Jt/dsMzjnq2KbmQ1mQ7ciSzHLf4JXCB9J8gwFIrA4l5DZs6Af3FO38G/xQEBli/\n" +
            "Zo7FDFzGC2KMCwGosJ5fEtTVIIxSTwlZWAZFKl719PQBCQh8iXtjltxqKvlOH7o+\n" +
            "DYrrLg9kaMS66ldqzcNPn8xBDGQF7SqyhGu8lbDqgDhBcv/bU7veF9QqqcQN9/zZ\n" +
            "/uymZYv+SBpI+1T8sunNpkusu1iFUysYPLPd3Tx19z1gKlM1A1a3AgMBAAGjggE6\n" +
            "MIIBNjAdBgNVHQ4EFgQUjPCfN9r+kK94553I8I9PxvELQhUwgbkGA1UdIwSBsTCB\n" +
            "roAUDegxulnqtLHXYer5gffPEfTOCqmhgZKkgY8wgYwxCzAJBgNVBAYTAlVTMRAw\n" +
            "DgYDVQQIDAdHZW9yZ2lhMRMwEQYDVQQHDApBbHBoYXJldHRhMR4wHAYDVQQKDBVF\n" +
            "dmlkZW50SUQtRGV2ZWxvcG1lbnQxEjAQBgNVBAMMCUdsb2JhbCBDQTEiMCAGCSqG\n" +
            "SIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNvbYIBAjAMBgNVHRMEBTADAQH/MAsG\n" +
            "A1UdDwQEAwIBBjAeBgNVHREEFzAVgRNhZG1pbkBldmlkZW50aWQuY29tMB4GA1Ud\n" +
            "EgQXMBWBE2FkbWluQGV2aWRlbnRpZC5jb20wDQYJKoZIhvcNAQELBQADggIBAHHI\n" +
            "kLp9mHRqv3pg/ifqbLlH9gfOtq63NqRaYo3pB28wPCr/EC0m2fR/RL6FWsPWBYV1\n" +
            "QMvF+CqPIjDePtXUNBN2AVj3QIiA8ufkex5pg8Xl9u18twbTu9Ny6Kq/y998vKYx\n" +
            "DcLyECPb/wqd97ZnLiLbvJ8rdso4uuHo3Oeq69qc2W8YSHv/IgfhRknOnGK4RoQd\n" +
            "qaT9p/BKhm8bUzqoM5gfGMSaAoLCiylNS6oGXQgbGDvEbRHDaxeXjY1tjxQ/VZC/\n" +
            "nx8lJal/+WC+dvifcKLrdpM61IjlOX8YRsXKNbYt+pyv8CmIWDE0FwEJwkfMWg6Z\n" +
            "lrthZtf3pNAV8KDnIi3CE99P6iSPeYukxVI6L/a3Zweu4N8VqoWKGRKo9DdvdHPu\n" +
            "1AhSdgtB5Abh342F49MRTSbumKlF4G6LW/rhAaNKrEQA+miKQRqeLARyl+DYzbzx\n" +
            "td9bFKIq9gNd83NWhWHuAZ1GXsOonqTywQj8JbNs3nQbipW8Tm1sF7VK7mfZsdhR\n" +
            "y5+sEfmgrK30XlN7bsJqu0UH/vRK7wlq8naIem5ZVZVav3bCxDLqpeiPxFmLSx72\n" +
            "FkwB5FFALI1QKrJHK7YqIJrS27b3FA0d79AOJbZ058whiQbx7HtmfW2Als4xPhLA\n" +
            "i5eIUL6MoSla/noQeYiK27GxwCvAu84OMxpFCmdJ\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * Another PEM block in the same layout. getCAHolder passes it as the third argument, directly
     * after apCert. Both are plain Strings in neighbouring slots, so exchanging the two in the
     * call still compiles without any warning. The mistake would show only when the holder's user
     * reads the wrong certificate. Keep this name and its position in the call together when
     * renaming or reordering.
     */
    public static final String rpCert = "-----BEGIN CERTIFICATE-----\n" +
            "MIIG5DCCBMygAwIBAgIBBDANBgkqhkiG9w0BAQsFADCBijELMAkGA1UEBhMCVVMx\n" +
            "EDAOBgNVBAgMB0dlb3JnaWExEzARBgNVBAcMCkFscGhhcmV0dGExHjAcBgNVBAoM\n" +
            "FUV2aWRlbnRJRC1EZXZlbG9wbWVudDEQMA4GA1UEAwwHUm9vdCBDQTEiMCAGCSqG\n" +
            "SIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNvbTAeFw0xOTEyMDYyMTM2MThaFw0y\n" +
            "MjEyMDUyMTM2MThaMIGhMQswCQYDVQQGEwJVUzEQMA4GA1UECAwHR2VvcmdpYTET\n" +
            "MBEGA1UEBwwKQWxwaGFyZXR0YTEeMBwGA1UECgwVRXZpZGVudElELURldmVsb3Bt\n" +
            "ZW50MRUwEwYDVQQLDAxyZWx5aW5ncGFydHkxEDAOBgNVBAMMB1JlbHlpbmcxIjAg\n" +
            "BgkqhkiG9w0BCQEWE2FkbWluQGV2aWRlbnRpZC5jb20wggIiMA0GCSqGSIb3DQEB\n" +
            "AQUAA4ICDwAwggIKAoICAQCW4UcPYg01cO3+0jxs9PkeaPp/KOfQyj8qeHgzMsq7\n" +
            "JXgtXMbJw3uZBGdlOaaeKGUVFSGa2NP3+4imIhIWNnHYvMmkBOqUldoYnL81I91P\n" +
            "rJhCYE00w8xj2rlfaHnS4cAYsdGftxNY4ygO9xo7v0e1RR3ypfrPET0SuhMnWIzo\n" +
            "KJxGXIo5puPX5aw0n0wdb+FXrMBztWhyllDR8i61q56GaHHe8f54Vt2Pfs1YCF4e\n" +
            "yzFZ3OvAsKTUF4JgyUV27ieJnQCXtX9vuOdxycNm7GTYWwA0qxtjUDUu+tDREPRD\n" +
            "x/3RLOrhGhF0L4ij8tCYjD/0eyUe639nPLfE+kvQiWFjQ4c1R4JlmbRapvhHQ1K4\n" +
            "v62FPYwYUszRY6CdVQUJvqpV9lS/Biw2bQqmCDWmRtk1tm6YZYcFepoC44CHpc5p\n" +
            "dLMS/aUwA0YozpE3JOiHnTPunC4vQoAQ3z/8a5JCz5MsnH1TrMiYde9LBcuhUI7p\n" +
            "iWik5Fy+YwjaTEGEtMewcjwwXGQGqow4GKZRUZNM+PQGKH4N450/h5n5aimzFISN\n" +
            "hBjbwugyZc7KplkAzdmboHHzyfY8OukkN32TmOMAt1sOWgO2jjgKXINrBOlxhIlX\n" +
            "m/t+VeORf4j2JGHC+cVJ9iCn3ExIhCXX3EeV0mXQ8pnL7q3MEJneXimeuuv//DtZ\n" +
            "0wIDAQABo4IBOjCCATYwHQYDVR0OBBYEFJuk08mpEi9+YTjrFaFr8Ur6fWRlMIG5\n" +
            "BgNVHSMEgbEwga6AFA3oMbpZ6rSx12Hq+YH3zxH0zgqpoYGSpIGPMIGMMQswCQYD\n" +
            "VQQGEwJVUzEQMA4GA1UECAwHR2VvcmdpYTETMBEGA1UEBwwKQWxwaGFyZXR0YTEe\n" +
            "MBwGA1UECgwVRXZpZGVudElELURldmVsb3BtZW50MRIwEAYDVQQDDAlHbG9iYWwg\n" +
            "Q0ExIjAgBgkqhkiG9w0BCQEWE2FkbWluQGV2aWRlbnRpZC5jb22CAQIwDAYDVR0T\n" +
            "BAUwAwEB/zALBgNVHQ8EBAMCAQYwHgYDVR0RBBcwFYETYWRtaW5AZXZpZGVudGlk\n" +
            "LmNvbTAeBgNVHRIEFzAVgRNhZG1pbkBldmlkZW50aWQuY29tMA0GCSqGSIb3DQEB\n" +
            "CwUAA4ICAQChK5ibHKKbOZFJVzk6WmxObM3EJJiIVFxtwPfxAwvGVezDm87WYlEi\n" +
            "3pTJcATCi9So7MozkqqX3yz7l05mzAqm57/sGF5Cby1i7kDU6GOhHIzepvjb/JHY\n" +
            "47mblbAh+6L+WvP7wUZC0iOXRYiU0Q02GTKhnmy8VWutAjRbXShSEt3Yvpxn0H5L\n" +
            "6Nn84PSKL+Ag6leCorh7jN2FQHGgmo6dP+ywUi7YI3IxMeIno1au+COAtUdsdllL\n" +
            "ZftLEe1sQL/zvDUbtuaOnD/tR+5C+2SGz4P3lGW6RCwyzqy/kYUOcbQUbFpTAWgb\n" +
            "UGXVp3VLFWQ0V+cAdRzEekJ/frJ0X8IVNV/zVI6wHcB0Qr69otfFRonXckrZrPHW\n" +
            "0khYoIKknQDAlBqXR/BMZkvR02zvSKvKDOJvUGYVZWAhUY/HY05crzf9aOGRdpXY\n" +
            "ABlWxfpKEEZNJHAMKNea+HU4h+XnNIzwX6B9YUmKulRG2IRJ0F+nGXI7Kwu3Ttyh\n" +
            "kiiUZTJ2XrO9XS8+prvsiqdcFUVsd5geT1Mu+6HdvOk2NoiSisAeb51RwNPww1pP\n" +
            "2Tydnj2zvU9BRZkpMfsQGKOS6FkF/0hxn48dR3HK453iHH09NbowJ2zucbaO1m2n\n" +
            "8SRrmMs/RUkhrNCsHjTJaZNsmcB/9S1J4DdVWjv3w1yPugE++6KxDQ==\n" +
            "-----END CERTIFICATE-----\n";


    /**
     * The last of the PEM blocks before the factory method, in the same header, body and footer
     * layout. getCAHolder passes it as the seventh and final argument. Its first body line differs
     * in shape from those of the other five constants. This is expected: each block is an
     * independent encoding of its own certificate, and the lines carry no shared structure that
     * could be edited in one place.
     */
    public static final String globalCaCert = "-----BEGIN CERTIFICATE-----\n" +
            "MIIG+TCCBOGgAwIBAgIUWwNmLfpE6kau3ebyVXxVVmdALC0wDQYJKoZIhvcNAQEL\n" +
            "BQAwgYwxCzAJBgNVBAYTAlVTMRAwDgYDVQQIDAdHZW9yZ2lhMRMwEQYDVQQHDApB\n" +
            "bHBoYXJldHRhMR4wHAYDVQQKDBVFdmlkZW50SUQtRGV2ZWxvcG1lbnQxEjAQBgNV\n" +
            "BAMMCUdsb2JhbCBDQTEiMCAGCSqGSIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNv\n" +
            "bTAgFw0xOTEyMDQxNjQ1MDVaGA8yMDY5MTEyMTE2NDUwNVowgYwxCzAJBgNVBAYT\n" +
            "AlVTMRAwDgYDVQQIDAdHZW9yZ2lhMRMwEQYDVQQHDApBbHBoYXJldHRhMR4wHAYD\n" +
            "VQQKDBVFdmlkZW50SUQtRGV2ZWxvcG1lbnQxEjAQBgNVBAMMCUdsb2JhbCBDQTEi\n" +
            "MCAGCSqGSIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNvbTCCAiIwDQYJKoZIhvcN\n" +
            "AQEBBQADggIPADCCAgoCggIBANIBkbYY54nXda3VplMlUDfSso87ODfcs9IpwVvN\n" +
            "UDxrlaNfy0k3pZHueSyKhQd252+N5w6UrhNSczpWU4scpAk48h5a0Cv7pFSOOWFP\n" +
            "r5TELeclOrgXfHPc5uJo/xCFRAoZRfxQfdPMI5KVIcdOT6BJYbYUU2tsOrL2V5XZ\n" +
            "b5OzlNGfJvrzX/wYZkozwLnWyw5J6tSGquIc9xK+ov+eRZde62tNyqF4cxYj0dVc\n" +
            "52np7UX1o2rxcRcXFcWnpcUM2Ne5+8rXnDjAZWEUf66PKNWZW2gRnL5XCRVdVH04\n" +
            "raQLjI1kFHhGMAT4/E/iTRxAgry/JT/Rop9SNgK565vsJWykItxOxsPna1lU5ha0\n" +
            "vQVv4XPRBGc6V1NvM9Bm+3+ZIeLwxSyFJqwguig1U+8V3z5ytWVjFQECgA8AJVP9\n" +
            "spxH0gi0wO0HY4T2WzxzHkJGb/mbELfcyivRf659yCkuWzTk4U6Q5Hq944Is3NFw\n" +
            "BI3arRi7frp100qH9TvSkhSAzmDat8fQj0pgOABFIGymdPtFXrWOm6cvvMbn5XuI\n" +
            "BlPB5gvhimdlJUov+wcia0LIh7uhKK0jQKX9WIMUWToDAN+38VPi+8KrRd5pcKfC\n" +
            "QL6RBrTyh5nlL0llgNojb9ZnfNG9ClfNpPpiO15ticgdHWJguIcGQr9SCstrXQiY\n" +
            "OgRdAgMBAAGjggFNMIIBSTAdBgNVHQ4EFgQU8c9LfeNRyiXMKdilUAKZ87cVV9gw\n" +
            "gcwGA1UdIwSBxDCBwYAU8c9LfeNRyiXMKdilUAKZ87cVV9ihgZKkgY8wgYwxCzAJ\n" +
            "BgNVBAYTAlVTMRAwDgYDVQQIDAdHZW9yZ2lhMRMwEQYDVQQHDApBbHBoYXJldHRh\n" +
            "MR4wHAYDVQQKDBVFdmlkZW50SUQtRGV2ZWxvcG1lbnQxEjAQBgNVBAMMCUdsb2Jh\n" +
            "bCBDQTEiMCAGCSqGSIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNvbYIUWwNmLfpE\n" +
            "6kau3ebyVXxVVmdALC0wDAYDVR0TBAUwAwEB/zALBgNVHQ8EBAMCAQYwHgYDVR0R\n" +
            "BBcwFYETYWRtaW5AZXZpZGVudGlkLmNvbTAeBgNVHRIEFzAVgRNhZG1pbkBldmlk\n" +
            "ZW50aWQuY29tMA0GCSqGSIb3DQEBCwUAA4ICAQAyh2wF9ecHVoG/aVHmKe7hIutZ\n" +
            "a1F8YV1Xg4+WjRBdTEqY8hhqOfDNW7iVFUBofxLmVvzybnTbG0zBgDpeDgcfgbFa\n" +
            "dRiEcALT2ZQPMXJt1NplldarwqzCERgYC0krvAPuC6Caqjlx7YraDBU+orD3ypAf\n" +
            "c8b/8ZenH0Z/GAio+5e/LBZgYS7lFj71AbKGMP+pEFCyvgFwtRz6LKzIAA/dhTZL\n" +
            "l0U11z13M5PjC8Z4dMYGt0vzkLNAC8tzKEa5wIQR6oQWVwlKkYulxH758/Ao5tRD\n" +
            "SCAuBvS2nHMTSuKdaG6NRiokJpKvK3qSDKw1x1SNjUfaxjnV0ZF2hF+P7dUbeZYh\n" +
            "ZEolhdqRiZSZUDDQJjRmbzPjotgjXEUyXnqPqHsFFFOPsi1uHUaUrNt1O7WOu+Gd\n" +
            "lanHXvaP1ZhbBcegbVK4Tb4oVBwKFC9GZS/po0zQzrzpVsPcuTdA+JHEUh0Ga57A\n" +
            "rEKH5xNfHTYj0vN9eBv6NEdnOPjUWYG5C3KNJECcTeB82o0/VcAWHp+2yHJRkWmt\n" +
            "sP9gqIa1TinUAj3JGOEGIE2c3eeb1gTcC3pLcxTVO6bPt+v9zktz0e13099yDJDq\n" +
            "I7so9dTfCh9hRdKvqa2e/60BzNeREzTsOs6kL4mf5uqVs5DgRZ+bxO6ST0acKtWQ\n" +
            "J8YKdqhGNUZI/MKisw==\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * Returns a new CAHolder on every call, so two calls never hand back the same instance and
     * callers cannot affect each other through it. The method does no parsing and no input or
     * output. It only passes references to the constant strings, so each call costs one allocation
     * plus whatever work the CAHolder constructor itself does. It declares no checked exception,
     * so the constructor it calls declares none either.
     */
    public static CAHolder getCAHolder(){
       // Argument order is the only thing that ties each string to its slot. All seven arguments
       // are Strings, so the compiler accepts any permutation, and a swapped pair fails only
       // later, where the certificate is used. The reference to defaultCert, which is declared
       // further down, is legal because Java's forward-reference limits apply to field
       // initializers, not to method bodies. Because defaultCert is also a constant, the compiler
       // inlines its value here, so it is never seen unset.
       return new CAHolder(
               "DEV",
               apCert,
               rpCert,
               defaultCert,
               rootCaCert,
               idownerCert,
               globalCaCert);
    }

    /**
     * getCAHolder passes this block as the fourth argument, between rpCert and rootCaCert. It is
     * declared below the method that uses it, and it could be moved above the method without any
     * change in behaviour. Its position in the file has no effect on initialization order or on
     * the value getCAHolder passes. It keeps the same PEM layout and the trailing "\n" after the
     * END line as the other five constants, and any replacement should keep both.
     */
    public static final String defaultCert = "-----BEGIN CERTIFICATE-----\n" +
            "MIIG3zCCBMegAwIBAgIBDDANBgkqhkiG9w0BAQsFADCBijELMAkGA1UEBhMCVVMx\n" +
            "EDAOBgNVBAgMB0dlb3JnaWExEzARBgNVBAcMCkFscGhhcmV0dGExHjAcBgNVBAoM\n" +
            "FUV2aWRlbnRJRC1EZXZlbG9wbWVudDEQMA4GA1UEAwwHUm9vdCBDQTEiMCAGCSqG\n" +
            "SIb3DQEJARYTYWRtaW5AZXZpZGVudGlkLmNvbTAeFw0xOTEyMDQxNzA5MjJaFw0y\n" +
            "MjEyMDMxNzA5MjJaMIGcMQswCQYDVQQGEwJVUzEQMA4GA1UECAwHR2VvcmdpYTET\n" +
            "MBEGA1UEBwwKQWxwaGFyZXR0YTEeMBwGA1UECgwVRXZpZGVudElELURldmVsb3Bt\n" +
            "ZW50MRAwDgYDVQQLDAdkZWZhdWx0MRAwDgYDVQQDDAdEZWZhdWx0MSIwIAYJKoZI\n" +
            "hvcNAQkBFhNhZG1pbkBldmlkZW50aWQuY29tMIICIjANBgkqhkiG9w0BAQEFAAOC\n" +
            "Ag8AMIICCgKCAgEA7HWsKy08vuQrA7EDlvvkQ3H9q57qXpYqWh6MglPfnONWY6Zb\n" +
            "GiXHbdgumUDxZZJeB8zyJ/n7RZrxsyT2DstntcfsA2/0M+8HDCTUmw+tm+7Okspu\n" +
            "OxiiG7YCeXDmvu1bLL+eEcvdFHw6LJ3s6KJc92dpmqs6j8YX4E/Gl8E4dJuYgH3H\n" +
            "nhF29sqnNr9mjCAuObJ7kcEeF5LWriezCYDLW445K1cEEljgtmUix9VLRB6EAxBo\n" +
            "/O33Vq3EiZB3qwbyZ7dksbfXv670+ZWb7WPuLwxGdTkf63BkiQP4b/t60zkbyX5B\n" +
            "LkbjlnZEsQacgHHP1K2+yux0x1J0LtarnTqQXIIubLcEQ/AwFLDloMED7r+qKxfn\n" +
            "sL40AHHXAxLPinpG4DwZWdh9/YbTI6KxhGVEATPmr/OCtdzmfvBffq++TvWx034P\n" +
            "/Yb/hkJe+qVP9XEJT7xCc4rlgnE+7XLBZBwaK8BmmLZahXghNnNSFlDevDeCntgV\n" +
            "luY0xw57Ue/f3idt5qsa7HqOlgKALTUnHXAcsod+f4/5Hok21bv7nRs810nJy+Gu\n" +
            "yS7P8xGfRCryBTg8CarA2SEgZUKEeIz2yLabnprYAxvvqJzOTHcC1uDyjFioEE/P\n" +
            "KGpaUdbvuAqzZNeweBPUaBAyAifjMBcAMwVR6i2Xf895g4gTdb508Pm3ToECAwEA\n" +
            "AaOCATowggE2MB0GA1UdDgQWBBTydGgJrIvfduXomd/8VLFNlxUb9jCBuQYDVR0j\n" +
            "BIGxMIGugBQN6DG6Weq0sddh6vmB988R9M4KqaGBkqSBjzCBjDELMAkGA1UEBhMC\n" +
            "VVMxEDAOBgNVBAgMB0dlb3JnaWExEzARBgNVBAcMCkFscGhhcmV0dGExHjAcBgNV\n" +
            "BAoMFUV2aWRlbnRJRC1EZXZlbG9wbWVudDESMBAGA1UEAwwJR2xvYmFsIENBMSIw\n" +
            "IAYJKoZIhvcNAQkBFhNhZG1pbkBldmlkZW50aWQuY29tggECMAwGA1UdEwQFMAMB\n" +
            "Af8wCwYDVR0PBAQDAgEGMB4GA1UdEQQXMBWBE2FkbWluQGV2aWRlbnRpZC5jb20w\n" +
            "HgYDVR0SBBcwFYETYWRtaW5AZXZpZGVudGlkLmNvbTANBgkqhkiG9w0BAQsFAAOC\n" +
            "AgEAKjrAflaimhJIY0cOQFbKvA/jAY//h7wUpgsDax+vGTkFF9sMBTHI2BodDXwo\n" +
            "DzwDMP1GP8TNFI95eXCHRg5ibMle3MEoP0OPxsqEBYaglb9pJ9zyztOMX9seX0ik\n" +
            "Upn/nBT10Hs1vfqoxiw3krgFmM2kqXt2y8M0xnZWzvW5sYyENZ6QfGWs5G1iyyar\n" +
            "cBrmSbWCi7yYLtI0fyjAep5RdKwBa6eIfV47Ihc/XsPYwQXfsQ8lS2/hvxOD6cm8\n" +
            "ntZFfCCKejhp1zp7Zcg7LQJ2RKjx2R5Z4wTbO4h5ioqx1Hn9zXuIbGS/ODZLFA7y\n" +
            "Q1ekaHcyz8q4zDmX3ar306fmZ6F1uiMDjcHSxxhJZXiaWDI4G50otzCvj4ywg4gY\n" +
            "Zwteb/dLRWMwCBL5PJgCxBhcKH/A/f8PwDjJLl4HNLbHm1fgdOB0mZCybj9lu7R8\n" +
            "xIJnWeMt2tVxrr7O7+mQ4n1LHpjl8kdveNZ6bqIcA+TqgBDzklnradlpwt5Ev71T\n" +
            "9InZ3C8DNsdEjEBTvYjTFpDHCsc4Ds3W4LSXJgPxkAclLI5fcBFVzlNgxRd375zR\n" +
            "PrJDi2bd4oSnRQxkdmFxodctMfqAgankVXR6KP+Gy4q8+CvL6uQ4ue6Q4vlcEuMS\n" +
            "1aUDYsK6M0/b1ENue80UZPnloAWeqm7nSyubR+Hvu1DqUJs=\n" +
            "-----END CERTIFICATE-----\n";
}
