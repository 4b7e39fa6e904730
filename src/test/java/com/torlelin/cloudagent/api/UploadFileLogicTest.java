/*
 * Uploads files to an agent stub and checks what the agent stored. The returned string is the
 * stored path, the bytes arrive unchanged, and the name and timeout are passed along. A negative
 * timeout fails, and with the secured flags set both the upload and agent-forwarded sockets still
 * work.
 */
package com.torlelin.cloudagent.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.stubs.AgentStub;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadFileLogicTest {

    @Test
    void uploadStoresTheFileAndARefusedFormFails(@TempDir Path folder) throws Exception {
        Path file = folder.resolve("report.bin");
        // Includes a zero byte and 0xFF, so any text conversion of the content would show in the
        // byte comparison.
        byte[] content = {0, 1, 2, 3, (byte) 0xFF, 'z'};
        Files.write(file, content);
        try (AgentStub agent = new AgentStub(false)) {
            String stored = new UploadFileLogic(file.toFile(), "127.0.0.1", agent.getPort(), 120, false).upload();

            AgentStub.Upload upload = agent.getUploads().get(0);
            // The stub stores files on this host, so the returned path can be read directly.
            assertEquals(upload.file().toString(), stored);
            assertArrayEquals(content, Files.readAllBytes(upload.file()));
            assertEquals("report.bin", upload.name());
            assertEquals(120, upload.timeout());

            File refused = file.toFile();
            RuntimeException error = assertThrows(RuntimeException.class,
                    () -> new UploadFileLogic(refused, "127.0.0.1", agent.getPort(), -1, false).upload());
            // The failure surfaces as a RuntimeException, and the refusal text is checked with
            // contains because more text may surround it.
            assertTrue(error.getMessage().contains("The timeout must be positive, not -1"), error.getMessage());
        }
    }

    @Test
    void securedUploadAndForwardingGoThroughTls(@TempDir Path folder) throws Exception {
        Path file = folder.resolve("secret.txt");
        Files.writeString(file, "over tls");
        try (AgentStub agent = new AgentStub(true); LoopbackServer echo = LoopbackServer.echo()) {
            String stored = new UploadFileLogic(file.toFile(), "127.0.0.1", agent.getPort(), 60, true).upload();
            assertEquals("over tls", Files.readString(Path.of(stored)));

            // With true, the factory reaches the echo server through the agent over the secured
            // connection.
            AgentTargetedSocketFactory factory = new AgentTargetedSocketFactory("127.0.0.1", agent.getPort(), true);
            try (Socket socket = factory.createSocket("127.0.0.1", echo.port())) {
                assertArrayEquals("secure".getBytes(),
                        LoopbackServer.roundTrip(socket, "secure".getBytes()));
            }
        }
    }
}
