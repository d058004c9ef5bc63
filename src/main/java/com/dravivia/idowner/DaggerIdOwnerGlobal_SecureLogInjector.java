/*
 * Gives one shared SecureLogger to the app's activities, steps, tasks, API service, home fragment
 * and update class by writing it into each object through that class's members injector. The
 * Builder must receive a LoggerModule. initialize then links the module's factories into a chain:
 * context feeds Firebase analytics, and analytics plus the log level feed Logger, which feeds
 * SecureLogger. Analytics, Logger and SecureLogger sit behind DoubleCheck, so each is built once
 * on first use and reused. As a result every inject call on one injector hands out the same
 * SecureLogger, while the inject calls for AppUpdate, NextStepAction and ReportErrorAction do
 * nothing.
 */
package com.dravivia.idowner;

import android.content.Context;

import com.dravivia.idowner.logging.LoggerModule;
import com.dravivia.idowner.logging.LoggerModule_ProvideContextFactory;
import com.dravivia.idowner.logging.LoggerModule_ProvideFirebaseAnalyticsFactory;
import com.dravivia.idowner.logging.LoggerModule_ProvideLogLevelFactory;
import com.dravivia.idowner.logging.LoggerModule_ProvideLoggerFactory;
import com.dravivia.idowner.logging.LoggerModule_ProvideSecureLoggerFactory;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.idowner.service.ApiService_MembersInjector;
import com.dravivia.idowner.step.AlcoholHandlingStep;
import com.dravivia.idowner.step.AlcoholHandlingStep_MembersInjector;
import com.dravivia.idowner.step.ContactInfoStep;
import com.dravivia.idowner.step.ContactInfoStep_MembersInjector;
import com.dravivia.idowner.step.CprCertificationStep;
import com.dravivia.idowner.step.CprCertificationStepTextInput;
import com.dravivia.idowner.step.CprCertificationStepTextInput_MembersInjector;
import com.dravivia.idowner.step.CprCertificationStep_MembersInjector;
import com.dravivia.idowner.step.DocScanningStep;
import com.dravivia.idowner.step.DocScanningStep_MembersInjector;
import com.dravivia.idowner.step.FcraConsentStep;
import com.dravivia.idowner.step.FcraConsentStep_MembersInjector;
import com.dravivia.idowner.step.FoodHandlingStep;
import com.dravivia.idowner.step.FoodHandlingStep_MembersInjector;
import com.dravivia.idowner.step.GenericTextStep;
import com.dravivia.idowner.step.GenericTextStep_MembersInjector;
import com.dravivia.idowner.step.PersonalInfoStep;
import com.dravivia.idowner.step.PersonalInfoStep_MembersInjector;
import com.dravivia.idowner.step.RequestPendingStatusStep;
import com.dravivia.idowner.step.RequestPendingStatusStep_MembersInjector;
import com.dravivia.idowner.step.ScubaStep;
import com.dravivia.idowner.step.ScubaStep_MembersInjector;
import com.dravivia.idowner.step.StatusStepBaseActivity;
import com.dravivia.idowner.step.StatusStepBaseActivity_MembersInjector;
import com.dravivia.idowner.task.LoadRpRequestsTask;
import com.dravivia.idowner.task.LoadRpRequestsTask_MembersInjector;
import com.dravivia.idowner.task.NextStepAction;
import com.dravivia.idowner.task.RegisterTask;
import com.dravivia.idowner.task.RegisterTask_MembersInjector;
import com.dravivia.idowner.task.ReportErrorAction;
import com.dravivia.idowner.task.RequestApReviewTask;
import com.dravivia.idowner.task.RequestApReviewTask_MembersInjector;
import com.dravivia.idowner.task.ShareAgreementTask;
import com.dravivia.idowner.task.ShareAgreementTask_MembersInjector;
import com.dravivia.idowner.task.ShareExistingDataTask;
import com.dravivia.idowner.task.ShareExistingDataTask_MembersInjector;
import com.dravivia.idowner.task.SubmitDataTask;
import com.dravivia.idowner.task.SubmitDataTask_MembersInjector;
import com.dravivia.idowner.task.SupportActionTask;
import com.dravivia.idowner.task.SupportActionTask_MembersInjector;
import com.dravivia.idowner.update.AppUpdate;
import com.dravivia.idowner.update.updates.Update1;
import com.dravivia.idowner.update.updates.Update1_MembersInjector;
import com.dravivia.logging.Logger;
import com.dravivia.logging.SecureLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerIdOwnerGlobal_SecureLogInjector implements IdOwnerGlobal.SecureLogInjector {
    /**
     * Not cached, so each get goes back to the module factory; only the analytics factory reads
     * it, and that one is cached, so in practice it is read once.
     */
    private Provider<Context> provideContextProvider;

    /**
     * DoubleCheck creates the analytics object on the first get and returns that same object on
     * every later get.
     */
    private Provider<FirebaseAnalytics> provideFirebaseAnalyticsProvider;

    /**
     * Not cached; it is read only when the cached Logger is first built.
     */
    private Provider<Logger.LogLevel> provideLogLevelProvider;

    /**
     * Cached Logger built from the analytics and log level providers above.
     */
    private Provider<Logger> provideLoggerProvider;

    /**
     * Every private injectX method reads this provider, and because it is cached they all receive
     * one SecureLogger per injector instance.
     */
    private Provider<SecureLogger> provideSecureLoggerProvider;

    /**
     * Only Builder.build calls this, and build has already rejected a missing LoggerModule.
     */
    private DaggerIdOwnerGlobal_SecureLogInjector(Builder builder) {
        initialize(builder);
    }

    /**
     * Typical use is builder().loggerModule(module).build(); build fails if loggerModule was never
     * called.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The order matters because each factory is handed the current value of an earlier provider
     * field; if the lines were swapped, a factory would capture null in place of its dependency
     * and fail on its first get.
     */
    private void initialize(final Builder builder) {
        this.provideContextProvider = LoggerModule_ProvideContextFactory.create(builder.loggerModule);
        // The analytics factory depends on provideContextProvider, which is assigned on the line
        // above.
        this.provideFirebaseAnalyticsProvider = DoubleCheck.provider(LoggerModule_ProvideFirebaseAnalyticsFactory.create(builder.loggerModule, provideContextProvider));
        this.provideLogLevelProvider = LoggerModule_ProvideLogLevelFactory.create(builder.loggerModule);
        // Logger needs both analytics and the log level, so it must follow both assignments.
        this.provideLoggerProvider = DoubleCheck.provider(LoggerModule_ProvideLoggerFactory.create(builder.loggerModule, provideFirebaseAnalyticsProvider, provideLogLevelProvider));
        // SecureLogger is built last, from the cached Logger provider; this is the only provider
        // the inject methods use directly.
        this.provideSecureLoggerProvider = DoubleCheck.provider(LoggerModule_ProvideSecureLoggerFactory.create(builder.loggerModule, provideLoggerProvider));
    }

    /**
     * Intentionally empty: an AppUpdate gets nothing from this injector, so calling it has no
     * effect.
     */
    @Override
    public void inject(AppUpdate appUpdate) {
    }

    @Override
    public void inject(LauncherActivity launcherActivity) {
        // The first inject call on this injector triggers the whole provider chain, from context
        // through to SecureLogger; later calls reuse the cached objects.
        injectLauncherActivity(launcherActivity);
    }

    @Override
    public void inject(RequestDetailActivity requestDetailActivity) {
        injectRequestDetailActivity(requestDetailActivity);
    }

    @Override
    public void inject(StatusStepBaseActivity statusStepBaseActivity) {
        injectStatusStepBaseActivity(statusStepBaseActivity);
    }

    @Override
    public void inject(ApiService apiService) {
        injectApiService(apiService);
    }

    @Override
    public void inject(AlcoholHandlingStep alcoholHandlingStep) {
        injectAlcoholHandlingStep(alcoholHandlingStep);
    }

    @Override
    public void inject(ContactInfoStep contactInfoStep) {
        injectContactInfoStep(contactInfoStep);
    }

    @Override
    public void inject(DocScanningStep docScanningStep) {
        injectDocScanningStep(docScanningStep);
    }

    @Override
    public void inject(FcraConsentStep fcraConsentStep) {
        injectFcraConsentStep(fcraConsentStep);
    }

    @Override
    public void inject(FoodHandlingStep foodHandlingStep) {
        injectFoodHandlingStep(foodHandlingStep);
    }

    @Override
    public void inject(GenericTextStep genericTextStep) {
        injectGenericTextStep(genericTextStep);
    }

    @Override
    public void inject(PersonalInfoStep personalInfoStep) {
        injectPersonalInfoStep(personalInfoStep);
    }

    @Override
    public void inject(RequestPendingStatusStep requestPendingStatusStep) {
        injectRequestPendingStatusStep(requestPendingStatusStep);
    }

    @Override
    public void inject(ScubaStep scubaStep) {
        injectScubaStep(scubaStep);
    }

    @Override
    public void inject(CprCertificationStep cprCertificationStep) {
        injectCprCertificationStep(cprCertificationStep);
    }

    @Override
    public void inject(CprCertificationStepTextInput cprCertificationStepTextInput) {
        injectCprCertificationStepTextInput(cprCertificationStepTextInput);
    }

    /**
     * Empty: NextStepAction receives no logger here.
     */
    @Override
    public void inject(NextStepAction nextStepAction) {
    }

    /**
     * Empty: ReportErrorAction receives no logger here.
     */
    @Override
    public void inject(ReportErrorAction reportErrorAction) {
    }

    @Override
    public void inject(LoadRpRequestsTask loadRpRequestsTask) {
        injectLoadRpRequestsTask(loadRpRequestsTask);
    }

    @Override
    public void inject(RegisterTask registerTask) {
        injectRegisterTask(registerTask);
    }

    @Override
    public void inject(RequestApReviewTask requestApReviewTask) {
        injectRequestApReviewTask(requestApReviewTask);
    }

    @Override
    public void inject(ShareAgreementTask shareAgreementTask) {
        injectShareAgreementTask(shareAgreementTask);
    }

    @Override
    public void inject(ShareExistingDataTask shareExistingDataTask) {
        injectShareExistingDataTask(shareExistingDataTask);
    }

    @Override
    public void inject(SubmitDataTask submitDataTask) {
        injectSubmitDataTask(submitDataTask);
    }

    @Override
    public void inject(SupportActionTask supportActionTask) {
        injectSupportActionTask(supportActionTask);
    }

    /**
     * The parameter is named Update1, like its type, and is passed straight through to
     * injectUpdate1.
     */
    @Override
    public void inject(Update1 Update1) {
        injectUpdate1(Update1);
    }

    @Override
    public void inject(HomeFragment homeFragment) {
        injectHomeFragment(homeFragment);
    }

    /**
     * This is the pattern for each private injectX method: fetch the cached SecureLogger, let the
     * type's members injector store it on the instance, and return the same instance. The inject
     * overrides ignore the return value.
     */
    private LauncherActivity injectLauncherActivity(LauncherActivity instance) {
        LauncherActivity_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private RequestDetailActivity injectRequestDetailActivity(RequestDetailActivity instance) {
        RequestDetailActivity_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private StatusStepBaseActivity injectStatusStepBaseActivity(StatusStepBaseActivity instance) {
        StatusStepBaseActivity_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private ApiService injectApiService(ApiService instance) {
        ApiService_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private AlcoholHandlingStep injectAlcoholHandlingStep(AlcoholHandlingStep instance) {
        AlcoholHandlingStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private ContactInfoStep injectContactInfoStep(ContactInfoStep instance) {
        ContactInfoStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private DocScanningStep injectDocScanningStep(DocScanningStep instance) {
        DocScanningStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private FcraConsentStep injectFcraConsentStep(FcraConsentStep instance) {
        FcraConsentStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private FoodHandlingStep injectFoodHandlingStep(FoodHandlingStep instance) {
        FoodHandlingStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private GenericTextStep injectGenericTextStep(GenericTextStep instance) {
        GenericTextStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private PersonalInfoStep injectPersonalInfoStep(PersonalInfoStep instance) {
        PersonalInfoStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    /**
     * RequestPendingStatusStep gets the logger twice, once through the StatusStepBaseActivity
     * injector and once through its own. This compiles only because it is assignable to
     * StatusStepBaseActivity, and both calls pass the same cached object.
     */
    private RequestPendingStatusStep injectRequestPendingStatusStep(
            RequestPendingStatusStep instance) {
        // The base-type injection runs first, then the subtype's own injection.
        StatusStepBaseActivity_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        RequestPendingStatusStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private ScubaStep injectScubaStep(ScubaStep instance) {
        ScubaStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private CprCertificationStep injectCprCertificationStep(CprCertificationStep instance) {
        CprCertificationStep_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private CprCertificationStepTextInput injectCprCertificationStepTextInput(
            CprCertificationStepTextInput instance) {
        CprCertificationStepTextInput_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private LoadRpRequestsTask injectLoadRpRequestsTask(LoadRpRequestsTask instance) {
        LoadRpRequestsTask_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private RegisterTask injectRegisterTask(RegisterTask instance) {
        RegisterTask_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private RequestApReviewTask injectRequestApReviewTask(RequestApReviewTask instance) {
        RequestApReviewTask_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private ShareAgreementTask injectShareAgreementTask(ShareAgreementTask instance) {
        ShareAgreementTask_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private ShareExistingDataTask injectShareExistingDataTask(ShareExistingDataTask instance) {
        ShareExistingDataTask_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private SubmitDataTask injectSubmitDataTask(SubmitDataTask instance) {
        SubmitDataTask_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private SupportActionTask injectSupportActionTask(SupportActionTask instance) {
        SupportActionTask_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    private Update1 injectUpdate1(Update1 instance) {
        Update1_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    /**
     * HomeFragment gets the same shared SecureLogger as the activities and tasks.
     */
    private HomeFragment injectHomeFragment(HomeFragment instance) {
        HomeFragment_MembersInjector.injectLogger(instance, provideSecureLoggerProvider.get());
        return instance;
    }

    /**
     * Holds the one required module until build creates the injector.
     */
    public static final class Builder {
        private LoggerModule loggerModule;

        private Builder() {
        }

        /**
         * Throws IllegalStateException, with the module's canonical class name in the message,
         * when loggerModule was never set, so the provider chain can never be wired with a null
         * module.
         */
        public IdOwnerGlobal.SecureLogInjector build() {
            if (loggerModule == null) {
                throw new IllegalStateException(LoggerModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerIdOwnerGlobal_SecureLogInjector(this);
        }

        /**
         * Preconditions.checkNotNull throws NullPointerException on null, so a null module is
         * rejected here rather than in build. Calling this again replaces the earlier module, and
         * it returns this so calls can be chained.
         */
        public Builder loggerModule(LoggerModule loggerModule) {
            this.loggerModule = Preconditions.checkNotNull(loggerModule);
            return this;
        }
    }
}
