/*
 * Mutable holder for one reply of IosScreenClient.getOneSlicedImage. It holds the raw slice bytes,
 * null when the server sent none, and the UTF-8-decoded JSON metadata.
 */
package com.torlelin.cloudagent.api;

public class IosSlicedImage {
    private byte[] slicesData;
    private String jsonMetadata;

    public IosSlicedImage(byte[] slicesData, String jsonMetadata) {
        this.slicesData = slicesData;
        this.jsonMetadata = jsonMetadata;
    }

    public byte[] getSlicesData() {
        return slicesData;
    }

    public void setSlicesData(byte[] slicesData) {
        this.slicesData = slicesData;
    }

    public String getJsonMetadata() {
        return jsonMetadata;
    }

    public void setJsonMetadata(String jsonMetadata) {
        this.jsonMetadata = jsonMetadata;
    }

}
