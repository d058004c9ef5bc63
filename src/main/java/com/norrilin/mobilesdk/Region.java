/*
 * Region codes as int constants.
 */
package com.norrilin.mobilesdk;

public class Region {
    public static final int REGION_UNITED_STATES = 0;
    public static final int REGION_CANADA = 1;
    public static final int REGION_AMERICA = 2;
    public static final int REGION_EUROPE = 3;
    public static final int REGION_AUSTRALIA = 4;
    public static final int REGION_ASIA = 5;
    /**
     * No constant here uses the value 6.
     */
    public static final int REGION_AFRICA = 7;
}
