// Stands in for the app's API server (Utilities root URL) and the submit API: plain HTTP on 127.0.0.1, state in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.imageio.ImageIO;

import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.keys.AesKey;
import org.jose4j.lang.ByteUtil;
import org.jose4j.lang.JoseException;

/**
 * The app's API server under /api/v1/: device registration (CSR → certificate from its own test
 * CA), relying-party requests with RP-signed tokens, attribute data and key shares, agreement
 * replies (the attribute provider then issues its result datum at once), readability checks,
 * API keys, payments, and the submit API (countryMappings, requests). Relying parties, strings,
 * requests, configurable attributes, rules and keys come from the data file (see
 * example-data.json); everything else lives in memory.
 * <p>
 * Data file keys: "relyingParties" {rpId: profile as served, less "certificates"}; "strings"
 * {id: text}; "requests" [{_id, summary, description, relyingPartyId, idOwnerCost?, status?
 * (timeout / terminated / error stay fixed), issuedAt? (epoch s), attributeSharingAgreements:
 * [{_id, status? (default relyingparty-initiated), descriptionStringId, attributeType,
 * attributeSource (AP id), subscription?, expiresInDays? (30), constraints? (object or string),
 * fulfilment? {status}, dependentAttributes: [{attributeType, titleStringId?,
 * descriptionStringId?}]}]}]; "rpConfigurableAttributes" {rpId: {attributeType: JSON schema}};
 * "readability" {minWidth, minHeight, minSharpness, maxBrightness}; "payments" {declinedTokens:
 * {token: error code}}; "apiKeys" {payments, idScans}; "countryMappings" {region: [ISO2]};
 * "submitTokens" [bearer token]; "deviceCertValidityDays" (365); "covidRisk" {levels: [{risk,
 * yes: [question], temperatureF?}], otherwise}: the value an attribute provider issues for a
 * "...risk_assessment..." agreement from its COVID-19 answers (see covidRisk).
 * <p>
 * A served dependent attribute is worked out from the data held: "as" lists the devices' data of
 * its type, each "shared" or "unshared" with the agreement's provider or relying party, and
 * "status" is "exists" when there is such a datum, else "doesNotExist".
 * <p>
 * The caller: the real server knows the device from its TLS client certificate. Over plain HTTP
 * the app sends no header naming it, so a signed body names its device (an attribute datum by the
 * CN in "iss", an agreement reply by "deviceId") and is verified with that device's certificate;
 * every other call is taken to come from the device that registered last.
 */
public final class ApiServer {
    private static final String PREFIX = "/api/v1/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private static final Pattern CN = Pattern.compile("(?:^|[/,])\\s*CN=([^/,]+)");
    private static final Pattern OVER = Pattern.compile("core\\.over(\\d+)");
    private static final Pattern RISK = Pattern.compile("health\\.covid_questionnaire\\..*risk_assessment.*");

    private final TestCa ca = new TestCa();
    private final JsonObject data;
    private final File settings;
    private final HttpServer http;
    private final Map<String, Party> parties = new HashMap<>();
    private final Map<String, X509Certificate> devices = new HashMap<>();
    private String lastDevice;
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private final Map<String, Agreement> agreements = new HashMap<>();
    private final Map<String, Datum> datums = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final List<JsonElement> submissions = new ArrayList<>();

    private static final class Party {
        final KeyPair keys;
        final String pem;

        Party(KeyPair keys, String pem) {
            this.keys = keys;
            this.pem = pem;
        }
    }

    private static final class Request {
        final JsonObject src;
        final long issuedAt;
        final List<Agreement> agreements = new ArrayList<>();

        Request(JsonObject src, long issuedAt) {
            this.src = src;
            this.issuedAt = issuedAt;
        }
    }

    private static final class Agreement {
        final JsonObject src;
        final String apId;
        final String rpId;
        String status;
        String rpToken;
        String fulfilmentStatus;
        String fulfilmentToken;

        Agreement(JsonObject src, String rpId) {
            this.src = src;
            this.apId = str(src, "attributeSource");
            this.rpId = rpId;
            this.status = src.has("status") ? str(src, "status") : "relyingparty-initiated";
        }
    }

    private static final class Datum {
        final String id = UUID.randomUUID().toString();
        final String type;
        final String iss;
        final long iat;
        final String content;
        final String deviceCn;
        final Map<String, String> shares = new HashMap<>();
        boolean copied;

        Datum(String type, String iss, long iat, String content, String deviceCn) {
            this.type = type;
            this.iss = iss;
            this.iat = iat;
            this.content = content;
            this.deviceCn = deviceCn;
        }
    }

    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ApiServer(int port, File dataFile, File settings) throws Exception {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.settings = settings;
        long now = System.currentTimeMillis() / 1000;
        for (String rpId : obj(data, "relyingParties").keySet()) {
            // Each relying party in the data file gets its key pair and test-CA certificate here,
            // before the requests below sign their agreement tokens with those keys.
            party("rp", rpId);
        }
        for (JsonElement e : arr(data, "requests")) {
            addRequest(e.getAsJsonObject(), now);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PREFIX, this::handle);
        http.start();
        writeSettings();
    }

    /** Adds a request in the data file's form (see the class comment), as if the relying party sent it now. */
    public synchronized void addRequest(String json) throws JoseException {
        addRequest(json(json), System.currentTimeMillis() / 1000);
    }

    private void addRequest(JsonObject src, long now) throws JoseException {
        // A request without issuedAt is dated when it is loaded or added, and its agreement tokens
        // are signed once, here, and never issued again.
        Request r = new Request(src, src.has("issuedAt") ? src.get("issuedAt").getAsLong() : now);
        requests.put(str(src, "_id"), r);
        for (JsonElement ae : arr(src, "attributeSharingAgreements")) {
            Agreement a = new Agreement(ae.getAsJsonObject(), str(src, "relyingPartyId"));
            JsonObject claims = new JsonObject();
            claims.addProperty("iat", r.issuedAt);
            // With no expiresInDays, an agreement issued at 1000 expires at 1000 + 30 × 86400 =
            // 2593000.
            claims.addProperty("exp", r.issuedAt + (a.src.has("expiresInDays") ? a.src.get("expiresInDays").getAsLong() : 30) * 86400);
            claims.addProperty("subscription", a.src.has("subscription") && a.src.get("subscription").getAsBoolean());
            claims.addProperty("attributeType", str(a.src, "attributeType"));
            claims.addProperty("attributeSource", a.apId);
            JsonElement constraints = a.src.get("constraints");
            claims.addProperty("constraints", constraints == null ? "{}" : constraints.isJsonPrimitive() ? constraints.getAsString() : constraints.toString());
            claims.addProperty("jti", str(a.src, "_id"));
            a.rpToken = sign(claims, party("rp", a.rpId).keys);
            if (a.src.has("fulfilment")) {
                // A fulfilment given in the data file is signed by the attribute provider at load
                // time, with no datum behind it.
                setFulfilment(a, str(obj(a.src, "fulfilment"), "status"));
            }
            r.agreements.add(a);
            agreements.put(str(a.src, "_id"), a);
        }
    }

    /** Starts the server; port 0 takes any free port. The settings file goes next to the data file. */
    public static ApiServer start(int port, File data) throws Exception {
        return start(port, data, new File(data.getAbsoluteFile().getParentFile(), "local-server.json"));
    }

    /**
     * Starts the server and writes {@code settings} in the form that com.dravivia.utils.LocalServer
     * reads: {"api": url, "submit": url, "ca": {global, root, idowner, ap, rp, default}}; other
     * keys already in that file are kept.
     */
    public static ApiServer start(int port, File data, File settings) throws Exception {
        return new ApiServer(port, data, settings);
    }

    /** Root of both APIs, e.g. http://127.0.0.1:8080/api/v1/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public File settingsFile() {
        return settings;
    }

    /** PEM of one test CA certificate: global, root, idowner, ap, rp or default. */
    public String caPem(String name) {
        try {
            return TestCa.pem(ca.cert(name));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** Who holds a key share of the data of this type: device CNs and party ids (for tests). */
    public synchronized Set<String> keyShares(String type) {
        Set<String> out = new HashSet<>();
        for (Datum d : datums.values()) {
            if (d.type.equals(type)) {
                out.addAll(d.shares.keySet());
            }
        }
        return out;
    }

    /** The value of the newest datum of a type a device submitted, as an attribute provider it was shared with reads it; null if none. */
    public synchronized JsonElement submittedValue(String type) {
        List<Datum> all = new ArrayList<>(datums.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Datum d = all.get(i);
            for (String holder : d.deviceCn != null && d.type.equals(type) ? d.shares.keySet() : Set.<String>of()) {
                JsonElement value = parties.containsKey("ap:" + holder) ? openAsProvider(d, holder) : null;
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java server.ApiServer <port> <data.json> [settings.json]");
            System.exit(2);
        }
        File data = new File(args[1]);
        ApiServer server = args.length > 2 ? start(Integer.parseInt(args[0]), data, new File(args[2])) : start(Integer.parseInt(args[0]), data);
        cardservice.CardReadingService cards = cardservice.CardReadingService.start(0);
        server.addSetting("cardService", cards.host());
        server.addSetting("cardServiceTrustStore", cards.trustStore().getAbsolutePath());
        System.out.println("API server at " + server.url() + ", card-reading service at " + cards.url() + ", settings in " + server.settingsFile());
    }

    /** Adds one entry (such as the card-reading service's host) to the settings file. */
    public void addSetting(String key, String value) throws IOException {
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        s.addProperty(key, value);
        Files.write(settings.toPath(), GSON.toJson(s).getBytes(StandardCharsets.UTF_8));
    }

    private void writeSettings() throws IOException {
        JsonObject s = settings.exists() ? JsonParser.parseString(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        s.addProperty("api", url());
        s.addProperty("submit", url());
        JsonObject pems = new JsonObject();
        for (String name : TestCa.NAMES) {
            pems.addProperty(name, caPem(name));
        }
        s.add("ca", pems);
        Files.write(settings.toPath(), GSON.toJson(s).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json";
        String body;
        try {
            String rawPath = ex.getRequestURI().getRawPath().substring(PREFIX.length());
            List<String> path = new ArrayList<>();
            for (String segment : rawPath.split("/")) {
                // A literal plus is encoded first so that URLDecoder keeps it as a plus instead of
                // turning it into a space.
                path.add(decode(segment.replace("+", "%2B")));
            }
            Map<String, List<String>> query = new HashMap<>();
            String rawQuery = ex.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>()).add(eq < 0 ? "" : pair.substring(eq + 1));
            }
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object out;
            // Routing and the public test accessors share this lock, so the in-memory maps are
            // never changed by two exchanges at once.
            synchronized (this) {
                out = route(ex.getRequestMethod(), path.toArray(new String[0]), query, in, ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (out instanceof String) {
                type = "application/x-pem-file";
                body = (String) out;
            } else {
                body = GSON.toJson((JsonElement) out);
            }
        } catch (HttpError e) {
            code = e.code;
            body = error(e.getMessage());
        } catch (JoseException | JsonParseException | IllegalStateException | UnsupportedOperationException | NullPointerException e) {
            code = 400;
            body = error("Bad request: " + e);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = error(e.toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(String m, String[] p, Map<String, List<String>> q, String body, String auth) throws Exception {
        boolean get = m.equals("GET");
        if (at(p, "deviceRegistration", "deviceCsrs") && m.equals("POST")) {
            return register(json(body));
        } else if (at(p, "deviceRegistration", "deviceCertificate", "*") && get) {
            X509Certificate cert = devices.get(p[2]);
            if (cert == null) {
                throw new HttpError(404, "No certificate for " + p[2]);
            }
            return TestCa.pem(cert);
        } else if (at(p, "idowner", "relyingPartyRequests") && get) {
            return listRequests(q);
        } else if (at(p, "idowner", "relyingPartyRequest", "*") && get) {
            Request r = requests.get(p[2]);
            if (r == null) {
                throw new HttpError(404, "No request " + p[2]);
            }
            return requestJson(r);
        } else if (at(p, "relyingparty", "profiles") && get) {
            return profiles(list(q, "id"));
        } else if (at(p, "strings") && get) {
            JsonObject out = new JsonObject();
            for (String id : list(q, "id")) {
                if (obj(data, "strings").has(id)) {
                    out.add(id, obj(data, "strings").get(id));
                }
            }
            return out;
        } else if (at(p, "attributeprovider", "*", "profile") && get) {
            // A provider counts as known if it already has keys or if any agreement names it; its
            // certificate is then made on demand by party.
            boolean known = parties.containsKey("ap:" + p[1]);
            for (Agreement a : agreements.values()) {
                known |= a.apId.equals(p[1]);
            }
            if (!known) {
                throw new HttpError(404, "No attribute provider " + p[1]);
            }
            return withCertificate(new JsonObject(), party("ap", p[1]));
        } else if (at(p, "idowner", "attributeSharingFulfilments") && get) {
            JsonObject out = new JsonObject();
            for (String id : list(q, "agreementIds")) {
                Agreement a = agreements.get(id);
                if (a != null && a.fulfilmentStatus != null) {
                    out.add(id, object("token", a.fulfilmentToken, "status", a.fulfilmentStatus));
                }
            }
            return out;
        } else if (at(p, "idowner", "attributeData") && get) {
            return q.containsKey("type") ? byType(list(q, "type")) : byId(list(q, "id"));
        } else if (at(p, "idowner", "attributeData", "*") && get) {
            return byType(List.of(p[2]));
        } else if (at(p, "idowner", "attributeData") && m.equals("POST")) {
            return postDatum(body);
        } else if (at(p, "idowner", "attributeData") && m.equals("DELETE")) {
            // Every device's data are dropped and all fulfilments are cleared, so a later accept
            // runs fulfil again.
            datums.clear();
            for (Agreement a : agreements.values()) {
                a.fulfilmentStatus = null;
                a.fulfilmentToken = null;
            }
            return new JsonObject();
        } else if (at(p, "idowner", "attributeDatumShare") && (m.equals("PUT") || m.equals("POST"))) {
            JsonObject share = json(body);
            Datum d = datums.get(str(share, "attributeDatumId"));
            if (d == null || str(share, "clientDn") == null || str(share, "key") == null) {
                throw new HttpError(d == null ? 404 : 400, "Unknown datum or missing clientDn/key");
            }
            // A DN is stored under its CN, so device shares and party-id shares share one map, and
            // a second share for the same holder replaces the first.
            d.shares.put(shareKey(str(share, "clientDn")), str(share, "key"));
            return object("attributeDatumId", d.id);
        } else if (at(p, "idowner", "attributeSharingAgreement", "*", "idOwnerResponse") && m.equals("PUT")) {
            return respond(p[2], body);
        } else if (at(p, "rpConfigurableAttributes", "*") && get) {
            return configurable(p[1], first(q, "pattern"));
        } else if (at(p, "IDReadabilityCheck") && get) {
            return readability(q.getOrDefault("datumId", List.of()));
        } else if (at(p, "paymentsApiKey") && get) {
            return apiKey("payments");
        } else if (at(p, "idScansApiKey") && get) {
            return apiKey("idScans");
        } else if (at(p, "payments") && m.equals("POST")) {
            return pay(json(body));
        } else if (p[0].equals("countryMappings") && p.length <= 2 && get) {
            return countries(p.length == 2 ? p[1] : null);
        } else if (at(p, "requests") && m.equals("POST")) {
            return submit(auth, body);
        }
        throw new HttpError(404, "No route for " + m + " " + String.join("/", p));
    }

    private JsonObject register(JsonObject b) {
        String cn = str(b, "deviceId");
        // authToken and idOwnerId are checked only for presence, and registering a CN again
        // replaces its certificate.
        if (cn == null || str(b, "csr") == null || !(b.has("authToken") || b.has("idOwnerId"))) {
            throw new HttpError(400, "csr, deviceId and authToken or idOwnerId are required");
        }
        try {
            devices.put(cn, ca.signCsr(str(b, "csr"), cn, data.has("deviceCertValidityDays") ? data.get("deviceCertValidityDays").getAsInt() : 365));
        } catch (Exception e) {
            throw new HttpError(400, "Bad CSR: " + e.getMessage());
        }
        // After a second device registers, unsigned reads such as byType return the second
        // device's key shares, not the first's.
        lastDevice = cn;
        return object("deviceId", cn);
    }

    private JsonObject listRequests(Map<String, List<String>> q) {
        String skipped = first(q, "skipRpRequestStatus");
        Set<String> skip = new HashSet<>(List.of(skipped == null ? new String[0] : skipped.split(",")));
        String newest = first(q, "showNewestForASAType");
        Pattern pattern = newest == null ? null : Pattern.compile(newest);
        // of the requests with an agreement of a type matching the pattern, only the newest is listed
        Request newestMatch = null;
        for (Request r : requests.values()) {
            // Because of >=, the later-listed request wins a tie on issuedAt.
            if (pattern != null && matches(r, pattern) && (newestMatch == null || r.issuedAt >= newestMatch.issuedAt)) {
                newestMatch = r;
            }
        }
        JsonArray out = new JsonArray();
        for (Request r : requests.values()) {
            if (!skip.contains(status(r)) && (pattern == null || !matches(r, pattern) || r == newestMatch)) {
                out.add(requestJson(r));
            }
        }
        JsonObject result = new JsonObject();
        result.add("relyingPartyRequests", out);
        return result;
    }

    private static boolean matches(Request r, Pattern pattern) {
        for (Agreement a : r.agreements) {
            if (pattern.matcher(str(a.src, "attributeType")).matches()) {
                return true;
            }
        }
        return false;
    }

    /** The request's own status follows the replies to its agreements. */
    private static String status(Request r) {
        String fixed = r.src.has("status") ? str(r.src, "status") : "pending";
        if (List.of("timeout", "terminated", "error").contains(fixed)) {
            return fixed;
        }
        int done = 0;
        int replied = 0;
        boolean declined = false;
        boolean review = false;
        for (Agreement a : r.agreements) {
            done += a.status.equals("idowner-accepted") || a.status.equals("idowner-error") ? 1 : 0;
            replied += a.status.equals("relyingparty-initiated") ? 0 : 1;
            declined |= a.status.equals("idowner-declined");
            review |= a.status.equals("idowner-requested_attribute_review");
        }
        int n = r.agreements.size();
        // With two agreements, one idowner-accepted and one idowner-declined, done is 1 and
        // replied is 2 with a decline, which gives share_denied; a request with no agreements
        // counts as complete.
        return done == n ? "complete" : replied == n && declined ? "share_denied" : review ? "share_review" : replied > 0 ? "in_process" : fixed;
    }

    private JsonObject requestJson(Request r) {
        JsonObject o = new JsonObject();
        for (String key : List.of("_id", "summary", "description", "relyingPartyId")) {
            o.add(key, r.src.get(key));
        }
        o.addProperty("status", status(r));
        // Once pay succeeds, idOwnerCost is left out of the request.
        if (r.src.has("idOwnerCost") && !paid.contains(str(r.src, "_id"))) {
            o.add("idOwnerCost", r.src.get("idOwnerCost"));
        }
        JsonArray list = new JsonArray();
        for (Agreement a : r.agreements) {
            JsonObject ao = object("_id", str(a.src, "_id"), "status", a.status, "descriptionStringId", str(a.src, "descriptionStringId"), "rpToken", a.rpToken);
            JsonArray deps = new JsonArray();
            for (JsonElement e : arr(a.src, "dependentAttributes")) {
                JsonObject dep = e.getAsJsonObject().deepCopy();
                JsonArray as = new JsonArray();
                for (Datum d : datums.values()) {
                    if (d.deviceCn != null && d.type.equals(str(dep, "attributeType"))) {
                        // A datum counts as shared when a key share is held under the agreement's
                        // provider id or its relying-party id.
                        as.add(object("id", d.id, "status", d.shares.containsKey(a.apId) || d.shares.containsKey(a.rpId) ? "shared" : "unshared"));
                    }
                }
                dep.add("as", as);
                dep.addProperty("status", as.size() > 0 ? "exists" : "doesNotExist");
                deps.add(dep);
            }
            JsonObject dependencies = new JsonObject();
            dependencies.add("dependentAttributes", deps);
            ao.add("dependencies", dependencies);
            list.add(ao);
        }
        o.add("attributeSharingAgreements", list);
        return o;
    }

    private JsonObject profiles(List<String> ids) throws Exception {
        JsonObject out = new JsonObject();
        for (String id : ids) {
            if (obj(data, "relyingParties").has(id)) {
                out.add(id, withCertificate(obj(obj(data, "relyingParties"), id).deepCopy(), party("rp", id)));
            }
        }
        return out;
    }

    private JsonObject byType(List<String> types) {
        String device = caller();
        JsonObject out = new JsonObject();
        for (String type : types) {
            JsonArray items = new JsonArray();
            for (Datum d : datums.values()) {
                if (d.type.equals(type) && d.shares.containsKey(device)) {
                    JsonObject item = object("attributeType", d.type, "iss", d.iss, "id", d.id, "key", d.shares.get(device), "content", d.content);
                    item.addProperty("iat", d.iat);
                    items.add(item);
                }
            }
            out.add(type, items);
        }
        return out;
    }

    private JsonObject byId(List<String> ids) {
        String device = caller();
        JsonObject out = new JsonObject();
        for (String id : ids) {
            Datum d = datums.get(id);
            if (d != null) {
                JsonObject item = d.shares.containsKey(device) ? object("key", d.shares.get(device)) : new JsonObject();
                item.addProperty("iat", d.iat);
                out.add(id, item);
            }
        }
        return out;
    }

    private JsonObject postDatum(String body) throws Exception {
        JsonObject claims = signedByDevice(body, true);
        if (!"attribute_datum".equals(str(claims, "tokenType")) || str(claims, "attributeType") == null || str(claims, "content") == null) {
            throw new HttpError(400, "Not an attribute datum");
        }
        // The device CN taken from iss marks the datum as device-submitted; data issued by a
        // provider carry a null CN, so they are never listed under "as" or used as fulfil inputs.
        Datum d = new Datum(str(claims, "attributeType"), str(claims, "iss"), claims.get("iat").getAsLong(), str(claims, "content"), shareKey(str(claims, "iss")));
        datums.put(d.id, d);
        return object("id", d.id);
    }

    private JsonObject respond(String agreementId, String body) throws Exception {
        Agreement a = agreements.get(agreementId);
        if (a == null) {
            throw new HttpError(404, "No agreement " + agreementId);
        }
        JsonObject claims = signedByDevice(body, false);
        String token = claims.has("rpToken") ? str(claims, "rpToken") : str(claims, "apToken");
        // Only the rpToken or the current fulfilment token matches; a fulfilment token replaced by
        // a later setFulfilment is refused.
        if (token == null || !(token.equals(a.rpToken) || token.equals(a.fulfilmentToken))) {
            throw new HttpError(400, "The token does not belong to agreement " + agreementId);
        }
        String reply = String.valueOf(str(claims, "reply"));
        switch (reply) {
            case "accepted":
            case "declined":
            case "requested_attribute_review":
            case "error":
                a.status = "idowner-" + reply;
                break;
            default:
                throw new HttpError(400, "Unknown reply " + reply);
        }
        // A further accept after completion issues nothing, but after error-IdentityResolution it
        // tries again.
        if ((reply.equals("accepted") || reply.equals("requested_attribute_review")) && !"complete".equals(a.fulfilmentStatus)) {
            fulfil(a, str(claims, "deviceId"));
        }
        return object("status", a.status);
    }

    /**
     * The attribute provider's work: it opens the latest datum of each dependent attribute shared
     * with it, derives the agreement's attribute from them and issues it as its own datum, readable
     * by the device.
     */
    private void fulfil(Agreement a, String device) throws Exception {
        Party ap = party("ap", a.apId);
        Map<String, JsonElement> inputs = new LinkedHashMap<>();
        for (JsonElement e : arr(a.src, "dependentAttributes")) {
            String type = str(e.getAsJsonObject(), "attributeType");
            Datum latest = null;
            for (Datum d : datums.values()) {
                if (d.deviceCn != null && d.type.equals(type) && d.shares.containsKey(a.apId) && (latest == null || d.iat >= latest.iat)) {
                    latest = d;
                }
            }
            JsonElement value = latest == null ? null : openAsProvider(latest, a.apId);
            if (value != null) {
                inputs.put(type, value);
            }
        }
        String type = str(a.src, "attributeType");
        JsonElement value = inputs.get(type);
        Matcher over = OVER.matcher(type);
        JsonElement born = inputs.get("core.dateofbirth");
        if (value == null && over.matches() && born != null && born.isJsonObject()) {
            JsonObject b = born.getAsJsonObject();
            LocalDate date = LocalDate.of(b.get("year").getAsInt(), b.get("month").getAsInt(), b.get("day").getAsInt());
            // For core.over18 and a birth date of 2000-05-10, the value is true from 2018-05-10
            // onward.
            value = new JsonPrimitive(!date.plusYears(Integer.parseInt(over.group(1))).isAfter(LocalDate.now()));
        } else if (value == null && RISK.matcher(type).matches() && !inputs.isEmpty()) {
            value = new JsonPrimitive(covidRisk(inputs));
        } else if (value == null && !inputs.isEmpty()) {
            // Otherwise the first opened input, in dependentAttributes order, is passed on
            // unchanged.
            value = inputs.values().iterator().next();
        }
        setFulfilment(a, value == null ? "error-IdentityResolution" : "complete");
        if (value != null) {
            long now = System.currentTimeMillis() / 1000;
            JsonObject claims = object("iss", a.apId, "attributeType", type, "tokenType", "attribute_datum");
            claims.addProperty("iat", now);
            claims.add("content", value);
            AesKey aes = new AesKey(ByteUtil.randomBytes(32));
            Datum d = new Datum(type, a.apId, now, encrypt(sign(claims, ap.keys), KeyManagementAlgorithmIdentifiers.A256KW, aes), null);
            // Only the device gets a share of the fresh AES key, wrapped with its certificate's
            // RSA key; the provider keeps no share of its own datum.
            d.shares.put(device, encrypt(JsonWebKey.Factory.newJwk(aes).toJson(), KeyManagementAlgorithmIdentifiers.RSA_OAEP, device(device).getPublicKey()));
            datums.put(d.id, d);
        }
    }

    /**
     * The data file's "covidRisk" rule on the answers (a questionnaire object's members, or a
     * question attribute by its last name part): the first level with a yes (true or a non-empty
     * list) to one of its "yes" questions, or a temperature at or above its "temperatureF", gives
     * its "risk"; else "otherwise".
     */
    private String covidRisk(Map<String, JsonElement> inputs) {
        Map<String, JsonElement> answers = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : inputs.entrySet()) {
            answers.put(e.getKey().substring(e.getKey().lastIndexOf('.') + 1), e.getValue());
            if (e.getValue().isJsonObject()) {
                e.getValue().getAsJsonObject().entrySet().forEach(m -> answers.put(m.getKey(), m.getValue()));
            }
        }
        JsonElement t = answers.get("temperature");
        double f = Double.NaN;
        if (t != null && t.isJsonObject() && t.getAsJsonObject().has("measurement")) {
            double m = t.getAsJsonObject().get("measurement").getAsDouble();
            String unit = String.valueOf(str(t.getAsJsonObject(), "unit"));
            // 38 C becomes 38 × 9 / 5 + 32 = 100.4 F. Without a measurement f stays NaN, every
            // temperatureF comparison is false, and only yes answers can hit.
            f = unit.equals("C") ? m * 9 / 5 + 32 : unit.equals("K") ? (m - 273.15) * 9 / 5 + 32 : m;
        }
        JsonObject rule = obj(data, "covidRisk");
        for (JsonElement e : arr(rule, "levels")) {
            JsonObject level = e.getAsJsonObject();
            boolean hit = level.has("temperatureF") && f >= level.get("temperatureF").getAsDouble();
            for (JsonElement q : arr(level, "yes")) {
                JsonElement a = answers.get(q.getAsString());
                hit |= a != null && (a.isJsonArray() ? a.getAsJsonArray().size() > 0 : a.isJsonPrimitive() && a.getAsJsonPrimitive().isBoolean() && a.getAsBoolean());
            }
            if (hit) {
                return str(level, "risk");
            }
        }
        return str(rule, "otherwise");
    }

    private void setFulfilment(Agreement a, String status) throws JoseException {
        JsonObject claims = object("agreementId", str(a.src, "_id"), "attributeType", str(a.src, "attributeType"), "status", status);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        a.fulfilmentStatus = status;
        a.fulfilmentToken = sign(claims, party("ap", a.apId).keys);
    }

    /** The device's value in a datum, as the party {@code holder} reads it with its key share; null if it cannot. */
    private JsonElement openAsProvider(Datum d, String holder) {
        try {
            Key aes = JsonWebKey.Factory.newJwk(decrypt(d.shares.get(holder), party("ap", holder).keys.getPrivate())).getKey();
            JsonWebSignature jws = new JsonWebSignature();
            jws.setCompactSerialization(decrypt(d.content, aes));
            jws.setKey(device(d.deviceCn).getPublicKey());
            return JsonParser.parseString(jws.getPayload()).getAsJsonObject().get("content");
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject configurable(String rpId, String pattern) {
        JsonObject all = obj(obj(data, "rpConfigurableAttributes"), rpId);
        JsonObject out = new JsonObject();
        for (String type : all.keySet()) {
            boolean match;
            try {
                // An exact name matches before the regex is tried; an invalid regex matches
                // nothing instead of failing the call.
                match = pattern == null || type.equals(pattern) || type.matches(pattern);
            } catch (PatternSyntaxException e) {
                match = false;
            }
            if (match) {
                JsonElement schema = all.get(type);
                out.addProperty(type, schema.isJsonPrimitive() ? schema.getAsString() : schema.toString());
            }
        }
        return out;
    }

    /**
     * Opens each image datum through the attribute provider it was shared with and checks it by the
     * data file's "readability" rule; on OK the data whose types hold ".preflight_check" also stand under
     * their types without it.
     */
    private JsonObject readability(List<String> rawIds) {
        JsonObject rule = obj(data, "readability");
        Set<String> reasons = new LinkedHashSet<>();
        List<Datum> checked = new ArrayList<>();
        for (String raw : rawIds) {
            Datum d = datums.get(decode(raw));
            if (d == null) {
                throw new HttpError(404, "No datum " + decode(raw));
            }
            checked.add(d);
            JsonElement value = null;
            for (String holder : d.shares.keySet()) {
                // The first provider share that opens gives the value; if none opens, the reason
                // is PROVIDER.
                if (parties.containsKey("ap:" + holder) && value == null) {
                    value = openAsProvider(d, holder);
                }
            }
            if (value == null) {
                reasons.add("PROVIDER");
            } else if (value.isJsonObject() && "BinaryData".equals(str(value.getAsJsonObject(), "$objectType"))) {
                reasons.addAll(imageProblems(str(value.getAsJsonObject(), "data"), rule));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", reasons.isEmpty() ? "OK" : "FAILED");
        if (reasons.isEmpty()) {
            for (Datum d : checked) {
                // copied keeps a repeated successful check from adding a second copy.
                if (d.type.contains(".preflight_check") && !d.copied) {
                    Datum copy = new Datum(d.type.replace(".preflight_check", ""), d.iss, d.iat, d.content, d.deviceCn);
                    copy.shares.putAll(d.shares);
                    d.copied = true;
                    datums.put(copy.id, copy);
                }
            }
        } else {
            JsonArray list = new JsonArray();
            reasons.forEach(list::add);
            out.add("reasons", list);
        }
        return out;
    }

    /** SHARPNESS for a small or blurred picture (mean step between neighbouring pixels), GLARE for a too bright one. */
    private static Set<String> imageProblems(String base64, JsonObject rule) {
        Set<String> problems = new HashSet<>();
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64 == null ? "" : base64)));
        } catch (IOException | IllegalArgumentException e) {
            image = null;
        }
        if (image == null) {
            problems.add("PROVIDER");
            return problems;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // For a 1200 × 800 image, step is 4, so about 300 × 200 pixels are sampled.
        int step = Math.max(1, Math.min(w, h) / 200);
        double brightness = 0;
        double sharpness = 0;
        int n = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x + 1 < w; x += step) {
                double l = luminance(image.getRGB(x, y));
                brightness += l;
                sharpness += Math.abs(luminance(image.getRGB(x + 1, y)) - l);
                n++;
            }
        }
        n = Math.max(n, 1);
        // With no rule values this asks for at least 600 × 400 and a mean step of 2, and flags
        // GLARE above a mean luminance of 235.
        if (w < num(rule, "minWidth", 600) || h < num(rule, "minHeight", 400) || sharpness / n < num(rule, "minSharpness", 2)) {
            problems.add("SHARPNESS");
        }
        if (brightness / n > num(rule, "maxBrightness", 235)) {
            problems.add("GLARE");
        }
        return problems;
    }

    private static double luminance(int rgb) {
        return 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
    }

    private JsonObject apiKey(String name) {
        String key = str(obj(data, "apiKeys"), name);
        if (key == null) {
            throw new HttpError(404, "No " + name + " key");
        }
        return object("key", key);
    }

    /** Tokens the data file declines get {error:{code}}; any other token pays the request's cost. */
    private JsonObject pay(JsonObject b) {
        Request r = requests.get(String.valueOf(str(b, "requestId")));
        if (r == null) {
            throw new HttpError(404, "No request " + str(b, "requestId"));
        }
        String token = str(b, "paymentToken");
        JsonObject declined = obj(obj(data, "payments"), "declinedTokens");
        // A missing token, or a request with no cost, gives processing_error before the decline
        // list is read; any other token marks the request paid, and nothing is charged anywhere.
        String code = token == null || token.isEmpty() || !r.src.has("idOwnerCost") ? "processing_error" : str(declined, token);
        if (code != null) {
            JsonObject out = new JsonObject();
            out.add("error", object("code", code));
            return out;
        }
        paid.add(str(r.src, "_id"));
        JsonObject out = new JsonObject();
        out.addProperty("captured", true);
        out.addProperty("paid", true);
        return out;
    }

    private JsonObject countries(String region) {
        JsonObject mappings = obj(data, "countryMappings");
        if (region != null && !mappings.has(region)) {
            throw new HttpError(404, "No region " + region);
        }
        JsonArray countries = new JsonArray();
        for (String key : region == null ? mappings.keySet() : Set.of(region)) {
            for (JsonElement c : mappings.getAsJsonArray(key)) {
                // A country listed under several regions appears once, in first-seen order.
                if (!countries.contains(c)) {
                    countries.add(c);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("countries", countries);
        return out;
    }

    private JsonObject submit(String auth, String body) {
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (token == null || !arr(data, "submitTokens").contains(new JsonPrimitive(token))) {
            throw new HttpError(401, "Unauthorized");
        }
        JsonObject request = json(body);
        if (!request.has("inputs") || !request.get("inputs").isJsonArray()) {
            throw new HttpError(400, "inputs is required");
        }
        for (JsonElement input : request.getAsJsonArray("inputs")) {
            if (!input.isJsonObject() || str(input.getAsJsonObject(), "type") == null || !input.getAsJsonObject().has("value")) {
                throw new HttpError(400, "Each input needs a type and a value");
            }
        }
        submissions.add(request);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return out;
    }

    // --- parties, devices and JOSE

    private Party party(String kind, String id) {
        // A party's key pair and certificate are made on first use and kept for the server's life;
        // the key "ap:id" is also what other methods test to see whether an id is a known
        // provider.
        return parties.computeIfAbsent(kind + ":" + id, k -> {
            try {
                KeyPair keys = TestCa.keyPair(k);
                return new Party(keys, TestCa.pem(ca.issue(kind, kind + " " + id, keys.getPublic())));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static JsonObject withCertificate(JsonObject profile, Party party) {
        JsonArray certificates = new JsonArray();
        certificates.add(party.pem);
        profile.add("certificates", certificates);
        return profile;
    }

    private X509Certificate device(String cn) {
        X509Certificate cert = cn == null ? null : devices.get(cn);
        if (cert == null) {
            throw new HttpError(403, "Unknown device " + cn);
        }
        return cert;
    }

    private String caller() {
        if (lastDevice == null) {
            throw new HttpError(403, "No device registered");
        }
        return lastDevice;
    }

    /** A device key share is kept under the device's CN, any other under the party id. */
    private static String shareKey(String clientDn) {
        Matcher m = CN.matcher(clientDn);
        return m.find() ? m.group(1) : clientDn;
    }

    /** Claims of a JWS verified with the certificate of the device named by its "iss" DN or its "deviceId". */
    private JsonObject signedByDevice(String compact, boolean byIssuer) throws JoseException {
        JsonWebSignature jws = new JsonWebSignature();
        jws.setCompactSerialization(compact.trim());
        JsonObject claims = json(jws.getUnverifiedPayload());
        String cn = byIssuer ? (str(claims, "iss") == null ? null : shareKey(str(claims, "iss"))) : str(claims, "deviceId");
        // A missing or unregistered CN makes device throw 403 before the signature is checked.
        jws.setKey(device(cn).getPublicKey());
        if (!jws.verifySignature()) {
            throw new HttpError(403, "Signature of device " + cn + " does not verify");
        }
        return claims;
    }

    private static String sign(JsonObject claims, KeyPair keys) throws JoseException {
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toString());
        jws.setKey(keys.getPrivate());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return jws.getCompactSerialization();
    }

    private static String encrypt(String payload, String algorithm, Key key) throws JoseException {
        JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setAlgorithmHeaderValue(algorithm);
        jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_256_GCM);
        jwe.setKey(key);
        jwe.setPayload(payload);
        return jwe.getCompactSerialization();
    }

    private static String decrypt(String compact, Key key) throws JoseException {
        JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setCompactSerialization(compact);
        jwe.setKey(key);
        return jwe.getPlaintextString();
    }

    // --- small helpers

    private static boolean at(String[] path, String... pattern) {
        if (path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String first(Map<String, List<String>> q, String name) {
        return q.containsKey(name) ? decode(q.get(name).get(0)) : null;
    }

    /** A comma-separated id list: the app joins the ids unencoded, so split before decoding. */
    private static List<String> list(Map<String, List<String>> q, String name) {
        List<String> out = new ArrayList<>();
        for (String raw : q.getOrDefault(name, List.of())) {
            for (String id : raw.split(",")) {
                if (!id.isEmpty()) {
                    out.add(decode(id));
                }
            }
        }
        return out;
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        // A missing section reads as an empty object, so an unknown relying party or an absent
        // strings section answers {} instead of failing.
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static double num(JsonObject o, String key, double fallback) {
        return o.has(key) ? o.get(key).getAsDouble() : fallback;
    }

    private static JsonObject object(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static String error(String message) {
        return GSON.toJson(object("error", message));
    }
}
