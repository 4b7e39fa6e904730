/*
 * Serializable wrapper around one screen image's bytes, holding the array as given without
 * copying.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class ScreenData implements Serializable {

    private final byte[] image;

    public ScreenData(final byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
