/*
 * Pins down the text each CloudApiOpReasoning factory produces. It starts with a kind and a class
 * before a bracketed stamp, followed by a line naming the reason. An Exception line is added when
 * an exception is given, and the caller's note is the last line only when it is not null.
 */
package com.torlelin.cloudagent.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.junit.jupiter.api.Test;

class CloudApiOpReasoningTest {

    /**
     * Drops everything up to and including the first "] ", which ends the stamp, so the rest can
     * be compared exactly. For "STA class java.lang.String [..] Operation.." it keeps
     * "Operation..".
     */
    private static String afterStamp(CloudApiOpReasoning reasoning) {
        String text = reasoning.toString();
        return text.substring(text.indexOf("] ") + 2);
    }

    @Test
    void timeoutShowsItsValueAndException() {
        CloudApiOpReasoning r = CloudApiOpReasoning.xcOperationOwingToTimeout(String.class, 1500,
                new IOException("slow"), "waited");
        // String.class prints as "class java.lang.String", which is the text that fills the class
        // slot.
        assertTrue(r.toString().startsWith("STA class java.lang.String ["));
        String text = afterStamp(r);
        assertTrue(text.startsWith("Operation timed out after 1500\nException: slow\n"), text);
        assertTrue(text.endsWith("\nwaited"), text);
    }

    @Test
    void connectionErrorShowsTheRemoteAddress() throws IOException {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            CloudApiOpReasoning r = CloudApiOpReasoning.xcOperationOwingToSocketConnectionError(String.class, socket,
                    new IOException("reset"), null);
            String text = afterStamp(r);
            assertTrue(text.startsWith("Error in connection to " + socket.getRemoteSocketAddress()
                    + "\nException: reset\n"), text);
        }
    }

    @Test
    void notAliveShowsTheDateOnlyWhenGiven() {
        long when = 1_700_000_000_000L;
        // A nonzero time adds "since" and the Date's default text. Zero leaves the first line
        // bare, and a null note adds no trailing line.
        assertEquals("Connection was not alive since " + new Date(when) + "\ngone",
                afterStamp(CloudApiOpReasoning.xcOperationBecauseNotAlive(String.class, when, "gone")));
        assertEquals("Connection was not alive",
                afterStamp(CloudApiOpReasoning.xcOperationBecauseNotAlive(String.class, 0, null)));
    }

    @Test
    void intentionalAndGeneralError() {
        assertEquals("Intentional operation\nby user",
                afterStamp(CloudApiOpReasoning.xcOperationIntentionally(String.class, "by user")));
        assertEquals("An error occured\nbroken",
                afterStamp(CloudApiOpReasoning.xcOperationOwingToError(String.class, null, "broken")));
        // With an exception and no note the Exception line follows. Only the start is checked, so
        // what comes after it is left open.
        String withException = afterStamp(CloudApiOpReasoning.xcOperationOwingToError(String.class,
                new IllegalStateException("bad"), null));
        assertTrue(withException.startsWith("An error occured\nException: bad\n"), withException);
    }

    @Test
    void the90ReasoningsHaveNoLocationAndAnUnknownType() {
        String expected = "Unknown yet reason type=" + CloudApiOperationReasons.TEMPORARILY_IN_9_0.ordinal()
                + "\nTemporarily in 9.0";
        // The 9.0 reasonings leave the class slot empty, hence the two spaces before the bracket,
        // and they name their type by the enum ordinal.
        assertTrue(CloudApiOpReasoning.createSTA90().toString().startsWith("STA  ["));
        assertEquals(expected, afterStamp(CloudApiOpReasoning.createSTA90()));
        assertTrue(CloudApiOpReasoning.createServer90().toString().startsWith("SERVER  ["));
        assertEquals(expected, afterStamp(CloudApiOpReasoning.createServer90()));
    }
}
