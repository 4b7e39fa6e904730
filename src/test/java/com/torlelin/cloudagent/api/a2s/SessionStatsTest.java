/*
 * Checks that screen acks update the count, min, max, total and average, and that toString prints
 * n/a for min and average before any ack.
 */
package com.torlelin.cloudagent.api.a2s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SessionStatsTest {

    @Test
    void acksUpdateCountMinMaxAndTheAverageWithItsFraction() {
        SessionStats stats = new SessionStats();
        stats.updateWithNewScreenAck(100L);
        stats.updateWithNewScreenAck(100L);
        // Acks of 100, 100 and 50 give count 3, min 50, max 100, total 250 and an average of
        // 250/3, about 83.33.
        stats.updateWithNewScreenAck(50L);

        assertEquals(3L, stats.getScreensSent());
        assertEquals(50L, stats.getScreensTimeMilliesMin());
        assertEquals(100L, stats.getScreensTimeMilliesMax());
        assertEquals(250L, stats.getScreensTimeMilliesTotal());
        assertEquals(250f / 3, stats.getScreensTimeMilliesAvg(), 0.001f);
        // String.format with the default locale builds the expected text, so the check follows the
        // local decimal separator.
        assertTrue(stats.toString().contains("screensTimeMilliesAvg=" + String.format("%.2f", 83.33f)),
                stats.toString());
    }

    @Test
    void toStringShowsNotAvailableBeforeAnyScreen() {
        String text = new SessionStats().toString();
        assertTrue(text.contains("clicks=0"), text);
        assertTrue(text.contains("screensTimeMilliesMin=n/a"), text);
        assertTrue(text.contains("screensTimeMilliesAvg=n/a"), text);
    }
}
