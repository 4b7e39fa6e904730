/*
 * Checked exception thrown by EhmFacade.createStaForSessionId. Its four standard constructors pass
 * the message and cause on to Exception.
 */
package com.torlelin.ehm.api;

public class EhmException extends Exception {
    public EhmException() {
        super();
    }

    public EhmException(final String message) {
        super(message);
    }

    public EhmException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public EhmException(final Throwable cause) {
        super(cause);
    }
}
