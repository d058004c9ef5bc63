package com.microblink.locale;

/**
 * Enum for specifying the currently supported languages for OCR.
 */
public enum Language {
    /** Croatian */
    Croatian("hr"),
    /** English */
    English("en"),
    /** German */
    German("de");

    private String language;
    private String country;
    /**
     * Creates language with specified ISO language code
     * @param language ISO language code (e.g. en)
     */
    private Language(String language) {
        this.language = language;
        this.country = null;
    }

    /**
     * Get the ISO language code
     * @return language code
     */
    public final String getLanguage() {
        return this.language;
    }

    /**
     * Get the ISO country code
     * @return country code
     */
    public final String getCountry() {
        return this.country;
    }
}
