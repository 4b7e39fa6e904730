/*
 * Reads frames of device wp-1 from the agent stub with WPScreenClient. Two frames with JSON
 * metadata come back in order with their data. A third frame without JSON fails with a "No Json
 * size" IOException and leaves the client closed.
 */
package com.torlelin.cloudagent.api.wp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.stubs.AgentStub;
import com.torlelin.stubs.AgentStub.Frame;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class WPScreenClientTest {

    @Test
    void framesComeInOrderAndAFrameWithoutJsonClosesTheClient() throws Exception {
        try (AgentStub agent = new AgentStub(false)) {
            agent.handScreenFrames("wp-1", new Frame(new byte[] {7}, "{\"n\":1}"), new Frame(new byte[] {8, 9}, "{\"n\":2}"),
                    new Frame(new byte[] {10}, null));

            WPScreenClient client = new WPScreenClient(agent.getPort(), "127.0.0.1", "wp-1");
            WPSlicedImage first = client.getOneSlicedImage();
            assertArrayEquals(new byte[] {7}, first.getSlicesData());
            assertEquals("{\"n\":1}", first.getJsonMetadata());
            WPSlicedImage second = client.getOneSlicedImage();
            assertArrayEquals(new byte[] {8, 9}, second.getSlicesData());
            assertEquals("{\"n\":2}", second.getJsonMetadata());

            // Only the presence of "No Json size" in the message is checked, not its full text.
            IOException noJson = assertThrows(IOException.class, client::getOneSlicedImage);
            assertTrue(noJson.getMessage().contains("No Json size"), noJson.getMessage());
            // The failed read closed the client, so this call fails at once with the closed
            // message.
            IOException closed = assertThrows(IOException.class, client::getOneSlicedImage);
            assertEquals("Client already closed.", closed.getMessage());
        }
    }
}
