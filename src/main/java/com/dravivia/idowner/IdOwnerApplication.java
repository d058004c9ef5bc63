/*
 * Application subclass that holds process-wide state and builds the service chain used for
 * certificate-based API calls. Key services are created lazily and seeded with the signed-in
 * user's email; EvidentServices are built on top of them for the environment returned by
 * AuthUtils; initApiService combines both into an ApiService with an HTTP service and a key
 * provider. onCreate stores the static context and analytics instance, runs app updates, clears
 * scan files and registers observers that track the resumed activity and notify HomeFragment when
 * the process starts. The nested Environment enum maps each deployment target to a URL suffix,
 * organization, certificate authority and assure SDK environment. resetServices drops the cached
 * services so the next access rebuilds them for a new user.
 */
package com.dravivia.idowner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dravivia.assuresdk.basesdk.api.ApiEnvironment;
import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentKeyServices;
import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentServices;
import com.dravivia.csr.clientserverauth.CAHolder;
import com.dravivia.csr.clientserverauth.KeyGeneration;
import com.dravivia.idowner.model.DevCerts;
import com.dravivia.idowner.model.ProdCerts;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.idowner.service.DefaultHttpService;
import com.dravivia.idowner.service.DefaultKeyProvider;
import com.dravivia.idowner.step.BaseScanningStep;
import com.dravivia.idowner.ui.UI;
import com.dravivia.idowner.update.AppUpdate;
import com.dravivia.utils.LocalServer;
import com.dravivia.utils.Utilities;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class IdOwnerApplication extends Application implements LifecycleObserver {

    static {
        // Use Spongy Castle as the preferred security provider
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    @Nullable
    private GoogleSignInClient googleSignInClient;
    /**
     * Static so that code without an Application reference can reach it through getAppContext; it
     * is null until onCreate has run.
     */
    private static Context context;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Set only when an activity resumes and never cleared here, so it holds the last resumed
     * activity even after that activity pauses or is destroyed.
     */
    private Activity currentActivity = null;
    @Nullable
    private EvidentKeyServices keyServices;
    @Nullable
    private FirebaseUser user;
    @Nullable
    private EvidentServices services;
    @Nullable
    private Uri profilePicUri;
    @Nullable
    private ApiService apiService;

    @Nullable
    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    public void setGoogleSignInClient(@Nullable GoogleSignInClient googleSignInClient) {
        this.googleSignInClient = googleSignInClient;
    }

    /**
     * Clears the user and both cached service objects, so the next getServices or getKeyServices
     * call builds fresh ones for whoever is set next. It also empties the shared request state in
     * IdOwnerGlobal. The sign-in client, profile picture and apiService are left as they are.
     */
    public void resetServices() {
        user = null;
        services = null;
        keyServices = null;
        IdOwnerGlobal.getInstance().reset();
    }

    @NonNull
    public EvidentKeyServices getKeyServices() {
        // Built once and then cached, so the email used here is the one set by setUser before the
        // first call. A user set later has no effect until resetServices clears the cache.
        if (keyServices == null) {
            // Seed the key services with the user's email, or an empty string when there is none.
            keyServices = new EvidentKeyServices(
                    (user != null && user.getEmail() != null) ? user.getEmail() : "",
                    AuthUtils.getEnvironment(this).name(),
                    this.getFilesDir());
        }
        return keyServices;
    }

    /**
     * Requires a user set through setUser, because the email is read directly from
     * getFirebaseUser. Throws if any service construction fails, and in that case the previous
     * apiService is kept.
     */
    public void initApiService() throws Exception {
        KeyGeneration.CertificateValues certificateValues = getServices().getCertificateValues();
        DefaultHttpService httpService = new DefaultHttpService(getServices(), firebaseAnalytics);
        DefaultKeyProvider keyProvider = new DefaultKeyProvider(httpService, getKeyServices(), AuthUtils.getEnvironment(this).getCaHolder());
        apiService = new ApiService(getFirebaseUser().getEmail() , certificateValues.toString(), Utilities.c.getSubject(certificateValues),  httpService, keyProvider);
        IdOwnerGlobal.getInstance().makeLogInjector(apiService.getClass()).inject(apiService);
    }

    /**
     * Synchronized so concurrent callers share one instance instead of each building its own.
     * Besides caching, the first call also sets the static Utilities.c client and mode, which
     * later code such as initApiService relies on.
     */
    @NonNull
    public synchronized EvidentServices getServices() {
        if (services == null) {
            Environment env = AuthUtils.getEnvironment(this);

            // Select the client and its environment mode
            Utilities.c = Utilities.Client.IDOWNER;
            // The mode is the environment's URL suffix, for example ".staging" for STAGING.
            Utilities.c.setMode(env.urlPath);

            services = new EvidentServices(getKeyServices(), env.getCaHolder(), env.getOrganization(), firebaseAnalytics);
        }
        return services;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which yields false instead
        // of a null dereference.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the AppUpdate injection below, because makeLogInjector passes
        // getAppContext to its LoggerModule.
        context = getApplicationContext();
        // Stored before anything calls getServices or initApiService, both of which hand this
        // instance to the services they build.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AppUpdate appUpdate = new AppUpdate(this);
        IdOwnerGlobal.getInstance().makeLogInjector(appUpdate.getClass()).inject(appUpdate);
        appUpdate.update();

        // Delete any files left over from earlier scans
        BaseScanningStep.cleanupAllFiles(getApplicationContext());

        // initialize UI
        UI.configureForDisplayMetrics(getResources().getDisplayMetrics());

        // Listen for activity lifecycle events
        registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        currentActivity = activity;
                    }

                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                    public void onActivityDestroyed(Activity activity) {}
                    public void onActivityPaused(Activity activity) {}
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                    public void onActivityStarted(Activity activity) {}
                    public void onActivityStopped(Activity activity) {}
                });

        // Listen for app lifecycle events
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    /**
     * Returns null if called before onCreate.
     */
    public static Context getAppContext() {
        return context;
    }
    public Activity getCurrentActivity() { return currentActivity; }

    @Nullable
    public FirebaseUser getFirebaseUser() { return user; }
    public void setUser(@Nullable FirebaseUser user) { this.user = user; }

    @Nullable
    public Uri getProfilePicUri() { return profilePicUri; }
    public void setProfilePicUri(@Nullable Uri profilePicUri) { this.profilePicUri = profilePicUri; }

    @Nullable
    public ApiService getApiService() { return apiService; }

    public static FirebaseAnalytics getFirebaseAnalytics() { return firebaseAnalytics; }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void appInStartState() {
        // Let the home fragment prepare for the app resuming
        HomeFragment.prepareForAppResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appInStopState() {
    }

    /**
     * Each constant carries the suffix used to pick service URLs. PRODUCTION carries no suffix,
     * and every other constant carries a dot-prefixed one.
     */
    public enum Environment {
        DEVELOPMENT(".dev"),
        DEVELOPMENT2(".dev2"),
        INTEGRATION(".int"),
        DEMO(".demo"),
        STAGING(".staging"),
        PRODUCTION("");

        public final String urlPath;

        private static String prodOrganization = "DraviVia";
        private static String devOrganization = "DraviVia-Development";

        private Environment(String urlPath) {
            this.urlPath = urlPath;
        }

        /**
         * The five non-production environments share the development organization. PRODUCTION, and
         * anything that reaches the default branch, gets the production one.
         */
        String getOrganization() {
            String org;
            switch(this) {
                case DEVELOPMENT:
                case DEVELOPMENT2:
                case INTEGRATION:
                case DEMO:
                case STAGING:
                    org = devOrganization;
                    break;
                default:
                    org = prodOrganization;
                    break;
            }
            return org;
        }

        CAHolder getCaHolder() {
            // A CA holder supplied by LocalServer takes precedence over both built-in certificate
            // sets for every environment.
            CAHolder c = LocalServer.caHolder();
            if (c != null) {
                return c;
            }
            switch(this) {
                case DEVELOPMENT:
                case DEVELOPMENT2:
                case INTEGRATION:
                case DEMO:
                case STAGING:
                    c = DevCerts.getCAHolder();
                    break;
                default:
                    c = ProdCerts.getCAHolder();
                    break;
            }
            return c;
        }

        public String getDisplayName() {
            String name;
            switch(this) {
                case DEVELOPMENT:
                    name = "Development";
                    break;
                case DEVELOPMENT2:
                    name = "Development 2";
                    break;
                case INTEGRATION:
                    name = "Integration";
                    break;
                case DEMO:
                    name = "Demo";
                    break;
                case STAGING:
                    name = "Staging";
                    break;
                default:
                    name = "Production";
                    break;
            }
            return name;
        }

        /**
         * DEMO and PRODUCTION use the SDK's predefined environments. Every other environment is
         * built by name from its suffix with the dots removed.
         */
        public ApiEnvironment getAssureSdkEnvironment() {
            ApiEnvironment assureSdkEnvironment;
            switch(this) {
                case DEMO:
                    assureSdkEnvironment = ApiEnvironment.EvidentEnvironments.getDemo();
                    break;
                case PRODUCTION:
                    assureSdkEnvironment = ApiEnvironment.EvidentEnvironments.getProduction();
                    break;
                default:
                    // For example, ".dev2" becomes "dev2" and ".staging" becomes "staging".
                    String name = this.urlPath.replaceAll("\\.", "");
                    assureSdkEnvironment = new ApiEnvironment(name);
                    break;
            }
            return assureSdkEnvironment;
        }
    }
}
