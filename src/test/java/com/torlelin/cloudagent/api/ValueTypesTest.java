/*
 * Checks small value helpers: the number-to-enum lookup, tunnel equality, the UUID-tagged remote
 * invocation wrapper and the NV error-code messages.
 */
package com.torlelin.cloudagent.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torlelin.cloudagent.api.wsinvoker.RemoteInvocationWithUUID;

import org.junit.jupiter.api.Test;
import org.springframework.remoting.support.RemoteInvocation;

class ValueTypesTest {

    @Test
    void webControlTypeFromItsNumber() {
        assertEquals(DeviceControlService.WebControlType.AUTOMATION, DeviceControlService.WebControlType.toWebControlType(2));
        // A number with no matching type gives null rather than an exception.
        assertNull(DeviceControlService.WebControlType.toWebControlType(7));
    }

    @Test
    void tunnelsAreEqualByTunnelIdAlone() {
        TunnelInfo a = new TunnelInfo("alice", "h1", "t1", 5000, 22, 1L);
        TunnelInfo b = new TunnelInfo("bob", "h2", "t2", 5000, 80, 2L);
        // The two tunnels differ in every field except the tunnel id 5000, yet they are equal and
        // have equal hashes.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setTunnelId(6000);
        assertNotEquals(a, b);
    }

    @Test
    void remoteInvocationWithUuidRunsTheWrappedInvocation() throws Exception {
        RemoteInvocation call = new RemoteInvocation("concat", new Class<?>[] {String.class}, new Object[] {"def"});
        RemoteInvocationWithUUID first = new RemoteInvocationWithUUID(call);
        RemoteInvocationWithUUID second = new RemoteInvocationWithUUID(call);
        // Reflectively calls String.concat("def") on "abc", which gives "abcdef".
        assertEquals("abcdef", first.invoke("abc"));
        assertEquals("concat", first.getMethodName());
        // Each wrapper draws its own UUID, even when it wraps the same invocation.
        assertNotEquals(first.getUuid(), second.getUuid());
    }

    @Test
    void nvErrorMessagesInAndOutOfRange() {
        assertEquals("NV server response: Can not get statistics", CloudNvApi.ErrorCode.getMessage(4));
        // Codes past the known range and negative codes both fall back to the unknown-error text.
        assertEquals("Unknown error from NV server", CloudNvApi.ErrorCode.getMessage(6));
        assertEquals("Unknown error from NV server", CloudNvApi.ErrorCode.getMessage(-1));
    }
}
