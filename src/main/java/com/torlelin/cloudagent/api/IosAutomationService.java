/*
 * Remote-control contract for iOS devices in which every method takes the device udid first. It
 * covers taps, swipes, long presses, pinches, typing, hardware buttons, orientation, picker
 * wheels, alert handling, image stream settings and app launching. Positions are plain ints or
 * java.awt.Point, and screen size comes back as a java.awt.Dimension.
 */
package com.torlelin.cloudagent.api;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;

public interface IosAutomationService {

	String getVersion(String udid);

	void click(String udid, int x, int y, boolean isTap);

	/**
	 * clickCount, interval and duration shape the repeated click; this interface does not fix
	 * their units.
	 */
	void repeatedClick(String udid, int x, int y, boolean isTap ,int clickCount, int interval, int duration);

	void type(String udid, String text);

	void clearText(String udid, Point position);

	void closeKeyboard(String udid);

	void toggleKeyboardConnection(String udid);

	void clearSafariCache(String udid);

	String dump(String udid, String dumpType);

	/**
	 * Moves from (x1, y1) to (x2, y2) over duration, using touchCount touches.
	 */
	void sendSwipe(String udid, int x1, int y1, int x2, int y2, long duration, boolean isTap, int touchCount);

	void longClick(String udid, int x, int y, long duration);

	void changeOrientation(String udid, boolean isB);

	String getOrientation(String udid, boolean ping);

	void pinch(String udid, Point p1, Point p2, Point p3, Point p4, long duration);

	/**
	 * The next overload adds a trailing web argument. The picker methods follow the same pattern,
	 * and movePickerWheelBy gains a further simpleWeb argument.
	 */
	void select(String udid, String type, int x, int y, int offsetX, int offsetY, String name, String value, boolean lockScreen, boolean compareValue);

    void select(String udid, String type, int x, int y, int offsetX, int offsetY, String name, String value, boolean lockScreen, boolean compareValue, String web);

    void movePickerWheelBy(String udid, String type, int x, int y, int offsetX, int offsetY, String value, int index, String web);

    void movePickerWheelBy(String udid, String type, int x, int y, int offsetX, int offsetY, String value, int index, String web, String simpleWeb);

    /**
     * Both getPickerValues overloads return an array of strings, and the second adds the same
     * trailing web argument as select.
     */
    String[] getPickerValues(String udid, String type, int x, int y, int offsetX, int offsetY, int index);

    String[] getPickerValues(String udid, String type, int x, int y, int offsetX, int offsetY, int index, String web);

	void setImageQuality(String udid, int quality);

	String getDeviceTime(String udid);

	/**
	 * handleAllAlerts returns nothing, while both didHandleAllAlerts overloads return a boolean
	 * for the same kind of map; the second adds a string argument.
	 */
	void handleAllAlerts(String udid, Map<String, Object> map);

	boolean didHandleAllAlerts(String udid, Map<String, Object> map);

	boolean didHandleAllAlerts(String udid, Map<String, Object> map, String s);

	void setAlertsHandlingRules(String udid, Map<String, Object> rules);

	void activateVoiceAssistance(String udid, String command);

	void setImageRate(String udid, int rate);

	void clickVolume(String udid, boolean up);

	void clickPower(String udid);

	Dimension getScreenSize(String udid);

	/**
	 * run and logEnabled are independent flags passed alongside a free-form params map.
	 */
	void launch(String udid, String info, long duration, Map<String, Object> params, boolean logEnabled, boolean run);

	String getFrontMostAppDisplayName(String udid);

    void setImageScaleFactor(String udid, int scale);

    /**
     * Returns a String, whereas launchPaltielAgain below reports its outcome as a boolean.
     */
    String restartPaltiel(String udid);

    void performGesture(String udid, String command, int params);

	void home(String udid);

	void doubleHome(String udid);

	String getLocalWiFiAddress(String udid);

	String getDeviceLockStatus(String udid);

	/**
	 * Launches Paltiel on the device again
	 *
	 * @param udid the device UDID
	 * @return <code>true</code> if the launch succeeded or <code>false</code> otherwise
	 */
	boolean launchPaltielAgain(String udid);
}
