/*
 * Runs the NV client against a local stub. Traffic recorded for two devices is read back as stats,
 * which show the profile's cut until the profile is cancelled. Error replies from the server
 * surface as RuntimeExceptions carrying its message.
 */
package com.torlelin.cloudagent.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.stubs.NvServerStub;


import org.junit.jupiter.api.Test;

class CloudNvApiTest {
    static final String HOST = "127.0.0.1";

    @Test
    void statsOverTheProfileAreCutUntilTheProfileIsCancelled() throws Exception {
        try (NvServerStub nv = new NvServerStub()) {
            String port = String.valueOf(nv.getPort());
            nv.recordTraffic("dev-in", 40, 30, 512000, 100000, 2000);
            // dev-out swaps dev-in's two byte totals. The same profile cuts whichever total is
            // 512000 down to 256000 and leaves 100000 alone, in either direction.
            nv.recordTraffic("dev-out", 40, 30, 100000, 512000, 2000);
            CloudNvApi.applyProfile(HOST, port, "dev-in", "10.0.0.5", new CloudNvProfile("3G", "1000", "1000", "50", "50", "0", "0"));
            CloudNvApi.applyProfile(HOST, port, "dev-out", "10.0.0.6", new CloudNvProfile("3G", "1000", "1000", "50", "50", "0", "0"));

            CloudNvStats in = CloudNvApi.getStats(HOST, port, "dev-in");
            assertEquals(256000, in.incomingtotal);
            // The download rate matches the profile's 1000.
            assertEquals(1000, in.getDownloadRate(), 0.001);
            assertEquals(100000, in.outgoingtotal);
            assertEquals(40, in.incomingpackets);
            CloudNvStats out = CloudNvApi.getStats(HOST, port, "dev-out");
            assertEquals(100000, out.incomingtotal);
            assertEquals(256000, out.outgoingtotal);

            CloudNvApi.cancelProfileApply(HOST, port, "dev-in");
            assertNull(CloudNvApi.getActiveProfileForDevice("dev-in"));
            // Once the profile is cancelled the uncut 512000 comes back, and a second cancel is
            // answered with the server's remove error.
            assertEquals(512000, CloudNvApi.getStats(HOST, port, "dev-in").incomingtotal);
            RuntimeException twice = assertThrows(RuntimeException.class, () -> CloudNvApi.cancelProfileApply(HOST, port, "dev-in"));
            assertEquals("NV server response: Can not remove ip address", twice.getMessage());
        }
    }

    @Test
    void errorPathsAndServerConnection() throws Exception {
        try (NvServerStub nv = new NvServerStub()) {
            String port = String.valueOf(nv.getPort());
            RuntimeException noStats = assertThrows(RuntimeException.class, () -> CloudNvApi.getStats(HOST, port, "unknown"));
            assertEquals("NV server response: Can not get statistics", noStats.getMessage());
            // A non-numeric port string fails with a message that ends with the port check.
            RuntimeException badPort = assertThrows(RuntimeException.class, () -> CloudNvApi.getStats(HOST, "80a", "dev"));
            assertTrue(badPort.getMessage().endsWith("port is not numeric"));
            assertThrows(IllegalArgumentException.class, () -> CloudNvApi.applyProfile(HOST, port, "dev", "10.0.0.5", null));
            assertTrue(CloudNvApi.isServerConnected(HOST, port));
        }
        int unusedPort = LoopbackServer.unusedPort();
        // With nothing listening, the check returns false instead of throwing.
        assertFalse(CloudNvApi.isServerConnected(HOST, String.valueOf(unusedPort)));
    }
}
