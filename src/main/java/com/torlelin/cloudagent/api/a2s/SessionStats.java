/*
 * Counts a session's clicks, swipe distance, keys sent and installs, and accumulates timing for
 * acknowledged screens. Each call to updateWithNewScreenAck adds one screen and folds its delta
 * into the minimum, maximum, running total and average. The same call measures screen minutes from
 * the first acknowledgement, all while holding the lock on this object. toString reports every
 * figure and shows the screen timing as n/a until a screen has been acknowledged.
 */
package com.torlelin.cloudagent.api.a2s;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SessionStats implements ISessionStats, Serializable {
	private Long clicks = 0L;
	/**
	 * Exposed through the swipe distance accessors rather than under its own name.
	 */
	private Long swipes = 0L;
	private Long keysSent = 0L;
	private Long installs = 0L;

	private Long screensSent = 0L;
	private Float screenMinutes = 0.0F;
	/**
	 * Running sum of every delta; it is used only to recompute the average.
	 */
	private long screensTimeMilliesTotal;
	/**
	 * Zero means no screen has been acknowledged yet; the first ack stores its time here.
	 */
	private long firstAckTimestampMillies = 0L;
	/**
	 * These sentinels make the first delta replace both the minimum and the maximum.
	 */
	private Long screensTimeMilliesMin = Long.MAX_VALUE;
	private Long screensTimeMilliesMax = Long.MIN_VALUE;
	/**
	 * Stays null until the first ack.
	 */
	private Float screensTimeMilliesAvg;

	public Long getClicks() {
		return clicks;
	}

	public void setClicks(Long clicks) {
		this.clicks = clicks;
	}

	public Long getSwipeDistance() {
		return swipes;
	}

	public void setSwipeDistance(Long swipeDistance) {
		this.swipes = swipeDistance;
	}

	public Long getKeysSent() {
		return keysSent;
	}

	public void setKeysSent(Long keysSent) {
		this.keysSent = keysSent;
	}

	public Long getInstalls() {
		return installs;
	}

	public void setInstalls(Long installs) {
		this.installs = installs;
	}

	public Long getScreensSent() {
		return screensSent;
	}

	public void setScreensSent(Long screensSent) {
		this.screensSent = screensSent;
	}

	/**
	 * @return the screensTimeMilliesTotal
	 */
	public long getScreensTimeMilliesTotal() {
		return screensTimeMilliesTotal;
	}

	/**
	 * @param screensTimeMilliesTotal the screensTimeMilliesTotal to set
	 */
	public void setScreensTimeMilliesTotal(long screensTimeMilliesTotal) {
		this.screensTimeMilliesTotal = screensTimeMilliesTotal;
	}

	public Long getScreensTimeMilliesMin() {
        return screensTimeMilliesMin;
	}

    public void setScreensTimeMilliesMin(Long screensTimeMilliesMin) {
        this.screensTimeMilliesMin = screensTimeMilliesMin;
	}

	public Long getScreensTimeMilliesMax() {
     	return screensTimeMilliesMax;
	}

	public void setScreensTimeMilliesMax(Long screensTimeMilliesMax) {
		this.screensTimeMilliesMax = screensTimeMilliesMax;
	}

	public Float getScreensTimeMilliesAvg() {
		return screensTimeMilliesAvg;
	}

	public void setScreensTimeMilliesAvg(Float screensTimeMilliesAvg) {
		this.screensTimeMilliesAvg = screensTimeMilliesAvg;
	}

	public Float getScreenMinutes() {
		return screenMinutes;
	}

	public void setScreenMinutes(Float screenMinutes) {
		this.screenMinutes = screenMinutes;
	}

	@Override
	public String toString() {
		// With no screens sent, min and max still hold their sentinel values and avg is null, so
		// only those are shown as "n/a"; the counters are shown as they are.
		boolean noScreensSent = screensSent == 0;
		return new ToStringBuilder(this, ToStringStyle.NO_CLASS_NAME_STYLE)
				.append("clicks", clicks)
				.append("swipeDistance", swipes)
				.append("keysSent", keysSent)
				.append("installs", installs)
				.append("screensSent", screensSent)
				.append("screenMinutes", formatFloat(screenMinutes))
				.append("screensTimeMilliesMin", noScreensSent ? "n/a" : screensTimeMilliesMin)
				.append("screensTimeMilliesMax", noScreensSent ? "n/a" : screensTimeMilliesMax)
				.append("screensTimeMilliesAvg", noScreensSent ? "n/a" : formatFloat(screensTimeMilliesAvg))
				.toString();
	}

	/**
	 * The delta is unboxed in the comparisons, so a null delta throws NullPointerException after
	 * screensSent has already been incremented.
	 */
	public void updateWithNewScreenAck(Long delta) {
		// The clock is read before taking the lock, so a call that waits for the lock uses the
		// time it arrived.
		long now = System.currentTimeMillis();
		synchronized(this) {
			screensSent += 1;
			// The first ack only records its time and leaves screenMinutes at 0; later acks
			// measure from it, so an ack 90000 ms after the first gives 1.5 minutes.
			if (firstAckTimestampMillies == 0L) {
				firstAckTimestampMillies = now;
			} else {
				screenMinutes = (float) (now - firstAckTimestampMillies) / 60000;
			}

			if (delta < screensTimeMilliesMin) {
				screensTimeMilliesMin = delta;
			}
			if (delta > screensTimeMilliesMax) {
				screensTimeMilliesMax = delta;
			}
			screensTimeMilliesTotal += delta;
			// Divided as float to keep the fraction: a total of 250 over 3 screens gives 83.33.
			screensTimeMilliesAvg = (float) screensTimeMilliesTotal / screensSent;
		}
	}
}
