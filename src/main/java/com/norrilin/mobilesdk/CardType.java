/*
 * Plain int constants that number the card kinds 0 through 4; nothing here validates them.
 */
package com.norrilin.mobilesdk;

public class CardType {
    public static final int DRIVERS_LICENSE = 0;
    public static final int MEDICAL_INSURANCE = 1;
    public static final int PASSPORT = 2;
    public static final int FACIAL_RECOGNITION = 3;
    public static final int AUTO = 4;
}
