/*
 * Starts a screen stream for a device in a given format, returned as an InputStream, and stops it
 * by the same udid and format pair.
 */
package com.torlelin.cloudagent.api;

import java.io.InputStream;

public interface IosScreenStreamService {
    InputStream startScreenStream(final String udid, final String format) throws Exception;

    void stopScreenStream(final String udid, final String format) throws Exception;
}
