package com.dravivia.utils;

import com.dravivia.csr.clientserverauth.CAHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The one setting that points the app at local replacement servers: the system property
 * {@value #PROPERTY} names the JSON file that the local server writes when it starts
 * ({"api": url, "submit": url, "cardService": url, "ca": {"global", "root", "idowner", "ap", "rp", "default"}}).
 * Unset, the app keeps its own hosts and CA certificates.
 */
public final class LocalServer {

    public static final String PROPERTY = "idowner.localServer";

    private LocalServer() {
    }

    /** The URL named {@code name} in the settings file, or null when the setting is unset. */
    public static String url(String name) {
        JSONObject settings = read();
        return settings == null ? null : settings.optString(name, null);
    }

    /** The local server's test CA, or null when the setting is unset. */
    public static CAHolder caHolder() {
        JSONObject settings = read();
        if (settings == null) {
            return null;
        }
        JSONObject ca = settings.optJSONObject("ca");
        return new CAHolder("LOCAL", ca.optString("ap"), ca.optString("rp"), ca.optString("default"),
                ca.optString("root"), ca.optString("idowner"), ca.optString("global"));
    }

    private static String readPath;
    private static JSONObject readSettings;

    /** The settings file, read once per path: every API call asks for the root URL. */
    private static synchronized JSONObject read() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.equals(readPath)) {
            return readSettings;
        }
        try {
            readSettings = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            readPath = path;
            return readSettings;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the local server settings " + path, e);
        }
    }
}
