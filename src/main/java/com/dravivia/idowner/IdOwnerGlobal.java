/*
 * Enum singleton holding in-memory session state shared across screens and background tasks: the
 * RPRequest list, the selected request id, the current data entry plan, the user id, an error
 * manager and a single-threaded executor. setRequests and updateRpRequest re-sort the list by
 * status and then by recency, and lookups by id scan it linearly. makeLogInjector builds a Dagger
 * component that injects loggers into the listed activities, steps, tasks and updates. It reads
 * the application's static context, so IdOwnerApplication.onCreate must have run first.
 */
package com.dravivia.idowner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravivia.idowner.logging.LoggerModule;
import com.dravivia.idowner.model.DataEntryPlan;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.service.ApiService;
import com.dravivia.idowner.step.AlcoholHandlingStep;
import com.dravivia.idowner.step.ContactInfoStep;
import com.dravivia.idowner.step.CprCertificationStep;
import com.dravivia.idowner.step.CprCertificationStepTextInput;
import com.dravivia.idowner.step.DocScanningStep;
import com.dravivia.idowner.step.FcraConsentStep;
import com.dravivia.idowner.step.FoodHandlingStep;
import com.dravivia.idowner.step.GenericTextStep;
import com.dravivia.idowner.step.PersonalInfoStep;
import com.dravivia.idowner.step.RequestPendingStatusStep;
import com.dravivia.idowner.step.ScubaStep;
import com.dravivia.idowner.step.StatusStepBaseActivity;
import com.dravivia.idowner.task.LoadRpRequestsTask;
import com.dravivia.idowner.task.NextStepAction;
import com.dravivia.idowner.task.RegisterTask;
import com.dravivia.idowner.task.ReportErrorAction;
import com.dravivia.idowner.task.RequestApReviewTask;
import com.dravivia.idowner.task.ShareAgreementTask;
import com.dravivia.idowner.task.ShareExistingDataTask;
import com.dravivia.idowner.task.SubmitDataTask;
import com.dravivia.idowner.task.SupportActionTask;
import com.dravivia.idowner.update.AppUpdate;
import com.dravivia.idowner.update.updates.Update1;

import dagger.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

public enum IdOwnerGlobal {
    INSTANCE;

    @Singleton
    @Component(modules = LoggerModule.class)
    public interface SecureLogInjector {
        void inject(HomeFragment homeFragment);
        void inject(LauncherActivity launcherActivity);
        void inject(RequestDetailActivity requestDetailActivity);
        void inject(ApiService apiService);
        void inject(AlcoholHandlingStep alcoholHandlingStep);
        void inject(ContactInfoStep contactInfoStep);
        void inject(CprCertificationStep cprCertificationStep);
        void inject(CprCertificationStepTextInput cprCertificationStepTextInput);
        void inject(DocScanningStep docScanningStep);
        void inject(FcraConsentStep fcraConsentStep);
        void inject(FoodHandlingStep foodHandlingStep);
        void inject(GenericTextStep genericTextStep);
        void inject(PersonalInfoStep personalInfoStep);
        void inject(RequestPendingStatusStep requestPendingStatusStep);
        void inject(ScubaStep scubaStep);
        void inject(StatusStepBaseActivity statusStepBaseActivity);
        void inject(LoadRpRequestsTask loadRpRequestsTask);
        void inject(NextStepAction nextStepAction);
        void inject(RegisterTask registerTask);
        void inject(ReportErrorAction reportErrorAction);
        void inject(RequestApReviewTask requestApReviewTask);
        void inject(ShareAgreementTask shareAgreementTask);
        void inject(ShareExistingDataTask shareExistingDataTask);
        void inject(SubmitDataTask submitDataTask);
        void inject(SupportActionTask supportActionTask);
        void inject(AppUpdate appUpdate);
        void inject(Update1 update1);
    }
    /**
     * A single thread, so submitted data tasks run one at a time in submission order.
     */
    public Executor dataTaskExecutor = Executors.newSingleThreadExecutor();
    private final DataTaskErrorManager dataTaskError = new DataTaskErrorManager();
    private String userID;
    private List<RPRequest> requests = new ArrayList<>();
    private String selectedRequestId;
    private DataEntryPlan dataEntryPlan = null;

    @NonNull
    public DataTaskErrorManager getErrorManager() { return dataTaskError; }

    /**
     * Linear search over the current list that returns the first request with a matching id. A
     * null id never matches, because equals is called on each request's id, so it returns null.
     */
    @Nullable
    private static RPRequest getRPRequest(@Nullable String id) {
        Iterator<RPRequest> i = getInstance().getRequests();
        while (i.hasNext()) {
            RPRequest r = i.next();
            if (r.getId().equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Clears only the request list, the selection and the plan. The user id and the error manager
     * keep their values.
     */
    public void reset() {
        requests = new ArrayList<>();
        selectedRequestId = null;
        dataEntryPlan = null;
    }

    public void setUserID(String id) { this.userID = id; }
    public String getUserID() { return userID; }

    @NonNull
    public Iterator<RPRequest> getRequests() { return requests.iterator(); }
    /**
     * Returns the live list rather than a copy, so changes made through it change this singleton's
     * state directly; updateRpRequest relies on this.
     */
    @NonNull
    public List<RPRequest> getRequestsAsList() { return requests; }

    /**
     * The given list is kept as is and sorted in place, so the caller's list is reordered as well.
     */
    public void setRequests(@NonNull List<RPRequest> requests) {
        this.requests = requests;
        sortRequests();
    }

    /**
     * Looks the id up again on every call, so it returns null once the selected request is no
     * longer in the list.
     */
    @Nullable
    public RPRequest getSelectedRequest() { return getRPRequest(selectedRequestId); }
    @Nullable
    public String getSelectedRequestId() { return selectedRequestId; }
    public void setSelectedRequestId(
            @Nullable String selectedRequestId) {
        this.selectedRequestId = selectedRequestId;
    }

    public static IdOwnerGlobal getInstance() {
        return INSTANCE;
    }

    @Nullable
    public DataEntryPlan getDataEntryPlan() { return dataEntryPlan; }
    public void setDataEntryPlan(@Nullable DataEntryPlan dataEntryPlan) { this.dataEntryPlan = dataEntryPlan; }

    /**
     * Replaces the first request with the same id, or appends the request if none matches. Because
     * it edits the live list and then passes it back to setRequests, the new entry ends up in
     * sorted position rather than at the end.
     */
    public void updateRpRequest(RPRequest rpRequest) {
        List<RPRequest> requestsUpdate = getRequestsAsList();
        // Remove existing request
        int indexToUpdate = -1;
        for (int i = 0; i < requestsUpdate.size(); i++) {
            if (rpRequest.getId().equals(requestsUpdate.get(i).getId())) {
                indexToUpdate = i;
                break;
            }
        }
        if (indexToUpdate != -1) {
            requestsUpdate.remove(indexToUpdate);
        }
        // Requests list will get sorted automatically
        requestsUpdate.add(rpRequest);
        IdOwnerGlobal.getInstance().setRequests(requestsUpdate);
    }

    /**
     * Each call builds a new component. The given classes are passed to LoggerModule together with
     * the application context.
     */
    public SecureLogInjector makeLogInjector(Class... ids) {
        return DaggerIdOwnerGlobal_SecureLogInjector.builder()
                .loggerModule(new LoggerModule(IdOwnerApplication.getAppContext(), ids))
                .build();
    }

    /**
     * Orders by ascending status sort value, then by newest request timestamp first. For example,
     * sort values 1 and 2 put the value-1 request first, and two requests with equal status and
     * timestamps 200 and 100 come out as 200 then 100. The status is resolved from each request's
     * agreements on every comparison.
     */
    private void sortRequests() {
        // sort requests by status, then from most recent to least recent
        Collections.sort(requests, new Comparator<RPRequest>(){
            public int compare(RPRequest item1, RPRequest item2){
                int statusResult = item1.resolveRpRequestStatusFromAgreements().getSortValue() - item2.resolveRpRequestStatusFromAgreements().getSortValue();
                if (statusResult == 0) {
                    // Sort descending by age
                    return Long.compare(item2.getRequestTs(), item1.getRequestTs());
                } else {
                    return statusResult;
                }
            }
        });
    }
}
