/*
 * Mutable holder for one capture from WPScreenClient.getOneSlicedImage: the raw slice bytes, which
 * are null when the server sent none, plus the JSON metadata string.
 */
package com.torlelin.cloudagent.api.wp;

public class WPSlicedImage {
    private byte[] slicesData;
    private String jsonMetadata;

    public WPSlicedImage(byte[] slicesData, String jsonMetadata) {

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
