/*
 * Feeds two iOS frames through the agent stub and reads them with two screen clients. The sliced
 * client gives the data and JSON metadata of each frame, reports its close to the agent and then
 * refuses further reads. The whole-image client, on a new connection, gets the same two frames
 * again from the first.
 */
package com.torlelin.cloudagent.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torlelin.stubs.AgentStub;
import com.torlelin.stubs.AgentStub.Frame;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ScreenClientTest {

    @Test
    void iosFramesComeInOrderSlicedOrWhole() throws Exception {
        try (AgentStub agent = new AgentStub(false)) {
            agent.handScreenFrames("ios-1", new Frame(new byte[] {1, 2, 3}, "{\"n\":1}"),
                    new Frame(new byte[] {4, 5}, "{\"n\":2}"));

            IosScreenClient sliced = new IosScreenClient(agent.getPort(), "127.0.0.1", "ios-1", false);
            IosSlicedImage first = sliced.getOneSlicedImage();
            assertArrayEquals(new byte[] {1, 2, 3}, first.getSlicesData());
            assertEquals("{\"n\":1}", first.getJsonMetadata());
            assertEquals("{\"n\":2}", sliced.getOneSlicedImage().getJsonMetadata());
            sliced.close();
            // Closing the client ends the screen stream for ios-1 on the agent's side.
            assertEquals("ios-1", agent.awaitEndedScreen(5000));
            IOException closed = assertThrows(IOException.class, sliced::getOneSlicedImage);
            assertEquals("Client already closed.", closed.getMessage());

            // CACHING_ALGORITHM selects the whole-image mode, where getOneImage returns only the
            // frame bytes.
            IosScreenClient whole = new IosScreenClient(agent.getPort(), "127.0.0.1", "ios-1",
                    IosScreenClient.CACHING_ALGORITHM, false);
            assertArrayEquals(new byte[] {1, 2, 3}, whole.getOneImage());
            assertArrayEquals(new byte[] {4, 5}, whole.getOneImage());
            whole.close();
        }
    }
}
