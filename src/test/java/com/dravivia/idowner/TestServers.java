package com.dravivia.idowner;

import com.dravivia.utils.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import cardservice.CardReadingService;
import server.ApiServer;

/** Starts the replacement servers from stubs/ for a test and points the app at them (the idowner.localServer setting). */
public final class TestServers {

    private TestServers() {
    }

    /** A fresh API server with the example data, and the card-reading service beside it. */
    public static ApiServer start() throws Exception {
        return start("stubs/server/example-data.json");
    }

    /** The same with another data file, e.g. a test's own under src/test/resources. */
    public static ApiServer start(String dataFile) throws Exception {
        // The JDK's default trust store (PKCS12 cacerts, no password) must not be read by SpongyCastle, which the app puts first
        System.setProperty("javax.net.ssl.trustStoreType", "jks");
        File dir = Files.createTempDirectory("idowner-server").toFile();
        File data = new File(dir, "data.json");
        Files.copy(Paths.get(dataFile), data.toPath());
        ApiServer api = ApiServer.start(0, data);
        CardReadingService cards = CardReadingService.start(0);
        api.addSetting("cardService", cards.host());
        HttpsURLConnection.setDefaultSSLSocketFactory(cards.sslContext().getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", cards.trustStore().getAbsolutePath()); // for OkHttp clients
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty(LocalServer.PROPERTY, api.settingsFile().getAbsolutePath());
        return api;
    }
}
