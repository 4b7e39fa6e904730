/*
 * Serializable record of one device log line. Public fields are written directly and read through
 * getters, and the timestamp and severity are kept as strings.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class LogLine implements Serializable {
    private static final long serialVersionUID = -5399605122490343339L;

    /**
     * No constructor sets these, so a new instance holds null strings and zero ids until the
     * fields are filled in.
     */
    public String timeStamp;
    public int pid;
    public int tid;
    public String tag;
    public String severityLevel;
    public String appName;
    public String message;


    public String getMessage() {
        return message;
    }

    public int getPid() {
        return pid;
    }

    public String getTag() {
        return tag;
    }

    public String getAppName() {
        return appName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSeverityLevel() {
        return severityLevel;
    }

    public int getTid() {
        return tid;
    }
}
