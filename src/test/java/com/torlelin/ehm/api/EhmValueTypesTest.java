/*
 * Checks the EHM value types directly, with no server. It covers the cloud connection's access
 * port and colon-joined connection string before and after a single port is set, and the session
 * info's refusal of a blank host or a zero port. It also checks that a session state keeps the
 * execution type it is given rather than the one in its info.
 */
package com.torlelin.ehm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class EhmValueTypesTest {

    @Test
    void connectionStringAndAccessPortWithAndWithoutASinglePort() {
        Ehm2CloudConnectionInfo info = new Ehm2CloudConnectionInfo("cloud", List.of("a1"), 443, "user", "key",
                true, 7L, false);
        assertEquals(443, info.getServerAccessPort());
        assertEquals("a1:443:user:key:true:true:7:false", info.generateCloudServerConnectionString("a1"));

        // Once set, 8090 replaces the 443 from the constructor both in getServerAccessPort and in
        // the second field of the connection string.
        info.setSinglePort(8090);
        assertEquals(8090, info.getServerAccessPort());
        assertEquals("a1:8090:user:key:true:true:7:false", info.generateCloudServerConnectionString("a1"));
    }

    @Test
    void sessionInfoRefusesABlankHostAndAZeroPort() {
        assertThrows(IllegalArgumentException.class,
                () -> new EhmSessionInfo(" ", 80, "dev", "s1", "user", null, 256, null));
        assertThrows(IllegalArgumentException.class,
                () -> new EhmSessionInfo("host", 0, "dev", "s1", "user", null, 256, null));
    }

    @Test
    void sessionStateTakesTheExecutionTypeItIsGiven() {
        EhmSessionInfo info = new EhmSessionInfo("host", 80, "dev", "s1", "user", 3L, 512, ExecutionType.GRID);
        // The info says GRID but the state is passed APPIUM_GRID; heap memory 512 and device id
        // still come from the info, since no other constructor argument here carries them.
        EhmSessionState state = new EhmSessionState(info, 1L, 2L, 9000, true, ExecutionType.APPIUM_GRID, null);
        assertEquals(ExecutionType.APPIUM_GRID, state.getExecutionType());
        assertEquals(true, state.isAppiumGridSession());
        assertEquals(512, state.getHeapMemory());
        assertEquals("dev", state.getDeviceId());
    }
}
