package com.microblink.metadata;

import com.microblink.image.Image;

/**
 * Metadata carrying an image frame.
 */
public class ImageMetadata extends Metadata {
    private Image image;

    public ImageMetadata(Image image) {
        this.image = image;
    }

    /**
     * Gets image frame.
     * @return Image frame.
     */
    public Image getImage() {
        return image;
    }
}
