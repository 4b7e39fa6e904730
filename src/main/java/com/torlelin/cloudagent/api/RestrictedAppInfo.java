/*
 * Serializable rule for restricting an app by match type, match text and reaction, all three
 * required. It is passed to reservations through DeviceControlService and to
 * IosDevicesService.setRestrictedApps.
 */
package com.torlelin.cloudagent.api;

import java.io.Serializable;

public class RestrictedAppInfo implements Serializable {

    private static final long serialVersionUID = 3210283748777980125L;

    private final String matchType;
    private final String text;
    private final String reaction;

    public RestrictedAppInfo(final String matchType, final String text, final String reaction) {

        // Arguments are checked in order, so with several nulls the message names the first of
        // matchType, text and reaction. Empty strings pass the check.
        if (matchType == null) {
            throw new IllegalArgumentException("Failed to get match-type argument");
        }
        this.matchType = matchType;
        if (text == null) {
            throw new IllegalArgumentException("Failed to get text argument");
        }
        this.text = text;
        if (reaction == null) {
            throw new IllegalArgumentException("Failed to get reaction type argument");
        }
        this.reaction = reaction;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getText() {
        return text;
    }

    public String getReaction() {
        return reaction;
    }
}
