/*
 * Abstract base for card data that subclasses inherit: an error message, shared aspect-ratio
 * constants and four location test results. Subclasses define what counts as empty.
 */
package com.norrilin.mobilesdk;

public abstract class Card {

    /**
     * Public constants only; nothing in this class reads them.
     */
    public static final float PASSPORT_CARD_ASPECT_RATIO = 0.677f;
    public static final float DRIVERS_LICENSE_CARD_ASPECT_RATIO = 0.637f;

    private String errorCard;

    /**
     * All four location results start at 2, and nothing in this class changes them.
     */
    public int idLocationStateTestResult = 2;
    public int idLocationCountryTestResult = 2;
    public int idLocationCityTestResult = 2;
    public int idLocationZipcodeTestResult = 2;

    /**
     * getter for the error card holder message for the application.
     *
     * @return the error card holder message for the application.
     */
    public String getErrorCard() {
        return errorCard;
    }

    /**
     * setter for the error card holder message for the application.
     *
     * @param errorCard  the err card message
     */
    public void setErrorCard(String errorCard) {
        this.errorCard = errorCard;
    }

    /**
     * returns if all of the values in the Card class are equivalent to their
     * empty values or not.
     *
     * @return  boolean to determine if the object is empty or not.
     */
    public abstract boolean isEmpty();
}
