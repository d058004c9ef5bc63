// Stand-in for the card-reading web service of the com/norrilin SDK (licence, subscriptions, card processing, "Connect" documents).
package cardservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves HTTPS on 127.0.0.1 with a certificate made at start. The SDK is pointed at it with
 * setCloudUrl(host()) (licence and card processing) or with url() as the credential-mode base URL.
 * The client trusts it through sslContext(), or through trustStore() (JKS, password
 * "changeit") set as javax.net.ssl.trustStore before the first TLS connection.
 * Licence and subscription calls always refuse. Processing calls answer from what is posted.
 */
public final class CardReadingService {

    private static final String PASSWORD = "changeit";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SSLContext clientContext;
    private final File trustStore;
    /** "Connect" documents by id: what was posted for each. */
    private final Map<String, Map<String, Object>> documents = new ConcurrentHashMap<>();

    private CardReadingService(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), name, keyPair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", keyPair.getPrivate(), PASSWORD.toCharArray(), new X509Certificate[] {certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("cardservice", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        trustStore = File.createTempFile("cardservice", ".jks");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD.toCharArray());
        }

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the service on the port (0: any free port). */
    public static CardReadingService start(int port) {
        try {
            return new CardReadingService(port);
        } catch (Exception e) {
            throw new IllegalStateException("card-reading service did not start", e);
        }
    }

    /** Host and port, as setCloudUrl takes it for the licence and processing calls. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Base URL, as the credential-mode calls take it. */
    public String url() {
        return "https://" + host();
    }

    public SSLContext sslContext() {
        return clientContext;
    }

    public File trustStore() {
        return trustStore;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        CardReadingService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("card-reading service at " + service.url() + " (cloud URL " + service.host()
                + ", trust store " + service.trustStore() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            if (path.endsWith("/CardProcessor/GetLicenseDetails")) {
                if (authorization == null || !authorization.matches("LicenseKey [A-Za-z0-9+/]+=*")) {
                    send(exchange, 401, "Missing or malformed licence key header.");
                } else {
                    send(exchange, 200, GSON.toJson(licenceRefusal()));
                }
            } else if (path.endsWith("/subscriptions")) {
                send(exchange, 401, "[]"); // no subscription is active for any credentials
            } else if (path.contains("/CardProcessor/") && "POST".equals(method)) {
                String type = path.substring(path.indexOf("/CardProcessor/") + 15).split("/")[0];
                Map<String, byte[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                send(exchange, 200, GSON.toJson(process(type, parts)));
            } else if (path.endsWith("/Document/Instance") && "POST".equals(method)) {
                String id = UUID.randomUUID().toString();
                Map<String, Object> document = new LinkedHashMap<>();
                document.put("Id", id);
                document.put("Instance", JsonParser.parseString(new String(body, StandardCharsets.UTF_8)));
                documents.put(id, document);
                send(exchange, 201, "\"" + id + "\"");
            } else if (path.contains("/Document/")) {
                String[] segments = path.substring(path.indexOf("/Document/") + 10).split("/");
                Map<String, Object> document = documents.get(segments[0]);
                if (document == null) {
                    send(exchange, 404, "No document " + segments[0]);
                } else if (segments.length > 1 && segments[1].equals("Image") && "POST".equals(method)) {
                    String side = query(exchange, "side");
                    document.put("Side" + side + "Image", imageFacts(body));
                    send(exchange, 201, "");
                } else if (segments.length > 1 && segments[1].equals("Data") && "POST".equals(method)) {
                    document.put("Data", aamva(new String(body, StandardCharsets.UTF_8)));
                    send(exchange, 200, "");
                } else if ("GET".equals(method)) {
                    send(exchange, 200, GSON.toJson(document));
                } else if ("DELETE".equals(method)) {
                    documents.remove(segments[0]);
                    send(exchange, 204, null);
                } else {
                    send(exchange, 405, method + " not served here");
                }
            } else {
                send(exchange, 404, "Not served: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private static Map<String, Object> licenceRefusal() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[] {"AccountStatus", "AddressVerification", "BarcodeAllowed",
                "DriversLicenseAllowed", "InsuranceAllowed", "IsLicenseKeyActivated", "PassportAllowed",
                "FacialAllowed", "AssureIDAllowed"}) {
            m.put(key, false);
        }
        for (String key : new String[] {"BarcodeProcesses", "CompanyName", "CustomerName",
                "DriversLicenseProcesses", "Email", "InsuranceProcesses", "PassportProcesses", "SoftwareProvider"}) {
            m.put(key, "");
        }
        m.put("ResponseCodeAuthorization", "-1");
        m.put("ResponseMessageAuthorization", "Invalid license key.");
        m.put("WebResponseCode", "-1");
        m.put("WebResponseDescription", "The license key was not accepted.");
        return m;
    }

    /** Answers a processing call from the posted parts: barcode text is read, images are handed back. */
    private static Map<String, Object> process(String type, Map<String, byte[]> parts) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("TransactionId", UUID.randomUUID().toString());
        m.put("ResponseCodeAuthorization", "0");
        m.put("ResponseMessageAuthorization", "");
        m.put("WebResponseCode", "1");
        m.put("WebResponseDescription", "");
        byte[] first = parts.get("file");
        byte[] second = parts.get("file2");
        if (type.equals("FacialMatch")) {
            int rating = similarity(first, second);
            m.put("FacialMatch", rating >= 90);
            m.put("FacialMatchConfidenceRating", String.valueOf(rating));
            return m;
        }
        if (isImage(first)) {
            m.put("ReformattedImage", first);
        }
        if (isImage(second)) {
            m.put("ReformattedImageTwo", second);
        }
        Map<String, String> barcode = second != null && !isImage(second)
                ? aamva(new String(second, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        boolean read = !barcode.isEmpty();
        if (type.startsWith("ProcessDriversLicense") || type.startsWith("ProcessDL")) {
            m.putAll(barcode);
            m.put("IsBarcodeRead", read);
            m.put("IsOcrRead", false);
            m.put("ResponseCodeProcBarcode", read ? "0" : "-1");
            m.put("ResponseCodeAutoDetectState", read ? "0" : "-1");
            m.put("ResponseCodeAutoDetectStateDesc", read ? "" : "No state could be read from what was posted.");
            m.put("ResponseCodeProcState", read ? "0" : "-1");
            m.put("ResponseCodeProcStateDesc", read ? "" : "No card data could be read from what was posted.");
        } else if (type.equals("ProcessPassport")) {
            m.put("ResponseCodeProcPassport", "-1");
            m.put("ResponseCodeProcPassportDesc", "No MRZ could be read from the posted image.");
        } else if (type.equals("ProcessMedInsuranceCard")) {
            m.put("ResponseCodeProcMedicalCard", "-1");
            m.put("ResponseCodeProcMedicalCardDesc", "No card data could be read from the posted image.");
        } else {
            throw new IllegalArgumentException("Unknown processing call " + type);
        }
        return m;
    }

    /** Reads the fields of an AAMVA driver-licence barcode text into the card's keys. */
    private static Map<String, String> aamva(String text) {
        String[][] fields = {{"DCS", "NameLast"}, {"DAC", "NameFirst"}, {"DCT", "NameFirst"}, {"DAD", "NameMiddle"},
                {"DBB", "DateOfBirth"}, {"DBA", "ExpirationDate"}, {"DBD", "IssueDate"}, {"DAG", "Address"},
                {"DAI", "City"}, {"DAJ", "State"}, {"DAK", "Zip"}, {"DAQ", "license"}, {"DBC", "Sex"},
                {"DAY", "Eyes"}, {"DAU", "Height"}, {"DCG", "IdCountry"}};
        Map<String, String> m = new LinkedHashMap<>();
        if (!text.contains("ANSI") && !text.contains("AAMVA")) {
            return m;
        }
        for (String line : text.split("[\\r\\n]+")) {
            line = line.trim();
            int dl = line.indexOf("DL");
            if (line.startsWith("ANSI") && dl >= 0 && line.length() > dl + 12) {
                line = line.substring(line.lastIndexOf("DL") + 2);
            }
            for (String[] field : fields) {
                if (line.startsWith(field[0]) && !m.containsKey(field[1])) {
                    m.put(field[1], line.substring(3).trim());
                }
            }
        }
        if (m.containsKey("license")) {
            m.put("Id", m.get("license"));
        }
        return m;
    }

    private static Map<String, Object> imageFacts(byte[] body) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Length", body.length);
        BufferedImage image = read(body);
        if (image != null) {
            m.put("Width", image.getWidth());
            m.put("Height", image.getHeight());
        }
        return m;
    }

    private static boolean isImage(byte[] bytes) {
        return bytes != null && read(bytes) != null;
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** 0-100: how alike the two images are, compared as 16x16 grey thumbnails. */
    private static int similarity(byte[] a, byte[] b) {
        BufferedImage first = read(a);
        BufferedImage second = read(b);
        if (first == null || second == null) {
            return 0;
        }
        long difference = 0;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                difference += Math.abs(grey(first, x, y) - grey(second, x, y));
            }
        }
        return (int) Math.round(100 - difference * 100.0 / (256 * 255));
    }

    private static int grey(BufferedImage image, int x, int y) {
        int rgb = image.getRGB(x * image.getWidth() / 16, y * image.getHeight() / 16);
        return (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
    }

    /** Form parts by name; a body that is not multipart is the part "file". */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.startsWith("multipart/")) {
            parts.put("file", body);
            return parts;
        }
        byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*?\\sname=\"([^\"]*)\".*", "$1");
            int end = next - 2; // the CRLF before the boundary
            parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, Math.max(end, headersEnd + 4)));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body != null && (body.startsWith("{") || body.startsWith("[")
                || body.startsWith("\"")) ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
