/*
 * Holds the shared client configuration for a remote API and a helper for percent-encoding
 * strings. The Client enum keeps mutable settings (app ID, mode), builds the base URL from them,
 * and layers getHttpCaller over getRetrofit over getOkHttpClient over makeOkHttpClient. Each layer
 * builds a new object for unauthenticated use but caches the first authenticated one inside the
 * enum constant. Every caller of a constant therefore shares that cached object, and a changed
 * setting or socket factory reaches authenticated calls only after clearRetrofit. EncodingUtil
 * converts strings to and from percent-encoded UTF-8.
 */
package com.dravivia.utils;

import com.dravivia.attributesharinglibs.pipeline.RetrofitHttpCalls;
import com.dravivia.csr.clientserverauth.KeyGeneration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class Utilities {
  /**
   * Points at the INSTANCE constant, so state read or changed through it is the same object as
   * Client.INSTANCE.
   */
  public static Client c = Client.INSTANCE;

  /**
   * Each constant supplies this to compute its client app type value from the certificate values.
   */
  private interface ClientAppTypeValue {
    String get(KeyGeneration.CertificateValues cv);
  }

  /**
   * Each constant carries fixed type names and a URL pattern, plus a mutable app ID, a mode and
   * cached HTTP objects. As enum constants they exist once, so that state is shared by all
   * callers.
   */
  public enum Client {
    INSTANCE("thirdpartyapp", "thirdPartyAppId", "", "", "https://{0}.{1}.api{2}.dravivia.com/api/v1", new ClientAppTypeValue() {
      @Override public String get(KeyGeneration.CertificateValues cv) {
        // Ignores the certificate values and returns the app ID currently set on INSTANCE.
        return Client.INSTANCE.getClientAppID();
      }}),
    IDOWNER("idowner", "idOwnerId", "", "", "https://{0}{1}.api{2}.dravivia.com/api/v1", new ClientAppTypeValue() {
      @Override public String get(KeyGeneration.CertificateValues cv) {
        // The ID owner's value comes from the email address in the certificate values.
        return cv.get(KeyGeneration.CertificateKey.EMAILADDRESS);
      }});

    /**
     * Unlike the final fields below, these two can change after construction; they feed getOU and
     * the URL placeholders.
     */
    private String clientAppID;
    private String mode;

    private final String clientType;
    private final String clientAppType;
    private final String rootURL;
    private final ClientAppTypeValue clientAppTypeValue;

    /**
     * Authenticated objects are built on first demand and then reused; unauthenticated ones are
     * never stored. clearRetrofit sets all three back to null.
     */
    private RetrofitHttpCalls authenticatedRequestBuilder;
    private Retrofit authenticatedRetrofit;
    private OkHttpClient authenticatedOkHttpClient;

    Client(String clientType, String clientAppType, String clientAppID, String mode, String rootURL, ClientAppTypeValue clientAppTypeValue) {
      this.clientType = clientType;
      setClientAppID(clientAppID);
      this.clientAppType = clientAppType;
      setMode(mode);
      this.rootURL = rootURL;
      this.clientAppTypeValue = clientAppTypeValue;
    }

    public void setMode(String mode) {
      this.mode = mode;
    }

    public String getSubject(KeyGeneration.CertificateValues cv) {
      return cv.get(KeyGeneration.CertificateKey.COMMON_NAME);
    }

    public void setClientAppID(String clientAppID) {
      this.clientAppID = clientAppID;
    }

    public String getClientAppTypeValue(KeyGeneration.CertificateValues cv) {
      return clientAppTypeValue.get(cv);
    }

    /**
     * On INSTANCE, app ID a1 gives a1.thirdpartyapp; with an empty app ID the result is the client
     * type alone.
     */
    public String getOU() {
      return getClientAppID().isEmpty() ? clientType : clientAppID + "." + clientType;
    }

    public String getClientType() {
      return clientType;
    }

    public String getClientAppType() {
      return clientAppType;
    }

    public String getClientAppID() {
      return clientAppID;
    }

    public String getMode() {
      return mode;
    }

    /**
     * The pattern is formatted on every call with app ID as {0}, client type as {1} and mode as
     * {2}. A slash is then appended because Retrofit requires base URLs to end in one. With app ID
     * a1 and mode m, INSTANCE's host starts a1.thirdpartyapp.apim.
     */
    public String getRootURL() {
      String local = LocalServer.url("api");
      if (local != null) {
        return local;
      }
      return MessageFormat.format(rootURL, getClientAppID(), getClientType(), getMode()) + "/";
    }

    /**
     * With authenticated true, the first call creates and caches the service; later calls return
     * it and ignore the sslSocketFactory argument. With false, a new service backed by a new
     * Retrofit and OkHttpClient is built every time.
     */
    public RetrofitHttpCalls getHttpCaller(SSLSocketFactory sslSocketFactory, boolean authenticated) throws KeyStoreException, NoSuchAlgorithmException {
      if (!authenticated || authenticatedRequestBuilder == null) {
        RetrofitHttpCalls requestBuilder = getRetrofit(sslSocketFactory, authenticated).create(RetrofitHttpCalls.class);
        if (authenticated) {
          authenticatedRequestBuilder = requestBuilder;
        }
        return requestBuilder;
      }
      return authenticatedRequestBuilder;
    }

    /**
     * Follows the same caching rule as getHttpCaller. Once an authenticated Retrofit is cached,
     * its base URL stays fixed even if the app ID or mode changes.
     */
    public Retrofit getRetrofit(SSLSocketFactory sslSocketFactory, boolean authenticated) throws KeyStoreException, NoSuchAlgorithmException {
      if (!authenticated || authenticatedRetrofit == null) {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(getRootURL())
            .client(getOkHttpClient(sslSocketFactory, authenticated))
            .build();
        if (authenticated) {
          authenticatedRetrofit = retrofit;
        }
        return retrofit;
      }
      return authenticatedRetrofit;
    }

    public OkHttpClient getOkHttpClient(SSLSocketFactory sslSocketFactory, boolean authenticated) throws KeyStoreException, NoSuchAlgorithmException {
      if (!authenticated || authenticatedOkHttpClient == null) {
        OkHttpClient okHttpClient = makeOkHttpClient(sslSocketFactory);
        if (authenticated) {
          authenticatedOkHttpClient = okHttpClient;
        }
        return okHttpClient;
      }
      return authenticatedOkHttpClient;
    }

    /**
     * Call this after changing the app ID, the mode or the socket factory, so the next
     * authenticated request rebuilds all three layers with the new settings. Unauthenticated calls
     * are unaffected because they are never cached.
     */
    public void clearRetrofit() {
      authenticatedOkHttpClient = null;
      authenticatedRetrofit = null;
      authenticatedRequestBuilder = null;
    }

    /**
     * Always builds a new client; callers that want reuse go through getOkHttpClient.
     */
    public OkHttpClient makeOkHttpClient(SSLSocketFactory sslSocketFactory) throws NoSuchAlgorithmException, KeyStoreException {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();

      Dispatcher dispatcher = new Dispatcher();
      // At most three asynchronous calls of this client run at once; further enqueued calls wait
      // in the dispatcher's queue.
      dispatcher.setMaxRequests(3);
      builder.dispatcher(dispatcher);

      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust store, so server
      // certificates are checked against the system CAs.
      trustManagerFactory.init((KeyStore) null);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      // OkHttp's sslSocketFactory overload needs exactly one X509TrustManager. Any other default
      // setup is rejected here rather than picking one.
      if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
        throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
      }
      X509TrustManager trustManager = (X509TrustManager)trustManagers[0];

      // Configure the SSLSocketFactory
      builder.sslSocketFactory(sslSocketFactory, trustManager);

      // Disable Timeouts.
      builder.connectTimeout(0, TimeUnit.SECONDS);
      builder.readTimeout(0, TimeUnit.SECONDS);
      builder.writeTimeout(0, TimeUnit.SECONDS);

      return builder.build();
    }
  }

  public static class EncodingUtil {
    /**
     * A null input returns null. URLDecoder also turns + into a space, so a+b decodes to a b.
     * UTF-8 is a required charset, so the catch would only return the input unchanged.
     */
    public static String decodeURIComponent(String s) {
      if (s == null) {
        return null;
      }
      String result = null;
      try {
        result = URLDecoder.decode(s, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        result = s;
      }
      return result;
    }

    /**
     * Encode a string to use in a URL.
     * @param s String to encode
     * @return Encoded URL string
     */
    public static String encodeURIComponent(String s) {
      String result = null;
      try {
        // URLEncoder produces form encoding; the replacements turn spaces into %20 and leave ! ' (
        // ) ~ literal. Example: a b! first becomes a+b%21, then a%20b!. A literal + in the input
        // is already %2B before the replacement, so it never turns into a space.
        result = URLEncoder.encode(s, "UTF-8")
            .replaceAll("\\+", "%20")
            .replaceAll("\\%21", "!")
            .replaceAll("\\%27", "'")
            .replaceAll("\\%28", "(")
            .replaceAll("\\%29", ")")
            .replaceAll("\\%7E", "~");
      } catch (UnsupportedEncodingException e) {
        result = s;
      }
      return result;
    }

    private EncodingUtil() {}
  }
}
