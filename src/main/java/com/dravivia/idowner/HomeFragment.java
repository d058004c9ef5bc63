/*
 * Drives the home screen that lists the signed-in user's requests as cards and opens the one the
 * user taps. On each start, and when the drawer closes, refreshHomeScreenContent does one of four
 * things: it sends a user with no Firebase session back to LauncherActivity, registers an
 * unregistered user through RegisterTask, resets a registered user whose certificate is expiring,
 * or loads requests. A load fetches either the single request named in the launching intent or the
 * full list. Loaded requests are stored in IdOwnerGlobal, and updateCards redraws the adapter from
 * that shared list, which is the state linking loading to display. The isUserRegistered flag gates
 * pull-to-refresh and stops registration from loading twice, and a static flag lets the app-start
 * load time be traced once per launch or resume.
 */
package com.dravivia.idowner;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.attributesharinglibs.clientcertificate_android.EvidentServices;
import com.dravivia.idowner.adapters.RpRequestsAdapter;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.model.RawRpRequestStatus;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.task.LoadNotificationRpRequestsTask;
import com.dravivia.idowner.task.LoadRpRequestsTask;
import com.dravivia.idowner.task.RegisterTask;
import com.dravivia.idowner.task.ReportErrorAction;
import com.dravivia.idowner.task.SupportActionTask;
import com.dravivia.idowner.task.TaskResultHandler;
import com.dravivia.idowner.ui.ErrorDialog;
import com.dravivia.logging.SecureLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Acts as the click listener for its own adapter, so every tapped card is routed to
 * handleRequestClicked.
 */
public class HomeFragment extends Fragment implements RpRequestsAdapter.RpRequestClickListener {

    /**
     * Tag for the plain android Log calls, kept apart from the injected logger.
     */
    private static final String TAG = "HomeFragment";

    /**
     * Set in onActivityCreated through IdOwnerGlobal's injector, so everything that logs relies on
     * onActivityCreated having run before onStart.
     */
    @Inject
    SecureLogger logger;

    /** Support to log 'time to load requests on app start' */
    private static Boolean needToMeasureAppStartRequestLoadTime = true;
    /**
     * Created along with the fragment and started in each onStart; only a successful full load
     * stops it, and only while the static flag is true, after which the flag is cleared so later
     * loads leave it alone.
     */
    private Trace appStartRequestLoadTrace = FirebasePerformance.getInstance().newTrace("app_start_request_load");
    /**
     * Becomes true once the services report the user registered or RegisterTask succeeds; until
     * then pull-to-refresh does nothing, and registration success loads requests only while this
     * is still false.
     */
    private boolean isUserRegistered = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home, container, false);
        // Fills the four @BindView fields from this view; every later step reads them, and a
        // layout missing any of those ids makes the binding throw here.
        ButterKnife.bind(this, view);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Without an attached activity nothing below can be set up, so the method returns before
        // creating the adapter, logger or app reference.
        if (getActivity() == null) return;
        
        // Set up the home toolbar for drawer navigation
        ((RootActivity) getActivity()).setupToolbarForDrawerNavigation(homeToolbar);

        // Inject logger set
        IdOwnerGlobal.getInstance().makeLogInjector(getClass()).inject(this);

        logger.i(SecureLogger.Event.BEGIN);

        // Cached for the fragment's lifetime; every later step reaches the Firebase user, the
        // services and the API service through it.
        app = (IdOwnerApplication) getActivity().getApplication();

        FirebaseUser user = app.getFirebaseUser();
        // No signed-in Firebase user: control passes to LauncherActivity and this activity closes
        // before any list is built.
        if (user == null ) {
            startActivity(new Intent(getActivity(), LauncherActivity.class));
            getActivity().finish();
            return;
        }

        // Header data for the adapter, taken from the Firebase profile plus the picture URI stored
        // by the application.
        RpRequestsAdapter.UserProfileDetails profileDetails =
                new RpRequestsAdapter.UserProfileDetails(
                        user.getDisplayName(),
                        user.getEmail(),
                        app.getProfilePicUri());
        // Starts with an empty list; updateCards fills it from IdOwnerGlobal once requests are
        // known.
        rpRequestsAdapter = new RpRequestsAdapter(getActivity(), new ArrayList<>(), profileDetails, this);
        requestCardsListing.setAdapter(rpRequestsAdapter);
        requestCardsListing.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Set the ID used for logging
        IdOwnerGlobal.getInstance().setUserID(user.getEmail());

        // A swipe always turns the spinner on; it is turned off again by the callbacks of
        // loadRequests or of registration.
        scrollRefreshCards.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If they're not registered yet then pull-down will only show spinner.
                if (HomeFragment.this.isUserRegistered) {
                    loadRequests();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (appStartRequestLoadTrace != null) {
            appStartRequestLoadTrace.start();
        }
        // Runs the whole registration and load decision on every start, so coming back to this
        // screen reloads the requests.
        refreshHomeScreenContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here rather than in onActivityCreated so the title is reapplied each time the
        // fragment returns to the foreground.
        homeToolbar.setTitle(getString(R.string.toolbar_home_icon_name));
    }

    /**
     * Runs the same refresh that onStart runs.
     */
    void onDrawerClosed() {
        refreshHomeScreenContent();
    }

    /**
     * Refresh the onscreen contents for the home page.
     */
    private void refreshHomeScreenContent() {
        // The adapter stays null if onActivityCreated returned early; otherwise the cards are
        // redrawn from the cached global list first, so earlier data shows while a new load runs.
        if (rpRequestsAdapter != null) {
            updateCards();
        }

        SecureLogger.Message.HomeActivityEvents registrationEvent = SecureLogger.Message.HomeActivityEvents.REGISTRATION;
        logger.i(new Enum[]{registrationEvent, SecureLogger.Event.BEGIN});

        // Checked again because the session can end between onActivityCreated and a later start or
        // drawer close.
        FirebaseUser user = app.getFirebaseUser();
        if (user == null) {
            Intent intent = new Intent(getActivity(), LauncherActivity.class);
            // If user somehow got here without FirebaseAuth, then launch login + terms screens
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        EvidentServices evidentServices = app.getServices();

        // Three outcomes: registered with an expiring certificate goes to resetApp, registered
        // otherwise loads requests, and unregistered starts registration.
        if (evidentServices.isUserRegistered()) {
            logger.i(new Enum[]{registrationEvent, SecureLogger.Event.SUCCESS},
                    new SecureLogger.Attribute(new SecureLogger.Email(app.getFirebaseUser().getEmail())));
            isUserRegistered = true;

            // Reload PKI when cert is expiring within 10 days.
            if(evidentServices.isCertExpiring()){
                String message = "Cert expires in 10 days for deviceId=" +
                        getCnDeviceId(user) + ". "
                        + "Resetting the PKI.";
                Log.d(TAG, message);
                sendFirebaseLog(message);
                // No requests are loaded in this branch; the reset dialog's task restarts the app
                // at LauncherActivity if it succeeds.
                resetApp();
            } else {
                // The id is read and then removed from the intent, so the next refresh falls back
                // to loading the full list.
                String requestId = getRequestIdFromNotification();
                // A null or an empty id both fall through to the full load.
                if (requestId != null && !requestId.equals("")) {
                    loadRequestFromNotification(requestId);
                } else {
                    loadRequests();
                }
            }
        } else {
            logger.i(new Enum[]{registrationEvent, SecureLogger.Event.NO_VALUE});
            initiateRegistration();
        }
    }

    /**
     * Manage user click for an RPRequest card
     * @param rpRequest data associated with clicking on the card
     * @param view the clicked view
     */
    @Override
    public void onRpRequestClicked(RPRequest rpRequest, View view) {
        handleRequestClicked(rpRequest);
    }

    /**
     * Handle user clicking on card either from home screen. or from notification
     * @param rpRequest being clicked on either from home screen. or from notification
     */
    private void handleRequestClicked(RPRequest rpRequest) {
        FragmentActivity activity = getActivity();
        // A detached fragment or a null request is ignored; both callers can reach this point
        // after asynchronous work has finished.
        if (activity == null || rpRequest == null) {
            return;
        }

        // A request that needs attributes this app version cannot handle shows a version-mismatch
        // dialog instead of opening.
        if (!rpRequest.areAllInputAttributesSupported()) {
            ErrorDialog.showAppVersionMismatchAlert(activity, rpRequest.getAllUnsupportedAttributes(), app);
            return;
        }

        // Set the global var so that correct RPRequest is used
        IdOwnerGlobal.getInstance().setSelectedRequestId(rpRequest.getId());

        // Process this request using the appropriate processing class
        Class processingClass = rpRequest.getRequestProcessingClass();
        // A request with no processing class stops here, with only the selected id recorded.
        if (processingClass != null) {
            Intent intent = new Intent(activity, processingClass);
            startActivity(intent);
        }
    }

    /**
     * Reads the requestId passed in the notification extras and removes it from the intent.
     * @return the requestId, or null if there is none
     */
    private String getRequestIdFromNotification() {
        Bundle extras = null;

        // Each link in this chain may be null, and any null leaves extras null, which gives no id.
        if (getActivity() != null && getActivity().getIntent() != null &&
                getActivity().getIntent().getExtras() != null) {
            extras = getActivity().getIntent().getExtras();
        }

        if (extras == null) {
            return null;
        }

        // Runs whenever the intent has any extras, even without a requestId, because
        // loadRequestFromNotification uses app.getApiService() right after; on failure the error
        // is reported and null is returned, which sends the caller to loadRequests, where the init
        // is tried again.
        try {
            Log.i(TAG,"handleExtras: Initialize API service");
            app.initApiService();
            Log.i(TAG,"handleExtras: Initialize API service SUCCESS");
        } catch (Exception e) {
            Log.i(TAG,"handleExtras: Initialize API service FAILED");
            e.printStackTrace();
            ReportErrorAction.fromServiceThrowable(e, app).execute();
            return null;
        }
        String requestId = extras.getString("requestId");
        if (requestId != null) {
            // Removed only after a successful read, so a later start does not reopen the same
            // request.
            getActivity().getIntent().removeExtra(("requestId"));
        }

        return requestId;
    }

    /**
     * Load the single RP request referenced by a notification and open it.
     * @param requestId from FCM notification
     */
    private void loadRequestFromNotification(String requestId) {
        // Turned off again in both callbacks below.
        showRefreshing(true);

        LoadNotificationRpRequestsTask task = new LoadNotificationRpRequestsTask(app.getApiService(),
                requestId, new LoadNotificationRpRequestsTask.ResultHandler() {
            @Override
            public void onSuccess(RPRequest rpRequest) {

                // The global list is replaced by just this one request, so the home cards show
                // only it until the next full load.
                ArrayList<RPRequest> requests = new ArrayList<>();
                requests.add(rpRequest);

                // Notify global which requests were actually retrieved
                IdOwnerGlobal.getInstance().setRequests(requests);

                showRefreshing(false);

                if (getActivity() != null) {
                    // Clear all notifications when viewing requests
                    NotificationManager notificationMgr =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    // cancelAll clears every notification this app has posted, not just the one
                    // that opened the screen.
                    notificationMgr.cancelAll();

                    // Open the request
                    handleRequestClicked(rpRequest);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                showRefreshing(false);

                // Log error with secure logging
                logger.e(new Enum[]{SecureLogger.Message.LoadRPRequestsEvent.LOAD_REQUEST, SecureLogger.Event.FAILED},
                        new SecureLogger.Attribute(e));

                sendFetchRequestFirebaseLogs(e);

                // The dialog is shown only while attached, because getString needs the fragment's
                // context.
                if (getActivity() != null ) {
                    ReportErrorAction.fromServiceThrowable(app,
                            getString(R.string.home_requests_refresh_error_title),
                            getString(R.string.home_requests_refresh_error_message),
                            getString(R.string.common_ok),
                            null /* no call back */).execute();
                }
            }
        });
        task.execute();
    }

    /**
     * Load the user's requests from the server and update the displayed list.
     */
    private void loadRequests() {
        SecureLogger.Message.HomeActivityEvents initEvent = SecureLogger.Message.HomeActivityEvents.INITIALIZE_API_SERVICE;
        // Unlike the notification path, a failed init here ends the load before the spinner is
        // ever shown.
        try {
            logger.i(new Enum[]{initEvent, SecureLogger.Event.BEGIN});
            app.initApiService();
            logger.i(new Enum[]{initEvent, SecureLogger.Event.SUCCESS});
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(new Enum[]{initEvent, SecureLogger.Event.FAILED}, new SecureLogger.Attribute(e));
            ReportErrorAction.fromServiceThrowable(e, app).execute();
            return;
        }

        showRefreshing(true);

        // Passes the API service, a one-element status list holding the Timeout value, and a
        // pattern; strings it matches include health.covid_questionnaire.risk_assessment and
        // health.covid_questionnaire.team_a.consent.v2, that is, optional dotted segments before
        // the keyword and at most one after it.
        LoadRpRequestsTask task = new LoadRpRequestsTask(app.getApiService(),
                Collections.singletonList(
                        RawRpRequestStatus.Timeout.getValue()),
                "^health\\.covid_questionnaire\\.([a-z1-9_]+\\.)*(risk_assessment|questions|consent|configurable_questions)(\\.[a-z0-9_]+)?$",
                new LoadRpRequestsTask.ResultHandler() {
            @Override
            public void onSuccess(List<RPRequest> requests) {
                // Replace what's loaded with what was found on the server ...
                IdOwnerGlobal.getInstance().setRequests(requests);

                showRefreshing(false);

                // Measure app-load request time once per fresh-launch or resume-after-killed
                if (needToMeasureAppStartRequestLoadTime && appStartRequestLoadTrace != null) {
                    appStartRequestLoadTrace.stop();
                    needToMeasureAppStartRequestLoadTime = false;
                }

                // Cards are redrawn only while attached; the global list above is updated either
                // way, and the updateCards in the next onStart catches up.
                if (getActivity() != null) {
                    // Clear all notifications when viewing requests
                    NotificationManager notificationMgr =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationMgr.cancelAll();

                    updateCards();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                showRefreshing(false);

                // Log error with secure logging
                logger.e(new Enum[]{SecureLogger.Message.LoadRPRequestsEvent.LOAD_REQUEST, SecureLogger.Event.FAILED},
                        new SecureLogger.Attribute(e));

                // On error the cards are redrawn from whatever the global list already held.
                updateCards();
                sendFetchRequestFirebaseLogs(e);

                if (getActivity() != null && getContext() != null) {
                    ReportErrorAction.fromServiceThrowable(app,
                            getString(R.string.home_requests_refresh_error_title),
                            getString(R.string.home_requests_refresh_error_message),
                            getString(R.string.common_ok),
                            null /* no call back */).execute();
                }
            }
        });
        // The logger is injected into the task before execute, so its own logging is ready when it
        // runs.
        IdOwnerGlobal.getInstance().makeLogInjector(getClass(), task.getClass()).inject(task);
        task.execute();
    }

    /**
     * Builds a LoadRPRequestsError event at level warn; deviceId is added only when an activity
     * and an email exist, and the empty-string concatenation turns a null localized message into
     * the text null.
     */
    private void sendFetchRequestFirebaseLogs(Throwable e) {
        // Log error using Firebase events logging.
        FirebaseAnalytics firebaseAnalytics = IdOwnerApplication.getFirebaseAnalytics();
        FragmentActivity activity = getActivity();
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if (activity != null && app.getFirebaseUser() != null && app.getFirebaseUser().getEmail() != null) {
                updateCards();
                String id = app.getFirebaseUser().getEmail();
                bundle.putString("deviceId", AuthUtils.getCnDeviceId(activity, AuthUtils.getEnvironment(activity).name(), id));
            }
            bundle.putString("level", "warn");
            bundle.putString("message", ""+e.getLocalizedMessage());
            firebaseAnalytics.logEvent("LoadRPRequestsError", bundle);
        }
    }

    /**
     * Show spinner based on whether content is being refreshed or not ...
     * @param isRefreshing if spinner is shown or not
     */
    private void showRefreshing(final boolean isRefreshing) {
        // post queues the change on the view's UI thread, so callers do not need to be on the main
        // thread themselves.
        scrollRefreshCards.post(new Runnable() {
            @Override
            public void run() {
                scrollRefreshCards.setRefreshing(isRefreshing);
            }
        });
    }

    /**
     * Load the contents of the current RPRequest cards array according to what's in Global
     * Update the cards, and toggle the no requests message accordingly.
     */
    private void updateCards() {
        // Reads the shared list in IdOwnerGlobal; rpRequestsAdapter must already be set, which
        // onActivityCreated ensures.
        List<RPRequest> rpRequests = IdOwnerGlobal.getInstance().getRequestsAsList();

        rpRequestsAdapter.refreshContent(rpRequests);

        // An empty list, for example zero requests after a failed first load, shows the
        // no-requests indicator instead.
        if (rpRequests.size() > 0) {
            noRequestsIndicator.setVisibility(View.GONE);
        } else {
            noRequestsIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Perform home screen functions if a registration is required.
     * Get token from Firebase and return to LauncherActivity if a failure occurs.
     */
    private void initiateRegistration() {
        // The spinner stays on until RegisterTask succeeds; the failure paths leave this screen
        // for LauncherActivity.
        showRefreshing(true);
        // Push token read synchronously and passed into registration; it can be null if Firebase
        // has not issued one yet.
        String notifToken = FirebaseInstanceId.getInstance().getToken();

        // getIdToken(true) forces Firebase to return a fresh ID token rather than a cached one.
        app.getFirebaseUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        // A failed task or a null result goes to the sign-out branch below.
                        if (task.isSuccessful() && task.getResult() != null) {
                            String idToken = task.getResult().getToken();
                            RegisterTask registerTask = new RegisterTask(app.getServices(), idToken, new RegisterTask.ResultHandler() {
                                @Override
                                public void onSuccess() {
                                    // Registration was successful.
                                    showRefreshing(false);

                                    // Only do this once
                                    if (!isUserRegistered) {
                                        loadRequests();
                                    }
                                    // Set after the check, so a repeated success does not load
                                    // requests again.
                                    isUserRegistered = true;
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    e.printStackTrace();

                                    // Log error with secure logging
                                    logger.e(new Enum[]{SecureLogger.Message.HomeActivityEvents.REGISTRATION,
                                                    SecureLogger.Event.FAILED},
                                            new SecureLogger.Attribute(e));

                                    // On registration failure the user is signed out of both
                                    // Firebase and the Facebook login, so the launcher starts from
                                    // a signed-out state.
                                    FirebaseAuth.getInstance().signOut();
                                    LoginManager.getInstance().logOut();

                                    if (getActivity() != null) {
                                        Intent intent = new Intent(getActivity(), LauncherActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            }, app);
                            // RegisterTask is injected and run only while attached, since the
                            // device id below needs the activity.
                            if (getActivity() != null) {
                                IdOwnerGlobal.getInstance().makeLogInjector(registerTask.getClass()).inject(registerTask);

                                // Register with the user's email as client id and the device id derived from it
                                String randomClientId = app.getFirebaseUser().getEmail();
                                // The device id is derived from the activity, its environment name
                                // and the email, the same derivation used for analytics and for
                                // the certificate message.
                                String randomDeviceId = AuthUtils.getCnDeviceId(getActivity(),
                                        AuthUtils.getEnvironment(getActivity()).name(),
                                        randomClientId);

                                registerTask.execute(new RegisterTask.IdCollection(
                                        randomDeviceId,
                                        randomClientId,
                                        notifToken));
                            }
                        } else {
                            if (getActivity() != null) {
                                // Log error with secure logging
                                logger.e(new Enum[]{SecureLogger.Message.HomeActivityEvents.FIREAUTH_TOKEN,
                                        SecureLogger.Event.NO_VALUE});

                                FirebaseAuth.getInstance().signOut();
                                LoginManager.getInstance().logOut();
                                Intent intent = new Intent(getActivity(), LauncherActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }
                });
    }
    /**
     * Filled by ButterKnife.bind in onCreateView and null before then.
     */
    @BindView(R.id.home_scroll_refresh_cards) SwipeRefreshLayout scrollRefreshCards;
    @BindView(R.id.home_request_cards_listing) RecyclerView requestCardsListing;
    @BindView(R.id.home_no_requests_indicator) LinearLayout noRequestsIndicator;
    @BindView(R.id.home_toolbar) Toolbar homeToolbar;


    /**
     * Non-null only after onActivityCreated passes its checks; refreshHomeScreenContent tests it
     * before calling updateCards.
     */
    private RpRequestsAdapter rpRequestsAdapter;
    /**
     * Assigned in onActivityCreated and used by every later step.
     */
    private IdOwnerApplication app;

    /**
     * Asks the user first, then runs SupportActionTask with the code passed below; on success it
     * restarts at LauncherActivity and finishes this activity, and on failure it only logs to
     * analytics.
     */
    private void resetApp() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(R.string.reset_app_prompt);
            // The neutral OK button is the only button, so the task starts only when the user
            // presses it.
            builder.setNeutralButton(R.string.common_ok, (dialog, whichButton) -> {
                dialog.dismiss();
                SupportActionTask task = new SupportActionTask(app.getApiService(), new TaskResultHandler() {
                    @Override
                    public void onSuccess() {
                        // Restart from the launcher once the reset succeeded
                        Intent intent = new Intent(activity, LauncherActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        String errorMsg = "Error resetting the app. Action 333 failed: " +
                                "error=" + e.getLocalizedMessage();
                        sendFirebaseLog(errorMsg + "");
                        e.printStackTrace();

                    }
                }, activity);

                // Support action 333 resets the app
                IdOwnerGlobal.getInstance().makeLogInjector(task.getClass()).inject(task);
                task.execute("333");
            });

            builder.show();
        }
    }

    /**
     * A null email becomes an empty id, and any exception from the derivation leaves an empty
     * string, so the caller's message always builds.
     */
    private String getCnDeviceId(FirebaseUser user){
        String deviceId = "";
        try{
            FragmentActivity activity = getActivity();
            String id = (user.getEmail() != null) ? user.getEmail() : "";
            deviceId =  AuthUtils.getCnDeviceId(activity,
                    AuthUtils.getEnvironment(activity).name(),
                    id);
        }catch(Exception e){
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Sends an firebase event
     * @param message - the message to send
     */
    final void sendFirebaseLog(String message){
        FirebaseAnalytics firebaseAnalytics = IdOwnerApplication.getFirebaseAnalytics();
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            try {
                bundle.putString("message", message);
                firebaseAnalytics.logEvent("MonitorEvent", bundle);
            } catch (Exception e) {
                bundle.putString("message", message);
                bundle.putString("type", "sendFirebaseLogException-catch" );
                firebaseAnalytics.logEvent("MonitorEvent", bundle);
            }
        }
    }


    /** Resume-after-killed support to log 'time to load requests on app start' */
    public static void prepareForAppResume() {
        // Re-arms the one-time trace stop for the next successful full load.
        needToMeasureAppStartRequestLoadTime = true;
    }

    /** App goes into background support to log 'time to load requests on app start' */
    public static void prepareForAppBackground() {
        // Keeps later loads from stopping the trace until prepareForAppResume sets the flag again.
        needToMeasureAppStartRequestLoadTime = false;
    }

}
