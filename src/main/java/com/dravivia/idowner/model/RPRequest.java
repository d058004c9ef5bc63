/*
 * Holds an RP request made of attribute agreements and works out, from those agreements, an
 * overall status and the screen or step class that should handle the request. The status check
 * first builds the data-entry steps required by every agreement's dependent attributes; only when
 * all of them are complete does it look at each agreement's own status. Several helpers classify
 * the request as COVID-19 related by the agreements' attribute types. Instances cross Android
 * component boundaries as a Parcelable, so the Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.dravivia.idowner.model;

import static com.dravivia.idowner.model.DerivedRpRequestStatus.Dismissed;
import static com.dravivia.idowner.model.DerivedRpRequestStatus.InputNeeded;
import static com.dravivia.idowner.model.DerivedRpRequestStatus.PendingAttrProvider;
import static com.dravivia.idowner.model.DerivedRpRequestStatus.ReadyToShare;
import static com.dravivia.idowner.model.DerivedRpRequestStatus.Shared;
import static com.dravivia.idowner.model.InputAttrGeneric.covid19QuestionnaireRiskAssessmentPattern;
import static com.dravivia.idowner.model.InputAttrGeneric.isCovid19ConfigurableQuestionnaireOutputAttribute;
import static com.dravivia.idowner.model.InputAttrSpecific.Covid19RiskAssessmentStatusV1;
import static com.dravivia.idowner.model.InputAttrSpecific.getRawCovid19V1OutputAttributes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravivia.idowner.AnswersActivity;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.step.Covid19QuestionnaireStep;
import com.dravivia.idowner.ui.RequestShareInfoActivity;
import com.dravivia.idowner.ui.covid.badge.Covid19ResultBadgeActivity;
import com.dravivia.idowner.utils.DateUtils;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class RPRequest implements Parcelable {
    public static final String requestIdKey = "requestId";
    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<RPRequest> CREATOR = new Creator<RPRequest>() {
        @Override
        public RPRequest createFromParcel(Parcel in) {
            return new RPRequest(in);
        }

        @Override
        public RPRequest[] newArray(int size) {
            return new RPRequest[size];
        }
    };
    private String id;
    private String summary;
    private String description;
    private RPInfo rp;
    private List<RPAgreement> agreements;
    /**
     * The public constructor never sets this, so only the Parcel constructor can make it true.
     */
    private boolean subscription = false;
    /**
     * Compared against Date.getTime() values, so it is in epoch milliseconds.
     */
    private long requestTs;
    /**
     * Null means the request has no cost; needsPayment depends on exactly that.
     */
    private IdOwnerCost cost;

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side shifts
     * every later field. The boolean comes back from a byte, and cost uses readValue so a null
     * cost survives the round trip.
     */
    protected RPRequest(Parcel in) {
        id = in.readString();
        summary = in.readString();
        description = in.readString();
        rp = in.readParcelable(RPInfo.class.getClassLoader());
        agreements = in.createTypedArrayList(RPAgreement.CREATOR);
        subscription = in.readByte() != 0;
        requestTs = in.readLong();
        cost = (IdOwnerCost) in.readValue(IdOwnerCost.class.getClassLoader());
    }

    public RPRequest(String requestId, String summary, String description, RPInfo rp,
                     IdOwnerCost cost, List<RPAgreement> attributeAgreements) {
        id = requestId;
        this.summary = summary;
        this.description = description;
        this.rp = rp;
        this.cost = cost;
        // The list is copied, so later changes to the caller's list do not reach this request; a
        // null list throws here.
        agreements = new ArrayList<>(attributeAgreements);
        // Must come after agreements is assigned, because the oldest-time scan reads that list.
        requestTs = getOldestAgreementTime();
    }

    /**
     * Starts from the current time, so an empty list yields now, and a future agreement timestamp
     * cannot raise the result. Example: agreements at 500 and 1000 with now at 2000 give 500.
     */
    private long getOldestAgreementTime() {
        long oldestTS = new Date().getTime();
        for (RPAgreement ra : agreements)
            oldestTS = Math.min(ra.getRequestTs(), oldestTS);
        return oldestTS;
    }

    /**
     * If any required step is unfinished the answer is InputNeeded. Otherwise InputNeeded,
     * PendingAttrProvider and Dismissed are tried in that order, and the first one that any
     * agreement holds is returned. If none match, the default is Shared when all agreements are
     * Shared, ReadyToShare when all are ReadyToShare, else PendingAttrProvider. Example:
     * ReadyToShare plus Dismissed gives Dismissed; Shared plus ReadyToShare gives
     * PendingAttrProvider.
     */
    public DerivedRpRequestStatus resolveRpRequestStatusFromAgreements() {
        // first status (in priority order) held by any agreement wins
        return areAllInputStepsCompleted() ?
                Iterables.find(Arrays.asList(InputNeeded, PendingAttrProvider, Dismissed),
                        new Predicate<DerivedRpRequestStatus>() {
                            @Override
                            public boolean apply(@Nullable DerivedRpRequestStatus rpRequestConsentStatus) {
                                DerivedRpRequestStatus status = rpRequestConsentStatus;
                                return Iterables.any(agreements,
                                    new Predicate<RPAgreement>() {
                                    @Override
                                    public boolean apply(RPAgreement raa) {
                                        return raa.resolveRpRequestStatus() == status;
                                    }
                                });
                            }
                        }
                , areAllAgreementsAccepted() ? Shared :
                    allAgreementsReadyToShare() ? ReadyToShare : PendingAttrProvider)
            : InputNeeded;
    }

    public String getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public RPInfo getRp() {
        return rp;
    }

    /**
     * Returns the internal list itself, so callers that change it change this request.
     */
    public List<RPAgreement> getAgreements() {
        return agreements;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public long getRequestTs() {
        return requestTs;
    }

    public Date getRequestDate() { return DateUtils.DateFromTimestamp(requestTs); }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("RP Request:");
        result.append("\n  id: ").append(id);
        result.append("\n  description: ").append(description);
        result.append("\n  summary: ").append(summary);
        result.append("\n  rp: ").append(rp);
        result.append("\n  subscription: ").append(subscription);
        // Printing resolves the status, so every toString call runs the full required-step check.
        result.append("\n  status: ").append(resolveRpRequestStatusFromAgreements());
        result.append("\n  requestTs: ").append(requestTs);
        if (agreements == null)
            result.append("\n  agreements: ").append(agreements);
        else for (RPAgreement ra : agreements) {
            result.append("\n    agreement: ").append(ra);
            for (DependentAttr da : ra.getDependentAttrs())
                result.append("\n      dependentAttr: ").append(da);
        }
        return result.toString();
    }

    /**
     * True as soon as one agreement's type is a raw COVID-19 V1 output attribute or a configurable
     * questionnaire output; false when there are no agreements.
     */
    public boolean isCovid19Request() {
        List<String> covid19Spec = getRawCovid19V1OutputAttributes();
        for (RPAgreement f : agreements)
            if (covid19Spec.contains(f.getAttributeType())
                || isCovid19ConfigurableQuestionnaireOutputAttribute(f.getAttributeType()))
                return true;
        return false;
    }

    /**
     * True only if every agreement is a configurable questionnaire output, which includes having
     * no agreements at all.
     */
    public boolean isPureConfigurableQuestionnaireRequest() {
        for (RPAgreement f : agreements)
            if (!isCovid19ConfigurableQuestionnaireOutputAttribute(f.getAttributeType()))
                return false;
        return true;
    }

    /**
     * Matches either the fixed V1 risk-assessment key or the questionnaire risk pattern; matches()
     * requires the whole type string to fit, and a null type would throw on equals.
     */
    public boolean hasCovid19RiskAssessmentAgreement() {
        for (RPAgreement f : agreements)
            if (f.getAttributeType().equals(Covid19RiskAssessmentStatusV1.getAttributeKey())
                || covid19QuestionnaireRiskAssessmentPattern.matcher(f.getAttributeType()).matches())
                return true;
        return false;
    }

    /**
     * Counts agreements whose status is Shared and compares that count to the total, so a null
     * entry makes the result false and an empty list makes it true.
     */
    public boolean areAllAgreementsAccepted() {
        return Collections2.filter(agreements, new Predicate<RPAgreement>() {
            @Override
            public boolean apply(@Nullable RPAgreement it) {
                return it != null && it.resolveRpRequestStatus() == Shared;
            }
        }).size() == agreements.size();
    }

    /**
     * Uses the same counting as the Shared check, but for ReadyToShare.
     */
    public boolean allAgreementsReadyToShare() {
        return Collections2.filter(agreements, new Predicate<RPAgreement>() {
            @Override
            public boolean apply(@Nullable RPAgreement it) {
                return it != null && it.resolveRpRequestStatus() == ReadyToShare;
            }
        }).size() == agreements.size();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so this is true only when every
     * agreement carries a non-empty value.
     */
    public boolean doAllAgreementsHaveData() {
        return Collections2.filter(agreements, new Predicate<RPAgreement>() {
            @Override
            public boolean apply(RPAgreement it) {
                return TextUtils.isEmpty(it.getAttributeValue());
            }
        }).size() == 0;
    }

    /**
     * Maps the derived status to the class that should handle the request. PendingAttrProvider
     * without a risk-assessment agreement matches no return in the switch and yields null, so
     * callers must handle null.
     */
    public Class<?> getRequestProcessingClass() {
        switch (resolveRpRequestStatusFromAgreements()) {
            case ReadyToShare:
                return AnswersActivity.class;
            case InputNeeded:
                // Skips the detail screens only when data is present, constraints hold and there
                // is nothing to pay; any one failure sends the user to the questionnaire step or
                // the detail screen.
                if (doAllAgreementsHaveData() && agreementConstraintsMet() && !needsPayment())
                    return AnswersActivity.class;
                else return isPureConfigurableQuestionnaireRequest() ? Covid19QuestionnaireStep.class
                        : RequestDetailActivity.class;
            case Shared:
            case Dismissed:
                // Both finished states show the badge for risk-assessment requests and the share
                // summary otherwise.
                return hasCovid19RiskAssessmentAgreement() ? Covid19ResultBadgeActivity.class :
                        RequestShareInfoActivity.class;
            case PendingAttrProvider:
                if (hasCovid19RiskAssessmentAgreement())
                    return Covid19ResultBadgeActivity.class;
        }
        return null;
    }

    /**
     * The HashSet removes duplicates, so a provider that serves several matching agreements
     * appears once; the set is empty when no agreement serves the attribute.
     */
    public Set<String> getAttributeProviderIdsToShareInputAttribute(final InputAttr specificInputAttr) {
        Set<String> attributeProviderIds = new HashSet<>();
        for (RPAgreement r : agreements)
            if (r.doesServeDependentAttr(specificInputAttr))
                attributeProviderIds.add(r.getAttributeProviderId());
        return attributeProviderIds;
    }

    public boolean needsPayment() { return cost != null; }

    /**
     * Calls cost without a null check, so it is valid only when needsPayment() is true.
     */
    public String getLocalizedPayment(Context ctx) { return cost.toLocalizedString(ctx); }

    /**
     * Pools the dependent attributes of all agreements, asks StepSpecification which steps they
     * require, and reports true only when none of those prioritized steps is still incomplete. The
     * WeakReference passed in holds no referent.
     */
    private boolean areAllInputStepsCompleted() {
        List<DependentAttr> requestRequirements = new ArrayList<>();
        for (RPAgreement ra : getAgreements())
            requestRequirements.addAll(ra.getDependentAttrs());
        StepSpecification.RequiredAndUnhandledSteps reqStepsSpec = StepSpecification.getRequiredAndUnhandledStepsFromDependentAttributes(
                                            requestRequirements, new WeakReference<>(null));
        Collection<DataEntryStep> requiredUncompletedSteps =
                Collections2.filter(reqStepsSpec.getRequiredPrioritizedSteps(), new Predicate<DataEntryStep>() {
                    @Override public boolean apply(DataEntryStep it) { return !it.isStepCompleted(); }
                });
        return requiredUncompletedSteps.size() == 0;
    }

    /**
     * Stops at the first dependent attribute whose constraints fail; with no agreements or no
     * dependent attributes the result is true.
     */
    public boolean agreementConstraintsMet() {
        for (RPAgreement ra : agreements)
            for (DependentAttr da : ra.getDependentAttrs()) if (!da.constraintsMet())
                return false;
        return true;
    }

    public boolean areAllInputAttributesSupported() {
        // A size check of <= 0 here is the same as testing for an empty list.
        return getAllUnsupportedAttributes().size() <= 0;
    }

    /**
     * Uses exact class equality, so subclasses of InputAttrNotSupported are not collected; the
     * same key appears more than once if several agreements depend on it.
     */
    public List<String> getAllUnsupportedAttributes() {
        List<String> unsupportedAttributes = new ArrayList<>();
        for (RPAgreement ra : getAgreements())
            for (DependentAttr da : ra.getDependentAttrs())
                if (da.getAttributeType().getClass() == InputAttrNotSupported.class)
                    unsupportedAttributes.add(da.getAttributeType().getAttributeKey());
        return unsupportedAttributes;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; writeValue is used for cost so
     * that null is allowed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeParcelable(rp, flags);
        dest.writeTypedList(agreements);
        dest.writeByte((byte) (subscription ? 1 : 0));
        dest.writeLong(requestTs);
        dest.writeValue(cost);
    }
}
