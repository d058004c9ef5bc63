/*
 * Turns a list of fetched dependent attributes into an ordered list of DataEntry steps for the
 * user, plus the attributes no step could take. PrioritizedSteps is a fixed table that pairs each
 * step class with the attribute types it accepts and says whether they share one step or get one
 * step each. getRequiredAndUnhandledStepsFromDependentAttributes works on a deduplicated copy of
 * the input in passes: ID-scan pruning, regex-matched generic types, the table, then leftover
 * generic types. Each pass removes the attributes it assigns, so no attribute lands in two steps.
 * Every step is built through createDataEntryStep, which sets title, description and completion
 * from the assigned attributes and an optional Context.
 */
package com.dravivia.idowner.model;

import android.content.Context;
import android.util.Log;

import com.dravivia.idowner.R;
import com.dravivia.idowner.step.AlcoholHandlingStep;
import com.dravivia.idowner.step.ContactInfoStep;
import com.dravivia.idowner.step.Covid19QuestionnaireStep;
import com.dravivia.idowner.step.Covid19Step;
import com.dravivia.idowner.step.CprCertificationStep;
import com.dravivia.idowner.step.DocScanningStep;
import com.dravivia.idowner.step.FcraConsentStep;
import com.dravivia.idowner.step.FoodHandlingStep;
import com.dravivia.idowner.step.IdScanningStep;
import com.dravivia.idowner.step.PersonalInfoStep;
import com.dravivia.idowner.step.ScubaStep;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Holds only static tables and static methods, and keeps no state between calls, so each call to
 * the main method starts from fresh working lists.
 */
public class StepSpecification {

    private static final String TAG = StepSpecification.class.getSimpleName();

    /**
     * One row of the PrioritizedSteps table. The enclosing class reads the fields directly as well
     * as through the getters, and the constructor is package-private.
     */
    public static class StepMetadata {
        /**
         * The step class and the list of InputAttr types that tell the dependent
         * attribute fetch flow what fetched dependent attributes should be
         * coalesced into this step.
         */
        private Class stepClass;
        private List<InputAttr> providedAttrsList;
        /**
         * When true, every matched attribute goes into one DataEntryStep; when false, each matched
         * attribute gets its own step with a one-element attribute list.
         */
        private boolean shouldCoalesceAllAttributesInSingleStep;

        StepMetadata(Class stepClass,
                     List<InputAttr> providedAttrsList,
                     boolean shouldCoalesceAllAttributesInSingleStep) {
            this.stepClass = stepClass;
            this.providedAttrsList = providedAttrsList;
            this.shouldCoalesceAllAttributesInSingleStep = shouldCoalesceAllAttributesInSingleStep;
        }

        /**
         * Returns the list given to the constructor; rows built with Arrays.asList or
         * Collections.singletonList hold lists that cannot grow.
         */
        public List<InputAttr> getProvidedAttributesList() {
            return providedAttrsList;
        }

        public Class getStepClass() {
            return stepClass;
        }
    }


    /**
     * The order of these steps is the order they will be presented to the user.
     */
    public static final StepMetadata[] PrioritizedSteps = new StepMetadata[]{

            new StepMetadata(
                    IdScanningStep.class,
                    Arrays.asList(
                            InputAttrSpecific.IdentityDocumentUsFrontImage,
                            InputAttrSpecific.IdentityDocumentUsBackImage,
                            InputAttrSpecific.IdentityDocumentVerificationImage
                    ),
                    true
            ),
            new StepMetadata(
                    Covid19Step.class,
                    Collections.singletonList(
                            InputAttrSpecific.Covid19QuestionnaireV1
                    ),
                    true
            ),
            new StepMetadata(
                    DocScanningStep.class,
                    Arrays.asList(
                            InputAttrSpecific.InsuranceMarineDocument_scan ,
                            InputAttrSpecific.InsuranceAutoDocument_scan ,
                            InputAttrSpecific.LicenseUsCaliforniapublicutilitiescommissionCharterpartycarrierDocument_scan ,
                            InputAttrSpecific.LicenseWatercraftSpainMerchant_marineDocument_scan ,
                            InputAttrSpecific.LicenseWatercraftUsCoast_guardMmcDocument_scan ,
                            InputAttrSpecific.LicenseWatercraftUkMca_ryaBoatmasterDocument_scan ,
                            InputAttrSpecific.LicenseWatercraftJapaneseJmraDocument_scan ,
                            InputAttrSpecific.LicenseWatercraftAustraliaNswDocument_scan ,
                            InputAttrSpecific.DriverslicenseSpainDocument_scan ,
                            InputAttrSpecific.DriverslicenseUkDocument_scan ,
                            InputAttrSpecific.DriverslicenseJapanDocument_scan ,
                            InputAttrSpecific.DriverslicenseFranceDocument_scan ,
                            InputAttrSpecific.DriverslicenseAustraliaDocument_scan ,
                            InputAttrSpecific.DriverslicenseNew_zealandDocument_scan ,
                            InputAttrSpecific.PermitUsSanfranciscoEntertainmentcommissionLlppermitDocument_scan ,
                            InputAttrSpecific.PermitUsSanfranciscoEntertainmentcommissionPlaceofentertainmentpermitDocument_scan ,
                            InputAttrSpecific.PermitUsSanfranciscoFiredepartmentPlaceofassemblypermitDocument_scan ,
                            InputAttrSpecific.PermitUsSanfranciscoOccupancyassemblyDocument_scan
                    ),
                    false
            ),
            // This step coalesces all ContactInfoStep attributes into one step.
            new StepMetadata(
                    ContactInfoStep.class,
                    Arrays.asList(
                            InputAttrSpecific.CoreFirstname,
                            InputAttrSpecific.CoreMiddlename,
                            InputAttrSpecific.CoreLastname,
                            InputAttrSpecific.CoreFullname
                    ),
                    true
            ),
            new StepMetadata(
                    ScubaStep.class,
                    Collections.singletonList(InputAttrSpecific.ScubaAgencyAffiliation),
                    true
            ),
            new StepMetadata(
                    FoodHandlingStep.class,
                    Arrays.asList(
                        InputAttrSpecific.CertificationsServsafeServsafe_food_handlerCertnumber,
                        InputAttrSpecific.CertificationsServsafeFood_protection_manager_certificationCertnumber
                    ),
                    false
            ),
            new StepMetadata(
                    AlcoholHandlingStep.class,
                    Arrays.asList(
                            InputAttrSpecific.CertificationsServsafeServsafe_alcoholCertnumber,
                            InputAttrSpecific.CertificationsTipsConcessionsCertnumber,
                            InputAttrSpecific.CertificationsTipsGamingCertnumber,
                            InputAttrSpecific.CertificationsTipsOff_premiseCertnumber,
                            InputAttrSpecific.CertificationsTipsOn_premiseCertnumber,
                            InputAttrSpecific.CertificationsTipsUniversityCertnumber
                    ),
                    false
            ),
            new StepMetadata(
                    PersonalInfoStep.class,
                    Arrays.asList(
                            InputAttrSpecific.CoreDateofbirth,
                            InputAttrSpecific.CoreSsn),
                    false
            ),
            new StepMetadata(
                    FcraConsentStep.class,
                    Arrays.asList(
                            InputAttrSpecific.ConsentFcraReviewed_disclosure,
                            InputAttrSpecific.ConsentFcraAuthorized,
                            InputAttrSpecific.ConsentFcraRequested_free_copy_state
                    ),
                    true
            ),
            new StepMetadata(
                    CprCertificationStep.class,
                    Collections.singletonList(InputAttrSpecific.CPR_INPUT),
                    true
            ),
    };


    /**
     * Order in which regex-matched generic attribute groups become steps, all of them ahead of any
     * PrioritizedSteps row. Only the two types listed here are grouped, and the emitting loop has
     * one branch for each.
     */
    public static final InputAttrGeneric.Type[] inputRegexPrioritizedSteps = new InputAttrGeneric.Type[]{
            InputAttrGeneric.Type.InternationalIdentityDocumentRegex,
            InputAttrGeneric.Type.Covid19QuestionnaireInputRegex
    };

    /**
     * Concatenates the provided attributes of every table row whose step class is exactly
     * stepClass, in table order, so a class appearing in two rows would get both lists.
     */
    public static List<InputAttr> getInputAttrsListForStep(Class stepClass) {
        List<InputAttr> res = new ArrayList<InputAttr>();
        for (StepMetadata stepMetadata : PrioritizedSteps){
            if (stepMetadata.stepClass == stepClass){
                res.addAll(stepMetadata.providedAttrsList);
            }
        }
        // Returns null rather than an empty list when nothing matched, so callers must check for
        // null; for example Covid19QuestionnaireStep.class has no table row and yields null, while
        // ContactInfoStep.class yields its four name attributes.
        return  res.size() > 0 ? res : null;
    }

    /**
     * Result of the main method: the steps in display order and the attributes no step took. The
     * getters hand out the live lists, which the main method fills through the fields directly.
     */
    public static class RequiredAndUnhandledSteps {

        private ArrayList<DataEntryStep> requiredPrioritizedSteps;
        private ArrayList<DependentAttr> unhandledDependentAttributes;

        RequiredAndUnhandledSteps() {
            requiredPrioritizedSteps = new ArrayList<>();
            unhandledDependentAttributes = new ArrayList<>();
        }

        public ArrayList<DataEntryStep> getRequiredPrioritizedSteps() {
            return requiredPrioritizedSteps;
        }

        public ArrayList<DependentAttr> getUnhandledDependentAttributes() {
            return unhandledDependentAttributes;
        }
    }

    // Given the priority InputAttr arrays, create a sorted list of DataEntrySteps.
    // Also return a list of "uncovered" or "unhandled" DependentAttributes.
    public static RequiredAndUnhandledSteps getRequiredAndUnhandledStepsFromDependentAttributes(List<DependentAttr> fetchedDependentAttributes,
                                                                                                WeakReference<Context> mContextWeakReference) {
        RequiredAndUnhandledSteps result = new RequiredAndUnhandledSteps();
        ArrayList<DependentAttr> remainingDependentAttrs = new ArrayList<>();
        Set<String> knownDependentAttributes = new HashSet<String>();
        boolean isIdScanningNeeded = false;
        boolean isUSDLProvided = false;

        // First pass keeps only the first attribute seen for each attribute key. It also notes
        // whether any US identity document image or any generic international identity document
        // attribute was requested; these two flags decide whether the ID-scan pruning below runs.
        for (DependentAttr dependentAttr : fetchedDependentAttributes) {
            if (!knownDependentAttributes.add(dependentAttr.getAttributeType().getAttributeKey())) {
                // duplicate entry, probably an error in input fetchedDependentAttributes
                // so skip to the next one.
                continue;
            } else {
                remainingDependentAttrs.add(dependentAttr);
                // Compared by reference against the three specific attributes that the
                // IdScanningStep row of PrioritizedSteps also lists.
                if (dependentAttr.getAttributeType() == InputAttrSpecific.IdentityDocumentUsFrontImage
                        || dependentAttr.getAttributeType() == InputAttrSpecific.IdentityDocumentUsBackImage
                        || dependentAttr.getAttributeType() == InputAttrSpecific.IdentityDocumentVerificationImage) {
                    // one or more USDL related attributes are required to be fetched
                    isUSDLProvided = true;
                } else if (dependentAttr.getAttributeType() instanceof InputAttrGeneric) {
                    // InputAttrGeneric.get reports an unknown key with ClassNotFoundException. The
                    // attribute was already added to the working list, so a failed lookup only
                    // logs and the attribute stays.
                    try {
                        InputAttrGeneric genericAttr = InputAttrGeneric.get(dependentAttr.getAttributeType().getAttributeKey());
                        if (genericAttr.getType() == InputAttrGeneric.Type.InternationalIdentityDocumentRegex) {
                            isIdScanningNeeded = true;
                        }
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }

        // Attributes covered by the ID scan are dropped from the working list here, so they reach
        // neither a step nor the unhandled list. With neither flag set they stay and can be picked
        // up by later passes.
        if (isUSDLProvided || isIdScanningNeeded) {
            // Remove all attributes that should be handled by the IdScanningStep
            Iterator<DependentAttr> remainingIter = remainingDependentAttrs.iterator();
            while (remainingIter.hasNext()) {
                DependentAttr remainingAttr = remainingIter.next();
                if (IdScanningStep.Companion.getAttributesCoveredByIdScan().contains(remainingAttr.getAttributeType())) {
                    remainingIter.remove();
                }
            }
        }

        // handle prioritized regex attribute steps like IdScanningStep.
        if (remainingDependentAttrs.size() > 0) {
            // Second pass groups attributes whose key resolves to one of the two regex generic
            // types, one collection per type, each tied to the step class that will handle it. An
            // attribute leaves the working list only when its type matches; other resolved types
            // and unknown keys stay for later passes.
            HashMap<InputAttrGeneric.Type, InputRegexAttrStrDepAttrStepClassCollection> inputRegexAttrStrDepAttrStepClasses = new HashMap<>();
            Iterator<DependentAttr> remainingIter = remainingDependentAttrs.iterator();
            while (remainingIter.hasNext()) {
                DependentAttr remainingAttr = remainingIter.next();
                try {
                    InputAttrGeneric genericAttr = InputAttrGeneric.get(remainingAttr.getAttributeType().getAttributeKey());
                    if (genericAttr.getType() == InputAttrGeneric.Type.InternationalIdentityDocumentRegex) {
                        remainingIter.remove();
                        InputRegexAttrStrDepAttrStepClassCollection collection = inputRegexAttrStrDepAttrStepClasses.get(InputAttrGeneric.Type.InternationalIdentityDocumentRegex);
                        if (collection == null) {
                            // The collection is created on the first matching attribute, so a type
                            // with no matches has no map entry and produces no step below.
                            collection = new InputRegexAttrStrDepAttrStepClassCollection(IdScanningStep.class);
                            inputRegexAttrStrDepAttrStepClasses.put(InputAttrGeneric.Type.InternationalIdentityDocumentRegex, collection);
                        }
                        collection.getStepRequiredAttributeType().add(genericAttr.getAttributeKey());
                        collection.getStepPrioritizedDependentAttrs().add(remainingAttr);
                    }
                    else if (genericAttr.getType() == InputAttrGeneric.Type.Covid19QuestionnaireInputRegex) {
                        remainingIter.remove();
                        InputRegexAttrStrDepAttrStepClassCollection collection = inputRegexAttrStrDepAttrStepClasses.get(InputAttrGeneric.Type.Covid19QuestionnaireInputRegex);
                        if (collection == null) {
                            collection = new InputRegexAttrStrDepAttrStepClassCollection(Covid19QuestionnaireStep.class);
                            inputRegexAttrStrDepAttrStepClasses.put(InputAttrGeneric.Type.Covid19QuestionnaireInputRegex, collection);
                        }
                        collection.getStepRequiredAttributeType().add(genericAttr.getAttributeKey());
                        collection.getStepPrioritizedDependentAttrs().add(remainingAttr);
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, e.getLocalizedMessage());
                }
            }

            // Emits at most one step per regex type, in inputRegexPrioritizedSteps order, so the
            // ID-scanning step comes before the questionnaire step whenever both exist.
            for (InputAttrGeneric.Type inputRegexType : inputRegexPrioritizedSteps) {
                InputRegexAttrStrDepAttrStepClassCollection collection = inputRegexAttrStrDepAttrStepClasses.get(inputRegexType);
                if (collection != null) {
                    if (inputRegexType == InputAttrGeneric.Type.InternationalIdentityDocumentRegex) {
                        // The ID-scanning step also takes the verification image attribute,
                        // matched here by key rather than by reference. Keys were made unique in
                        // the first pass, so at most one attribute moves, and it is then no longer
                        // available to the IdScanningStep row of the table.
                        remainingIter = remainingDependentAttrs.iterator();
                        while (remainingIter.hasNext()) {
                            DependentAttr remainingAttr = remainingIter.next();
                            if (remainingAttr.getAttributeType().getAttributeKey().equals(InputAttrSpecific.IdentityDocumentVerificationImage.getAttributeKey())) {
                                remainingIter.remove();
                                collection.getStepRequiredAttributeType().add(InputAttrSpecific.IdentityDocumentVerificationImage.getAttributeKey());
                                collection.getStepPrioritizedDependentAttrs().add(remainingAttr);
                            }
                        }
                        // Built after the verification image was added, so that attribute is part
                        // of this step's keys, its title and description search, and its
                        // completion check.
                        DataEntryStep dataEntryStep = createDataEntryStep(collection.getStepClass(), collection.getStepRequiredAttributeType(), collection.getStepPrioritizedDependentAttrs(), mContextWeakReference);
                        result.requiredPrioritizedSteps.add(dataEntryStep);
                    }
                    else if (inputRegexType == InputAttrGeneric.Type.Covid19QuestionnaireInputRegex) {
                        // Uses Covid19QuestionnaireStep with exactly the attributes gathered in
                        // the second pass; the specific Covid19QuestionnaireV1 attribute is left
                        // for the table's separate Covid19Step row.
                        DataEntryStep dataEntryStep = createDataEntryStep(collection.getStepClass(), collection.getStepRequiredAttributeType(), collection.getStepPrioritizedDependentAttrs(), mContextWeakReference);
                        result.requiredPrioritizedSteps.add(dataEntryStep);
                    }
                }
            }
        }

        // Third pass walks the table in order. Within a row, matches are collected in the order of
        // the row's provided list, not the input order, and each is removed so a later row cannot
        // take it again.
        for (StepMetadata step : PrioritizedSteps) {
            List<InputAttr> inputAttrTypes = step.getProvidedAttributesList();
            ArrayList<String> stepRequiredAttributeType = new ArrayList<>();
            ArrayList<DependentAttr> stepPrioritizedDependentAttrs = new ArrayList<>();
            for (InputAttr item : inputAttrTypes) { // loop through the type of attr a step can process
                Iterator<DependentAttr> remainingIter = remainingDependentAttrs.iterator();
                while (remainingIter.hasNext()) {
                    DependentAttr remainingAttr = remainingIter.next();
                    // Matched by reference, so only the exact InputAttr instance listed in the row
                    // counts, not another object with the same key.
                    if (remainingAttr.getAttributeType() == item) {
                        remainingIter.remove();
                        stepRequiredAttributeType.add(item.getAttributeKey());
                        stepPrioritizedDependentAttrs.add(remainingAttr);
                    }
                }
            }

            if (stepRequiredAttributeType.size() > 0) {
                // Example: input with CoreFirstname and CoreLastname yields one ContactInfoStep
                // holding both keys, while input with both ServSafe food certificate numbers
                // yields two FoodHandlingStep entries with one key each.
                if (step.shouldCoalesceAllAttributesInSingleStep) {
                    DataEntryStep dataEntryStep = createDataEntryStep(step.getStepClass(), stepRequiredAttributeType, stepPrioritizedDependentAttrs, mContextWeakReference);
                    result.requiredPrioritizedSteps.add(dataEntryStep);
                } else {
                    // The key list and the attribute list were appended together, so index i in
                    // both refers to the same attribute.
                    for (int i = 0; i < stepRequiredAttributeType.size(); i++) {
                        DataEntryStep dataEntryStep = createDataEntryStep(step.getStepClass(),
                                Collections.singletonList(stepRequiredAttributeType.get(i)),
                                Collections.singletonList(stepPrioritizedDependentAttrs.get(i)),
                                mContextWeakReference);
                        result.requiredPrioritizedSteps.add(dataEntryStep);
                    }
                }
            }
        }

        // the remainder list are attributes that are not already handled by the current InputAttr
        // priority arrays. So we make a "best-effort" try to generate generic steps to handle them.
        // These are attributes that should eventually be included into the priority lists
        // either by elevating them up, or have a more suitable specific step.
        if (remainingDependentAttrs.size() > 0) {
            // for any remainingDependentAttr, if it has an "attributeKey"
            // match a known InputAttrGeneric.attributeKey, then create a data entry step for
            // that generic attribute key with it as the single entry's of required attribute.
            ArrayList<InputAttrGeneric> remainingGenericAttrs = new ArrayList<>();
            // Fourth pass: a leftover whose key resolves to any generic type gets its own step,
            // using that type's step class. The two lists grow together and stay index-aligned.
            ArrayList<DependentAttr> remainingGenericDependentAttrs = new ArrayList<>();
            Iterator<DependentAttr> iter = remainingDependentAttrs.iterator();
            while (iter.hasNext()) {
                DependentAttr remainingDependentAttr = iter.next();
                try {
                    // The lookup runs before iter.remove, so when it throws, the attribute is not
                    // removed and ends up in the unhandled list.
                    remainingGenericAttrs.add(InputAttrGeneric.get(remainingDependentAttr.getAttributeType().getAttributeKey()));
                    iter.remove();
                    remainingGenericDependentAttrs.add(remainingDependentAttr);
                } catch (ClassNotFoundException e) {
                    // No generic type matches this attribute key; it stays unhandled.
                    Log.w(TAG, e.getLocalizedMessage());
                }
            }

            // One step per resolved attribute, in the order the attributes remained in the working
            // list.
            for (int i = 0; i < remainingGenericAttrs.size(); i++) {
                InputAttrGeneric item = remainingGenericAttrs.get(i);
                DataEntryStep dataEntryStep = createDataEntryStep(item.getStepClass(),
                        Collections.singletonList(item.getAttributeKey()),
                        Collections.singletonList(remainingGenericDependentAttrs.get(i)),
                        mContextWeakReference);
                result.requiredPrioritizedSteps.add(dataEntryStep);
            }

        }

        // What remains matched no table row and no generic type; attributes removed by the ID-scan
        // pruning are not included.
        result.unhandledDependentAttributes.addAll(remainingDependentAttrs);

        return result;
    }

    /***
     * @param stepClass: This is the Step class that will handle this program generated step.
     * @param stepRequiredAttributeType: This is the list of attributes that are handled by this step.
     * @param stepDependentAttributes: This is the list of DependentAttr that likely reference the stepRequiredAttributeType.
     * @param mContextWeakReference: The context that can be used in the generation of the step title and description.
     * @return This method creates a DataEntryStep by the stepClass. It passes along the stepRequiredAttributeType
     *  and stepDependentAttributes as arguments to the constructor so that the DataEntryStep will have
     *  anything it needs for processing.
     *  The description and title of the DataEntryStep is done by calling the getStepDescFromDependentAttribute
     *  and getStepTitleFromDependentAttribute methods.
     */
    private static DataEntryStep createDataEntryStep(Class stepClass,
                                                     List<String> stepRequiredAttributeType,
                                                     List<DependentAttr> stepDependentAttributes,
                                                     WeakReference<Context> mContextWeakReference) {
        // The DataEntryStep receives the key list and attribute list as passed; callers pass
        // either freshly built lists or one-element singleton lists.
        DataEntryStep dataEntryStep = new DataEntryStep(stepClass,
                stepRequiredAttributeType,
                stepDependentAttributes);
        dataEntryStep.setStepTitle(getStepTitleFromDependentAttribute(stepClass, stepDependentAttributes, mContextWeakReference));
        dataEntryStep.setStepDescription(getStepDescFromDependentAttribute(stepClass, stepDependentAttributes, mContextWeakReference));
        // A step starts out completed only when each of its attributes exists and meets its
        // constraints.
        dataEntryStep.setStepCompleted(allDependentAttributesExist(stepDependentAttributes));
        return dataEntryStep;
    }

    /**
     * ContactInfoStep and Covid19Step get fixed resource titles while the Context is still
     * reachable; if it has been collected, they fall through to the attribute-based title like any
     * other step.
     */
    private static String getStepTitleFromDependentAttribute(Class stepClass,
                                                             List<DependentAttr> dependentAttrs,
                                                             WeakReference<Context> mContextWeakReference) {
        if (stepClass == ContactInfoStep.class) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                return context.getString(R.string.contact_info_dependent_attribute_title);
            }
        }
        if (stepClass == Covid19Step.class) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                return context.getString(R.string.step_covid_19_Title);
            }
        }

        // Otherwise the first attribute with a non-null title wins. If none has one, the first
        // attribute's getNonNullTitle is used, which needs a non-empty list; every caller in this
        // class passes at least one attribute.
        Collection<DependentAttr> filter =
                Collections2.filter(dependentAttrs, new Predicate<DependentAttr>() {
                    @Override
                    public boolean apply(@Nullable DependentAttr input) {
                        return (input != null && input.getTitle() != null);
                    }
                });
        ArrayList<DependentAttr> validDependentAttrs = new ArrayList<>(filter);
        if (validDependentAttrs.size() > 0) {
            return validDependentAttrs.get(0).getTitle();
        }
        return dependentAttrs.get(0).getNonNullTitle();
    }

    /**
     * Has the same special cases as the title, but if the Context is gone, ContactInfoStep and
     * Covid19Step get a null description, because the attribute loop sits in the else branch.
     * Other steps use the first non-null attribute description, or null if none has one.
     */
    private static String getStepDescFromDependentAttribute(Class stepClass,
                                                            List<DependentAttr> dependentAttrs,
                                                            WeakReference<Context> mContextWeakReference) {
        if (stepClass == ContactInfoStep.class) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                return context.getString(R.string.contact_info_dependent_attribute_description);
            }
        } else if (stepClass == Covid19Step.class) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                return context.getString(R.string.step_covid_19_Subtitle);
            }
        } else {
            for (DependentAttr dependentAttr : dependentAttrs) {
                if (dependentAttr != null && dependentAttr.getDescription() != null) {
                    return dependentAttr.getDescription();
                }
            }
        }
        return null;
    }

    /**
     * Returns true for an empty list. An attribute fails when its status is DoesNotExist or
     * constraintsMet is false, so an existing value that breaks a constraint still leaves the step
     * incomplete.
     */
    private static boolean allDependentAttributesExist(List<DependentAttr> stepPrioritizedDependentAttrs) {
        for (DependentAttr dependentAttr : stepPrioritizedDependentAttrs) {
            if (dependentAttr.getStatus() == DependentAttr.Status.DoesNotExist || !dependentAttr.constraintsMet()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mutable accumulator for one regex type during the second pass: the step class plus two
     * parallel lists, where index i of the key list belongs to index i of the attribute list.
     */
    private static class InputRegexAttrStrDepAttrStepClassCollection {
        private List<String> stepRequiredAttributeType;
        private List<DependentAttr> stepPrioritizedDependentAttrs;
        private Class stepClass;

        public InputRegexAttrStrDepAttrStepClassCollection(Class stepClass) {
            this.stepRequiredAttributeType = new ArrayList<>();
            this.stepPrioritizedDependentAttrs = new ArrayList<>();
            this.stepClass = stepClass;
        }

        public List<String> getStepRequiredAttributeType() {
            return stepRequiredAttributeType;
        }

        public List<DependentAttr> getStepPrioritizedDependentAttrs() {
            return stepPrioritizedDependentAttrs;
        }

        public Class getStepClass() {
            return stepClass;
        }
    }
}
