/*
 * Declares the operations a caller can run against an Android device through UIAutomator. These
 * cover opening and closing the session, input such as clicks, touches, swipes, pinches and text,
 * and queries for the window hierarchy, foreground package, display metrics and device time. They
 * also cover battery monitoring and the monitor and screen image streams. Every method except the
 * two service port getters takes the target device's id string.
 */
package com.torlelin.cloudagent.api;

import com.torlelin.device.android.ScreenRunMode;
import com.torlelin.device.android.UiAutomatorDeviceProp;
import com.torlelin.image.OperationResult;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;

public interface UIAutomatorRemote {

	boolean uiautomatorInit(String deviceId) throws IOException;

	void uiautomatorClose(String deviceId);

	/**
	 * Overloaded by the seven-argument uiautomatorSendText below, which takes a search string, a
	 * region and a searchOn value instead of a delay and a clear flag, and returns an
	 * OperationResult.
	 */
	void uiautomatorSendText(String deviceId, String text, int delay, boolean clear);

	void uiautomatorInjectText(String deviceId, String text) throws Exception;

	void uiautomatorSetQuality(String deviceId, int quality) throws Exception;

	void uiautomatorSetRefresh(String deviceId, int refreshRate)
			throws Exception;

	String uiautomatorGetDeviceTime(String deviceId);

	String uiautomatorRunAdbShell(String deviceId, String command)
			throws Exception;

	Rectangle uiautomatorIdentifyElement(String deviceId, String searchString, String elementType,
                                         int index, boolean isShowOnly, boolean isProgressBar, String searchOn) throws Exception;

	void uiautomatorPinch(String deviceId, boolean isZoom, boolean horizontal, int x, int y,
			int scale) throws Exception;

	void uiautomatorSetFlickSwipe(String deviceId, boolean isFlickSwipe);

	boolean uiautomatorFlickSwipe(String deviceId, int x, int y, int endX,
                                  int endY, int time) throws Exception;

	void uiautomatorStartBatteryMonitor(String deviceId, boolean isResetTotals)
			throws Exception;

	void uiautomatorStopBatteryMonitor(String deviceId) throws Exception;

	String uiautomatorDumpWindowHierarchy(String deviceId) throws Exception;

	void uiautomatorChangeOrientation(String deviceId, boolean isLandscape);

	void uiautomatorDoubleClick(String deviceId, int x, int y, long milliseconds)
			throws Exception;

	void uiautomatorClick(String deviceId, int x, int y) throws Exception;

	void uiautomatorLongClick(String deviceId, int x, int y, int duration)
			throws Exception;

	/**
	 * Touch down, move and up are separate calls, each with its own coordinates, so a drag can be
	 * expressed as one down, any number of moves and one up.
	 */
	void uiautomatorTouchDown(String deviceId, int x, int y) throws Exception;

	void uiautomatorTouchMove(String deviceId, int x, int y) throws Exception;

	void uiautomatorTouchUp(String deviceId, int x, int y) throws Exception;

	OperationResult uiautomatorSendText(String deviceId, String search, int left, int top,
			int width, int height, String searchOn) throws Exception;

	OperationResult uiautomatorSwipeText(String deviceId, String direction, int x, int y,
                                         int newX, int newY, String searchOn) throws Exception;

	void uiautomatorUnlockDevice(String deviceId);

	boolean uiautomatorSwipe(String deviceId, long timeout, int vx, int vy,
			int x, int y, long swipeTime, boolean deleteTitle, Dimension dim)
			throws Exception;

	String uiautomatorGetForegroundPackage(String deviceId) throws Exception;

	String uiautomatorGetDisplayMetrics(String deviceId);

	/**
	 * createMonitorsStream and createScreenStream each return a raw InputStream for the given
	 * device rather than parsed data, so the reader decides how to decode it.
	 */
	InputStream createMonitorsStream(String deviceId);

	InputStream createScreenStream(String deviceId);

	boolean isAppRestricted(String deviceId, String packageName);

	void setScreenMode(String deviceId, ScreenRunMode runMode);

	void stopScreenStream(String udid);

	void startUIAutomatorMonitorConnection(String deviceId);

	void startUIAutomatorScreenConnection(String deviceId);

	/**
	 * Returns a boxed Integer, so assigning the result to an int throws NullPointerException if an
	 * implementation returns null.
	 */
	Integer getUiautomatorMonitorServicePort();

	Integer getUiautomatorImagesServicePort();

	String getUiAutomatorProp(String deviceId, UiAutomatorDeviceProp prop);
}
