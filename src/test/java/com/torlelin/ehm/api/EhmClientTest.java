/*
 * Drives the EhmFacade and the iOS ExecutionPlanFacade that EhmClientFactory builds against a
 * non-TLS AgentStub on its loopback port. It checks that a created session is found by its device
 * and is gone once removed. It also checks that a started plan session gets a later last-use time
 * after updateLastUse, and that the plan is empty after stop.
 */
package com.torlelin.ehm.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.cloudagent.api.ExecutionPlanFacade;
import com.torlelin.stubs.AgentStub;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EhmClientTest {

    @Test
    void sessionsAreKeptAndRemovedOnTheAgent() throws Exception {
        try (AgentStub agent = new AgentStub(false)) {
            EhmSessionInfo info = new EhmSessionInfo("dhm", 8080, "dev-1", "s-1", "user", 4L, 256,
                    ExecutionType.WEB_AUTOMATION);
            Ehm2CloudConnectionInfo cloud = new Ehm2CloudConnectionInfo("cloud", List.of(), 443, "user", "key", true,
                    4L, true);

            EhmFacade ehm = EhmClientFactory.create("127.0.0.1", agent.getPort(), 5000, false);
            // The stub builds this state from the info alone, marking it alive and copying its
            // WEB_AUTOMATION type, and stores it under session id s-1.
            EhmSessionState state = ehm.createStaForSessionId(info, cloud, false, 0);
            assertTrue(state.isAlive());
            assertTrue(state.isWebAutomationSession());
            assertEquals("s-1", ehm.getEhmSessionPerDevice("dev-1").getSessionId());
            // The stub drops a session only when the device id also matches, so passing dev-1 with
            // s-1 leaves nothing for the lookup below to find.
            ehm.removeStaBySessionId("dev-1", "s-1");
            assertNull(ehm.getEhmSessionPerDevice("dev-1"));

            ExecutionPlanFacade plan = EhmClientFactory.createExecutionPlanFacade("127.0.0.1", agent.getPort(), 5000,
                    false, EhmClientFactory.IOS);
            plan.start(info, "user", "10.0.0.7", cloud, 60L, "project", "build", Map.of());
            EhmSessionState started = plan.getCurrentSate().iterator().next();
            assertEquals("s-1", started.getSessionId());
            // The stub stamps last use with System.currentTimeMillis, so this pause gives the
            // clock time to move past the start stamp before the strict greater-than check.
            Thread.sleep(5);
            plan.updateLastUse("s-1");
            assertTrue(plan.getCurrentSate().iterator().next().getLastUsed() > started.getLastUsed());
            plan.stop("s-1");
            assertTrue(plan.getCurrentSate().isEmpty());
        }
    }
}
