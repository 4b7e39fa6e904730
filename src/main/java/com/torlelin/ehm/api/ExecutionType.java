/*
 * Kinds of session execution. EhmSessionInfo tests for WEB_AUTOMATION and APPIUM_GRID by identity.
 */
package com.torlelin.ehm.api;

public enum ExecutionType {
    GRID,
    WEB_AUTOMATION,
    TEST_APPLICATION,
    APPIUM_GRID,
    SELENIUM_GRID;
}
