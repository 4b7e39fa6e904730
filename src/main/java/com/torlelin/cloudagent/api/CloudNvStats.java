/*
 * Per-device traffic counters that Gson fills from the NV server's getstatistics reply; the public
 * field names match the JSON keys. CloudNvApi may lower the byte totals in place before returning
 * them to callers.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class CloudNvStats implements Serializable {
    private static final long serialVersionUID = -2840368070934581296L;

    public String id = "";
    public long  incomingpackets = 0;
    public long  outgoingpackets = 0;
    public long  incomingtotal   = 0;
    public long  outgoingtotal   = 0;
    public long  timeframe       = 0;

    private static final double BytesPerMS_TO_KBitsPerSecond = 8000.0/1024.0;


    /**
     * Divides bytes by milliseconds and scales by 7.8125: 64000 bytes over 1000 ms gives 500
     * kbit/s. A zero or negative timeframe yields 0 instead of a division by zero.
     */
    private static double convert(double value, double timeframe) {
        return timeframe <= 0 ? 0 : value / timeframe * BytesPerMS_TO_KBitsPerSecond;
    }

    public double getDownloadRate() {
        return CloudNvStats.convert(incomingtotal, timeframe);
    }

    public double getUploadRate() {
        return CloudNvStats.convert(outgoingtotal, timeframe);
    }

    @Override
    public String toString() {
        String str = "nv-stats[id=%s, incoming-packets=%d, outgoing-packets=%d, incoming-total=%d, outgoing-total=%d, timeframe=%d]";
        return String.format(str, id, incomingpackets, outgoingpackets, incomingtotal, outgoingtotal, timeframe);
    }
}
