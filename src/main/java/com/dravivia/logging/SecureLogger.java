/*
 * Gives app code one entry point for logging. Callers pass one enum, an enum array or an iterable
 * of enums, plus attributes, and each overload narrows step by step to the three-argument log,
 * which forwards unchanged to the wrapped Logger. The Message and Event enums supply the words of
 * a message, which the loggers join with dots through createMessage. Attribute pairs a known key
 * with a value, and Email keeps an address apart from plain strings.
 */
package com.dravivia.logging;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * RULE #1: Never put PII in the logs.... seriously.
 *
 * RULE #2: Use this class to log application events, errors, etc.
 *
 * RULE #3: If you need to pass an Email, make sure it's inside an Email class.
 *
 * This Class wraps an instance of a Logger `logger`. The logger is injected through dependency injection and its implementation could be anything
 * (console, firebase, etc).
 */
@dagger.Module(includes = MobileClientLoggerModule.class)
public class SecureLogger implements Logger {
    /**
     * The possible set of logging events from the mobile client app.
     */
    public static class Message {
        /**
         * Copies the enums into a list and joins their names with dots, e.g. [Event.SUBMIT,
         * StepAction.DOC_CAPTURE] gives "SUBMIT.DOC_CAPTURE". An empty iterable gives an empty
         * string, and a null element makes the joiner throw a NullPointerException.
         */
        static String createMessage(Iterable<Enum> logEvent){
            List<Enum> items = new ArrayList<Enum>();
            for (Enum e : logEvent) {
                items.add(e);
            }

            return Joiner.on('.').join(items);
        }

        public enum StepAction{
            CONFIRM_CAPTURE, CONFIRM_SUBMIT_CONFIRM, CONFIRM_SUBMIT_EVIDENT, CREATE, DATASUBMISSION, DOC_CAPTURE, SUBMIT_DATA_TASK, TAKE_PICTURE
        }

        public enum APIServiceEvent{
            SUBMIT_VALUE, SHARE_VALUE, GET_FULFILLMENT_DATA, REQUEST_REVIEW, ATTR_VALUE_NOT_FOUND, PARSE_RP_AGREEMENT
        }

        public enum LauncherEvent{
            GOOGLE_AUTH, FACEBOOK_SIGNIN, GOOGLE_API, GOOGLE_SIGNIN, FIREAUTH_TOKEN
        }

        public enum HomeActivityEvents{
            REGISTRATION, FIREAUTH_TOKEN, INITIALIZE_API_SERVICE
        }

        public enum RequestPendingEvents{
            UPLOAD
        }

        public enum RequestDetailEvents{
            OBTAIN_STEPS, ATTRIBUTES_TO_COLLECT
        }

        public enum LoadRPRequestsEvent {
            LOAD_REQUEST, API_SERVICE_RETRIEVAL, INVALID_REQUEST, UNABLE_TO_LOAD_REQUEST
        }

        public enum AppUpdateEvent{
            APP_UPDATE_EVENT
        }

        public enum SubmitDataTaskEvent{
            SUBMIT_ATTRIBUTE_DATA
        }
    }

    public enum Event { BEGIN, CANCEL, CLEAR_PROFILE, COMPLETE, FAILED, NO_VALUE, RETRY, SUBMIT, SUCCESS }

    public static class Email{
        private final String email;
        public Email(String email){this.email=email;}
        /**
         * Package-private, so only code in this package, such as Attribute, can read the address.
         */
        String getEmail(){
            return email;
        }
    }

    /**
     * The set of possible known and accepted log attributes.
     */
    public static enum LogAttributeKey
    {
        DATE, DURATION, LOGIN_STATUS, REQUEST_ID,
        UserEmail,
        ERROR,
        ATTRIBUTES, ATTRIBUTE_ID, STATUS_VALUE,
        USER_ID,
        STEP_PLAN_CLASS, DID_FAIL, DID_PASS,
        SHARE_WITH, AGREEMENT_ID, PROVIDER_ID
    }

    public static enum SupportActionEvent{
        REGISTER
    }

    public static class Attribute {
        public Attribute(LogAttributeKey attr, Object value){
            logAttribute = attr;
            messageValue = value;
        }

        public Attribute(Date date){
            logAttribute = LogAttributeKey.DATE;
            messageValue = date;
        }

        public Attribute(Long duration){
            logAttribute = LogAttributeKey.DURATION;
            messageValue = duration;
        }

        /**
         * Stores the plain address string under the UserEmail key; a null Email throws here.
         */
        public Attribute(Email email){
            logAttribute = LogAttributeKey.UserEmail;
            messageValue = email.getEmail();
        }

        public Attribute(Throwable throwable){
            logAttribute = LogAttributeKey.ERROR;
            messageValue =throwable;
        }


        /**
         * A bare string is filed under ERROR; the two-argument form below chooses another key.
         */
        public Attribute(String value){
            logAttribute = LogAttributeKey.ERROR;
            messageValue = value;
        }

        public Attribute(String value, LogAttributeKey attributeKey){
            logAttribute = attributeKey;
            messageValue = value;
        }

        /**
         * Both fields are final and package-private, and the loggers read them directly, using the
         * key's enum name as the JSON key.
         */
        final LogAttributeKey logAttribute;
        final Object messageValue;
    }


    /**
     * Set by the constructor and replaced if member injection runs later; every log call reads it
     * at call time.
     */
    @Inject
    Logger logger; // Can be a firebase or console logger.

    public SecureLogger(Logger logger){
        this.logger = logger;
    }

    public void log(Iterable<Enum> message, LogLevel level, Iterable<Attribute> attributes)
    {
        this.logger.log(message, level, attributes);
    }

    /**
     * Passes an empty list, not null, so the logger gets an iterable it can loop over.
     */
    public void log(Iterable<Enum> message, LogLevel level){ this.logger.log(message, level, new ArrayList<Attribute>());}

    /**
     * Arrays.asList gives a list backed by the same array, so the logger sees exactly the
     * attributes passed, in their order.
     */
    public void log(Iterable<Enum> message, LogLevel level, Attribute... attributes){ log(message, level, Arrays.asList(attributes)); }

    public void i(Iterable<Enum> message, Attribute...attributes){ log(message, LogLevel.INFO, attributes); }

    public void d(Iterable<Enum> message, Attribute...attributes){ log(message, LogLevel.DEBUG, attributes); }

    public void e(Iterable<Enum> message, Attribute...attributes){ log(message, LogLevel.ERROR, attributes); }

    /**
     * Log a message to the log.
     */
    public void i(Enum message, Attribute...attributes){ i(new Enum[]{message}, attributes); }

    /**
     * A single enum becomes a one-element array, then a list, so e.g. d(Event.BEGIN) logs the
     * message "BEGIN" at DEBUG with the given attributes.
     */
    public void d(Enum message, Attribute...attributes){ d(new Enum[]{message}, attributes); }

    public void e(Enum message, Attribute...attributes){ e(new Enum[]{message}, attributes); }

    public void i(Enum[] message, Attribute...attributes){ i(Arrays.asList(message), attributes); }

    public void d(Enum[] message, Attribute...attributes){ d(Arrays.asList(message), attributes); }

    public void e(Enum[] message, Attribute...attributes){ e(Arrays.asList(message), attributes); }
}
