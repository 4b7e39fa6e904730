/*
 * Talks to an NV server that shapes a device's network traffic. Each call fills a JSON command
 * template, sends it over a fresh TCP socket through sendReceive, reads the whole reply until the
 * server closes the connection, and parses it with Gson. applyProfile and cancelProfileApply
 * record or drop a device's profile in a static map keyed by serial number, but only after the
 * server reports success. getStats reads that map to cap the reported traffic at the profile's
 * bandwidth limits. Connection, send and receive failures, and non-zero server codes, come back as
 * RuntimeException.
 */
package com.torlelin.cloudagent.api;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CloudNvApi {
    /**
     * The numeric values are the error codes the server sends; getMessage indexes
     * errorCodeMessages by that number, so the array order has to stay aligned with these values.
     */
    public enum ErrorCode {
        NO_ERROR(0),    // do not change values of enum element!
        INVALID_FORMAT(1),
        UNKNOWN_COMMAND_DESCRIPTION(2),
        CAN_NOT_CONFIG_IP_DESCRIPTION(3),
        CAN_NOT_GET_STATISTICS_DESCRIPTION(4),
        CAN_NOT_REMOVE_IP_DESCRIPTION(5);

        private final int value;
        private static String[] errorCodeMessages = {
            "NV server response: Success",
            "NV server response: Invalid request format",
            "NV server response: Unknown command code",
            "NV server response: Can not configure ip address",
            "NV server response: Can not get statistics",
            "NV server response: Can not remove ip address"
        };

        ErrorCode(int newValue) {
            this.value = newValue;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * A code outside 0 to 5, for example -1 or 6, gets the generic unknown-error text instead
         * of an array index failure.
         */
        static public String getMessage(int errorCode) {
            String msg;
            if (0 <= errorCode && errorCode < errorCodeMessages.length )
                msg = errorCodeMessages[errorCode];
            else
                msg = "Unknown error from NV server";
            return msg;
        }

    }

    /**
     * Gson fills errorcode from the reply field of the same name; a reply without that field
     * leaves it at 0, which the callers treat as success.
     */
    public class ResponseCode {
        public int errorcode;

    }

    /**
     * Shape of the getstatistics reply: a result object carrying the error code and a data object
     * mapped onto CloudNvStats.
     */
    public class ResponseGetStats {
        public ResponseCode result;
        public CloudNvStats data;

    }

    /**
     * Connecting may take up to 10 seconds; afterwards each read waits up to 30 seconds for data.
     */
    private static final int NV_SERVER_SOCKET_CONN_TIMEOUT_IN_MILLIS = 10000;
    private static final int NV_SERVER_SOCKET_TIMEOUT_IN_MILLIS = 30000;
    /**
     * Turns bytes per millisecond into kilobits per second: 1000 ms per second times 8 bits per
     * byte, divided by 1024, gives 7.8125. CloudNvStats uses the same factor, so a capped total
     * converts back to exactly the limit.
     */
    private static final double BytesPerMS_TO_KBitsPerSecond = 8000.0/1024.0;


    /**
     * Last profile applied to each device, keyed by serial number; filled by applyProfile and
     * setActiveProfileForDevice, emptied by cancelProfileApply and clearActiveProfileForDevice,
     * read by getStats.
     */
    private static Map<String, CloudNvProfile> devicesActiveProfile = new HashMap<String,CloudNvProfile>();

    private static Logger log = Logger.getLogger(CloudNvApi.class);

    /**
     * Returns the whole reply as one string. The request is checked before the port, and the port
     * before any connection is made. Each failure is logged and rethrown as RuntimeException with
     * host, port and, where relevant, the request in its message.
     */
    public static String sendReceive(String NvServerHostOrIp, String NvServerPort, String request) {
        String response;

        if (request == null) {
            log.error("Failed to send request to nv server, request is empty");
            throw new RuntimeException("Failed to send request to nv server, request is null");
        }
        int port;
        try {
            // A null port also ends up in the catch, because parseInt throws NumberFormatException
            // for null.
            port = Integer.parseInt(NvServerPort);
            } catch(Exception exception) {
                log.error("Failed to send request to nv server, port is not a number", exception);
                throw new RuntimeException("Failed to send request to nv server, port is not numeric");
            }

        // Try-with-resources closes the socket on every path, including each rethrow below.
        try (Socket socket = new Socket()) {
            try {
                socket.connect(new InetSocketAddress(NvServerHostOrIp, port), NV_SERVER_SOCKET_CONN_TIMEOUT_IN_MILLIS);
                socket.setSoTimeout(NV_SERVER_SOCKET_TIMEOUT_IN_MILLIS);
            } catch (Exception exception) {
                String errMsg = String.format("Failed to open communication to nv server at host=%s port=%s",
                        NvServerHostOrIp, NvServerPort);
                log.error(errMsg, exception);
                throw new RuntimeException(errMsg);
            }

            try {
                // The writer is only flushed, not closed, because closing it would close the
                // socket before the reply is read.
                PrintWriter pr = new PrintWriter(socket.getOutputStream());
                pr.write(request);
                pr.flush();
            } catch (Exception exception) {
                String errMsg = String.format("Failed to send request=%s to nv server [host=%s, port=%s]",
                        request, NvServerHostOrIp, NvServerPort);
                log.error(errMsg, exception);
                throw new RuntimeException(errMsg);
            }

            StringBuilder builder = new StringBuilder();
            // Reading stops only when readLine returns null, so the call returns once the server
            // closes its side or a read times out. readLine drops line breaks, so a two-line reply
            // comes back joined into one string.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
                response = builder.toString();
            } catch (Exception exception) {
                String errMsg = String.format("Failed to receive response from nv server [host=%s, port=%s] " +
                        "after request=%s was sent", NvServerHostOrIp, NvServerPort, request);
                log.error(errMsg, exception);
                throw new RuntimeException(errMsg);
            }
        } catch (IOException ioException) {
            log.error("Socket issue",ioException);
            throw new RuntimeException(ioException);
        }
        return response;
    }

    /**
     * String.format inserts values without any escaping, so ids placed in these templates must not
     * contain quotes or backslashes.
     */
    public final static String TEMPLATE_GET_STATS            = "{\"command\":\"getstatistics\", \"data\":{\"id\":\"%s\"}}";

    public final static String TEMPLATE_CANCEL_PROFILE_APPLY = "{\"command\":\"removeipconfig\", \"data\":{\"id\":\"%s\"}}";

    /**
     * The ip and id go into quoted strings, while the six profile values are inserted unquoted, so
     * each must be a JSON number; a null value is written as the literal null.
     */
    public final static String TEMPLATE_APPLY_PROFILE        =
            "{" +
                    "\"command\":\"setipconfig\", " +
                    "\"data\":{ " +
                    "\"ip\":\"%s\"," +
                    "\"id\":\"%s\", " +
                    "\"inlatency\":%s, " +
                    "\"inbandwidth\":%s, " +
                    "\"inlostpackets\":%s, " +
                    "\"outlatency\":%s, " +
                    "\"outbandwidth\":%s, " +
                    "\"outlostpackets\":%s " +
                    "}" +
                    "}";



    /**
     * The profile is stored for the device only after the server answers with code 0, which keeps
     * the map in step with what the server applied.
     */
    public static void applyProfile(String NvServerHostOrIp, String NvServerPort,
                                    String deviceSerialNumber, String deviceIP,
                                    CloudNvProfile profile) {
        if (NvServerHostOrIp == null || NvServerPort == null || deviceSerialNumber == null || deviceIP == null || profile == null)
            throw new IllegalArgumentException();

        // Template order is in latency, in bandwidth, in loss, then the same three for the
        // outbound direction.
        String  command = String.format(
                                        TEMPLATE_APPLY_PROFILE,
                                        deviceIP,
                                        deviceSerialNumber,
                                        profile.getInLatency(),
                                        profile.getInBandwidth(),
                                        profile.getInPacketLoss(),
                                        profile.getOutLatency(),
                                        profile.getOutBandwidth(),
                                        profile.getOutPacketLoss()
                        );

        String resultJson = sendReceive(NvServerHostOrIp, NvServerPort, command);

        ResponseCode rc =  new Gson().fromJson(resultJson, ResponseCode.class);

        // On a non-zero code the exception carries the server's message and the previously stored
        // profile, if any, stays in the map.
        if (rc.errorcode != ErrorCode.NO_ERROR.getValue())
            throw new RuntimeException(ErrorCode.getMessage(rc.errorcode));
        else
        {
            setActiveProfileForDevice(deviceSerialNumber, profile);
        }
    }

    /**
     * On a server error the old profile stays recorded and keeps capping later statistics for this
     * device.
     */
    public static void cancelProfileApply(String NvServerHostOrIp, String NvServerPort, String deviceSerialNumber) {
        if (NvServerHostOrIp == null || NvServerPort == null || deviceSerialNumber == null)
            throw new IllegalArgumentException();

        String  command = String.format(TEMPLATE_CANCEL_PROFILE_APPLY, deviceSerialNumber);

        String resultJson = sendReceive(NvServerHostOrIp, NvServerPort, command);

        ResponseCode rc =  new Gson().fromJson(resultJson, ResponseCode.class);

        if (rc.errorcode != ErrorCode.NO_ERROR.getValue())
            throw new RuntimeException(ErrorCode.getMessage(rc.errorcode));
        else
            clearActiveProfileForDevice(deviceSerialNumber);
    }

    /**
     * Lowers the byte totals in place so the derived rate never exceeds the profile limit.
     * Example: in-bandwidth "1000", timeframe 1000 ms, incomingtotal 200000 bytes gives 200000 /
     * 1000 * 7.8125 = 1562.5, above 1000, so incomingtotal becomes (long)(1000 * 1000 / 7.8125) =
     * 128000 bytes, whose rate is exactly 1000.
     */
    private static void fixNvStatsIfOverProfileBandwidthLimit(CloudNvStats stats, CloudNvProfile profile)
    {
        // Without a profile there is no limit, and with a zero or negative timeframe the rate is 0
        // and cannot exceed one, so stats stay unchanged.
        if (profile == null || stats.timeframe <= 0) {
            return;
        }

        // A limit that is missing or cannot be parsed stays at -1 and counts as unlimited.
        Double profileDownloadBandwidth = -1.0;
        try {
            profileDownloadBandwidth = Double.parseDouble(profile.getInBandwidth());
        } catch (NumberFormatException | NullPointerException nfe) {
            log.debug("Error during fix nv stats. Could not convert in-bandwidth to double");
        }

        // limited and exceeded ?
        if (profileDownloadBandwidth > 0 &&
                stats.getDownloadRate() > profileDownloadBandwidth)
        {
            // fix download
            stats.incomingtotal = (long) ( profileDownloadBandwidth * stats.timeframe / BytesPerMS_TO_KBitsPerSecond );
        }

        // Upload is capped the same way from out-bandwidth and outgoingtotal, independently of
        // whether download was capped.
        Double profileUploadBandwidth = -1.0;

        try {
            profileUploadBandwidth = Double.parseDouble(profile.getOutBandwidth());
        } catch (NumberFormatException | NullPointerException nfe) {
            log.debug("Error during fix nv stats. Could not convert out-bandwidth to double");
        }

        // limited and exceeded ?
        if (profileUploadBandwidth > 0 &&
                stats.getUploadRate() > profileUploadBandwidth)
        {
            // fix upload
            stats.outgoingtotal = (long) ( profileUploadBandwidth * stats.timeframe / BytesPerMS_TO_KBitsPerSecond );
        }
    }

    /**
     * The serial number is checked only after the trace log; a null host or port is left to fail
     * inside sendReceive.
     */
    public static CloudNvStats getStats(String NvServerHostOrIp, String NvServerPort, String deviceSerialNumber) {
        log.trace(String.format("get stats of device=%s from nv server [host=%s port=%s]",
                deviceSerialNumber, NvServerHostOrIp, NvServerPort));
        if (deviceSerialNumber == null)
            throw new IllegalArgumentException();

        String  command = String.format(TEMPLATE_GET_STATS, deviceSerialNumber);

        String resultJson = sendReceive(NvServerHostOrIp, NvServerPort, command);

        ResponseGetStats resp =  new Gson().fromJson(resultJson, ResponseGetStats.class);

        if (resp.result.errorcode != ErrorCode.NO_ERROR.getValue())
            throw new RuntimeException(ErrorCode.getMessage(resp.result.errorcode));

        else {
            String str = String.format("successfully got stats of device=%s from nv server [host=%s port=%s]",
                    deviceSerialNumber, NvServerHostOrIp, NvServerPort);
            str += ", " + resp.data;
            log.trace(str);

            // fix current speeds if over profile bandwidth limit
            fixNvStatsIfOverProfileBandwidthLimit(resp.data, devicesActiveProfile.get(deviceSerialNumber));

            // The returned object has already been capped in place, so its totals may be lower
            // than the server reported.
            return resp.data;
        }

    }

    /**
     * A null profile is stored as is, and getStats then skips capping for that device; a null
     * serial number is ignored.
     */
    public static void setActiveProfileForDevice(String deviceSerialNumber, CloudNvProfile profile) {
        if (deviceSerialNumber != null)
            devicesActiveProfile.put(deviceSerialNumber, profile);
    }
    public static void clearActiveProfileForDevice(String deviceSerialNumber) {
        if (deviceSerialNumber != null)
            devicesActiveProfile.remove(deviceSerialNumber);
    }
    /**
     * Returns null both for a null serial number and for a device with no recorded profile.
     */
    public static CloudNvProfile getActiveProfileForDevice(String deviceSerialNumber) {
        return (deviceSerialNumber == null)  ? null : devicesActiveProfile.get(deviceSerialNumber);
    }

    /**
     * Probes with a getstatistics request for a made-up id. Any non-empty reply counts as
     * connected, even one carrying an error code, because it is not parsed; any RuntimeException
     * from sendReceive, such as a bad port or a refused connection, yields false.
     */
    public static boolean isServerConnected(String NvServerHostOrIp, String NvServerPort) {
        if (NvServerHostOrIp == null || NvServerPort == null) {
            throw new IllegalArgumentException();
        }
        String bogusSerialNumber = "BogusSerialNumber";
        String command = String.format(TEMPLATE_GET_STATS, bogusSerialNumber);
        try {
            String resultJson = sendReceive(NvServerHostOrIp, NvServerPort, command);
            return !resultJson.isEmpty();
        } catch (RuntimeException rte) {
            return false;
        }
    }
}
