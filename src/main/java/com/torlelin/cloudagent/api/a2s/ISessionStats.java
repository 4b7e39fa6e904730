/*
 * Getters and setters for a session's input counters and screen timing figures, plus a shared
 * helper that formats float values.
 */
package com.torlelin.cloudagent.api.a2s;

public interface ISessionStats {
    Long getClicks();

    void setClicks(Long clicks);

    Long getSwipeDistance();

    void setSwipeDistance(Long swipeDistance);

    Long getKeysSent();

    void setKeysSent(Long keysSent);

    Long getInstalls();

    void setInstalls(Long installs);

    Long getScreensTimeMilliesMin();

    void setScreensTimeMilliesMin(Long screensTimeMilliesMin);

    Long getScreensTimeMilliesMax();

    void setScreensTimeMilliesMax(Long screensTimeMilliesMax);

    Float getScreensTimeMilliesAvg();

    Long getScreensSent();

    void setScreensSent(Long screensSent);

    Float getScreenMinutes();

    void setScreenMinutes(Float screenMinutes);

    void setScreensTimeMilliesAvg(Float screensTimeMilliesAvg);

    /**
     * Formats with two decimals in the default locale, so 83.333f gives "83.33" and the separator
     * may be a comma; a null argument prints "null".
     */
    default String formatFloat(Float f) {
        return String.format("%.2f", f);
    }

}
