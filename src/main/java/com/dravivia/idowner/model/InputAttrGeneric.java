/*
 * Resolves attribute keys that follow a naming scheme, rather than a fixed list, into an attribute
 * that carries the step class used to collect it. get tries the identity-document pattern, then
 * that pattern on the key with its preflight marker removed, then the questionnaire-input pattern,
 * and finally literal key endings. A key that matches none of these throws ClassNotFoundException.
 * The compiled Patterns are public so other code can classify keys the same way, and the key, type
 * and scan flag survive a Parcel round trip.
 */
package com.dravivia.idowner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravivia.idowner.step.Covid19QuestionnaireStep;
import com.dravivia.idowner.step.DocScanningStep;
import com.dravivia.idowner.step.GenericTextAlphaNumberStep;
import com.dravivia.idowner.step.GenericTextNumberStep;
import com.dravivia.idowner.step.GenericTextStep;
import com.dravivia.idowner.step.IdScanningStep;

import java.util.regex.Pattern;

public class InputAttrGeneric implements InputAttr {

    /**
     * Each constant pairs a key test with the step class that handles it: a regular expression for
     * the first two constants, a literal key ending for the rest.
     */
    public enum Type {
        InternationalIdentityDocumentRegex("^identity_assurance\\.document_verification\\.([a-z]+\\.)?([a-z]+\\.)?([a-z_]+\\.)?(document_type|image\\.front|image\\.back|image|number)$", IdScanningStep.class),
        Covid19QuestionnaireInputRegex("^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*(questions|consent|configurable_questions)(\\.[a-z0-9_]+)?$", Covid19QuestionnaireStep.class),
        DocumentScan(".document_scan", DocScanningStep.class),
        Text(".text", GenericTextStep.class),
        TextAlphaNumber(".alphanumber", GenericTextAlphaNumberStep.class),
        TextNumber(".number", GenericTextNumberStep.class);

        /**
         * The suffix loop in get walks this array in order and returns the first constant whose
         * suffix the key ends with.
         */
        static Type[] all = {InternationalIdentityDocumentRegex, Covid19QuestionnaireInputRegex, DocumentScan, Text, TextAlphaNumber, TextNumber };

        private String suffix;
        private Class stepClass;

        Type(String suffix, Class stepClass) {
            this.suffix = suffix;
            this.stepClass = stepClass;
        }

        public Class getStepClass() {
            return stepClass;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    /**
     * Unlike the questionnaire-input pattern, this also accepts risk_assessment keys; it is kept
     * here as a string and not compiled.
     */
    public static final String COVID_19_FETCH_REQUESTS_EP_FILTERING_REGEX = "^health\\.covid_questionnaire\\.([a-z1-9_]+\\.)*(risk_assessment|questions|consent|configurable_questions)(\\.[a-z0-9_]+)?$";

    private static final String COVID_19_QUESTIONNAIRE_RISK_ASSESSMENT_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*risk_assessment(\\.[a-z0-9_]+)?$";
    private static final String COVID_19_QUESTIONNAIRE_QUESTIONS_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*questions(\\.[a-z0-9_]+)?$";
    private static final String COVID_19_QUESTIONNAIRE_INPUTS_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*(questions|consent|configurable_questions)(\\.[a-z0-9_]+)?$";
    /**
     * Consent must be the last segment, with no trailing field, unlike the questions and
     * risk_assessment patterns.
     */
    private static final String COVID_19_QUESTIONNAIRE_CONSENT_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*consent$";
    private static final String COVID_19_QUESTIONNAIRE_QUESTION_TEMPERATURE_PHOTO_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*questions\\.temperature_photo$";
    private static final String COVID_19_QUESTIONNAIRE_QUESTION_TEMPERATURE_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*questions\\.temperature$";
    private static final String COVID_19_QUESTIONNAIRE_QUESTION_COLD_FLU_SYMPTOMS_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*questions\\.cold_or_flu_symptoms$";
    private static final String COVID_19_QUESTIONNAIRE_QUESTION_CONTACT_COVID_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*questions\\.contact_confirmed_covid_case$";
    private static final String COVID_19_QUESTIONNAIRE_QUESTION_CONFIRMED_COVID_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*questions\\.confirmed_covid_contagious$";
    private static final String COVID_19_QUESTIONNAIRE_RP_QUESTIONS_REGEX = "^health\\.covid_questionnaire\\.([a-z2-9_]+\\.)*configurable_questions.rp_configured_questions$";

    /**
     * Every pattern ignores case and is used with matches(), so it must cover the whole key; e.g.
     * health.covid_questionnaire.v2.questions.temperature matches the questions pattern, with v2.
     * filling the repeated group and .temperature the optional tail.
     */
    public static final Pattern covid19QuestionnaireQuestionsPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_QUESTIONS_REGEX, Pattern.CASE_INSENSITIVE);
    /**
     * Built from the Type constant's own regex, so get and other callers classify questionnaire
     * inputs the same way.
     */
    public static final Pattern covid19QuestionnaireInputsPattern = Pattern.compile(Type.Covid19QuestionnaireInputRegex.getSuffix(), Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireRiskAssessmentPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_RISK_ASSESSMENT_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireQuestionTemperaturePattern = Pattern.compile(COVID_19_QUESTIONNAIRE_QUESTION_TEMPERATURE_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireQuestionTemperaturePhotoPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_QUESTION_TEMPERATURE_PHOTO_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireQuestionColdFluSymptomsPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_QUESTION_COLD_FLU_SYMPTOMS_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireQuestionContactCovidPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_QUESTION_CONTACT_COVID_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireQuestionConfirmedCovidPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_QUESTION_CONFIRMED_COVID_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireConsentPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_CONSENT_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern covid19QuestionnaireRpQuestionsPattern = Pattern.compile(COVID_19_QUESTIONNAIRE_RP_QUESTIONS_REGEX, Pattern.CASE_INSENSITIVE);

    public static final Pattern idScanningPattern = Pattern.compile(Type.InternationalIdentityDocumentRegex.getSuffix(), Pattern.CASE_INSENSITIVE);

    /**
     * True when the key matches any of the risk assessment, questions, consent or RP-questions
     * patterns; e.g. health.covid_questionnaire.consent matches the consent pattern with the
     * repeated group empty.
     */
    public static boolean isCovid19ConfigurableQuestionnaireOutputAttribute(String attrName) {
        return  covid19QuestionnaireRiskAssessmentPattern.matcher(attrName).matches()
            || covid19QuestionnaireQuestionsPattern.matcher(attrName).matches()
            || covid19QuestionnaireConsentPattern.matcher(attrName).matches()
            || covid19QuestionnaireRpQuestionsPattern.matcher(attrName).matches();
    }

    private String attributeKey;
    private Type type;
    /**
     * Set to true only by the two identity-document branches of get.
     */
    private boolean isInternationalScan = false;

    public static InputAttrGeneric get(String key) throws ClassNotFoundException {
        // ID Scanning and questionnaire inputs are irregular and have to be special cased.

        if (idScanningPattern.matcher(key).matches()) {
            // The returned attribute keeps the caller's key unchanged, whichever branch classified
            // it.
            return new InputAttrGeneric(key, Type.InternationalIdentityDocumentRegex, true);
        }else if( key.contains(".preflight_check")
                && idScanningPattern.matcher(key.replace(".preflight_check","")).matches() ){
            // A key with a .preflight_check segment is classified by the key without it. E.g.
            // identity_assurance.document_verification.a.b.c.preflight_check.number has four
            // segments before number, one more than the three optional groups allow, so only the
            // stripped form matches.
            return new InputAttrGeneric(key, Type.InternationalIdentityDocumentRegex, true);
        }else if ( covid19QuestionnaireInputsPattern.matcher(key).matches()) {
            // Risk assessment keys fall outside this pattern, so they go on to the suffix loop
            // instead.
            return new InputAttrGeneric(key, Type.Covid19QuestionnaireInputRegex, false);
        }

        // A literal endsWith test; e.g. insurance.boat.document_scan ends with .document_scan and
        // yields DocumentScan.
        for (Type type : Type.all) {
            if( key.endsWith(type.suffix) )
                return new InputAttrGeneric(key, type, false);
        }

        // InputAttrSpecific's parcel creator catches this checked exception to fall back to
        // UNKNOWN.
        throw new ClassNotFoundException("Generic Input attribute: " + key + " could not be resolved.");
    }

    /**
     * Private, so instances come only from get or from a Parcel.
     */
    private InputAttrGeneric(String attributeKey, Type type, boolean isInternationalScan) {
        this.attributeKey = attributeKey;
        this.type = type;
        this.isInternationalScan = isInternationalScan;
    }

    public Class getStepClass() {
        return type.getStepClass();
    }

    public Type getType() {
        return type;
    }

    public boolean isInternationalScan(){
        return isInternationalScan;
    }

    @Override
    public String getAttributeKey() {
        return attributeKey;
    }

    /*
        PARCELABLE IMPLEMENTATION
     */
    private InputAttrGeneric(Parcel in) {
        // Fields are read in the order writeToParcel writes them (key, type ordinal, flag byte);
        // changing one side alone misaligns every later field.
        attributeKey = in.readString();

        // Account for the option to serialize a null object.
        int typeOrdinal = in.readInt();
        // -1 marks a null type; any other value is an index into Type.values(), so the writer and
        // reader need the same enum order.
        type = typeOrdinal == -1 ? null : Type.values()[typeOrdinal];
        isInternationalScan = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(attributeKey);
        out.writeInt(type == null ? -1 : type.ordinal());
        out.writeByte((byte) (isInternationalScan ? 1 : 0));
    }

    public static final Creator<InputAttrGeneric> CREATOR = new Creator<InputAttrGeneric>() {

        @Override
        public InputAttrGeneric createFromParcel(Parcel in) {
            return new InputAttrGeneric(in);
        }

        @Override
        public InputAttrGeneric[] newArray(int size) {
            return new InputAttrGeneric[size];
        }

    };

}
