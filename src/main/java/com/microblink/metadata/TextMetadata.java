package com.microblink.metadata;

/**
 * This class carries text information.
 */
public class TextMetadata extends Metadata {

    private String text;

    /**
     * Constructs the TextMetadata with text information.
     * @param text Text information.
     */
    public TextMetadata(String text) {
        this.text = text;
    }


    /**
     * Gets text information.
     * @return Text information.
     */
    public String getText() {
        return this.text;
    }
}
