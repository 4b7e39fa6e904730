/*
 * Serializable, named NV network profile holding bandwidth, latency and packet-loss settings for
 * each direction, all kept as strings. CloudNvApi writes the six values unquoted into its
 * setipconfig command, so each has to read as a JSON number, or be null. It also parses the in and
 * out bandwidth as doubles in kilobits per second to cap reported statistics; a bandwidth that
 * does not parse, or is not above zero, counts as unlimited.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class CloudNvProfile implements Serializable {

    private String name;
    private String outBandwidth;
    private String inBandwidth;
    private String outLatency;
    private String inLatency;
    private String outPacketLoss;
    private String inPacketLoss;

    /**
     * For each setting the outbound value comes before the inbound one, which is the reverse of
     * the order the apply command uses.
     */
    public CloudNvProfile(String name, String outBandwidth, String inBandwidth, String outLatency, String inLatency, String outPacketLoss, String inPacketLoss) {
        this.name           = name;
        this.outBandwidth   = outBandwidth;
        this.inBandwidth    = inBandwidth;
        this.outLatency     = outLatency;
        this.inLatency      = inLatency;
        this.outPacketLoss  = outPacketLoss;
        this.inPacketLoss   = inPacketLoss;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutBandwidth() {
        return outBandwidth;
    }

    public void setOutBandwidth(String outBandwidth) {
        this.outBandwidth = outBandwidth;
    }

    public String getInBandwidth() {
        return inBandwidth;
    }

    public void setInBandwidth(String inBandwidth) {
        this.inBandwidth = inBandwidth;
    }

    public String getOutLatency() {
        return outLatency;
    }

    public void setOutLatency(String outLatency) {
        this.outLatency = outLatency;
    }

    public String getInLatency() {
        return inLatency;
    }

    public void setInLatency(String inLatency) {
        this.inLatency = inLatency;
    }

    public String getOutPacketLoss() {
        return outPacketLoss;
    }

    public void setOutPacketLoss(String outPacketLoss) {
        this.outPacketLoss = outPacketLoss;
    }

    public String getInPacketLoss() {
        return inPacketLoss;
    }

    public void setInPacketLoss(String inPacketLoss) {
        this.inPacketLoss = inPacketLoss;
    }
}
