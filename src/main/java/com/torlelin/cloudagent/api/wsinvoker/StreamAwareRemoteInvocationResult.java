/*
 * Adds one boolean flag, false by default, to Spring's RemoteInvocationResult so that it is
 * serialized with the result. The fixed serialVersionUID keeps the serialized form stable.
 */
package com.torlelin.cloudagent.api.wsinvoker;

import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Invocation result that records whether it carries an input stream.
 */
public class StreamAwareRemoteInvocationResult extends RemoteInvocationResult {
    private boolean hasInputStream;


    private static final long serialVersionUID = 2138555143707773551L;

    public boolean isHasInputStream() {
        return hasInputStream;
    }

    public void setHasInputStream(boolean hasInputStream) {
        this.hasInputStream = hasInputStream;
    }
}
