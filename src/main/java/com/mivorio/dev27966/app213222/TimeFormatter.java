/*
 * Formats milliseconds as minutes and two-digit seconds.
 */
package com.mivorio.dev27966.app213222;

/**
 * Formats a position or duration in milliseconds as minutes and seconds, "m:ss".
 */
final class TimeFormatter {

	private TimeFormatter() {
	}

	static String format(int millis) {
		// Negative input is clamped to 0:00. 125000 ms gives 125 s, so "2:05"; minutes never roll
		// over into hours, so 3600000 gives "60:00".
		int totalSeconds = Math.max(millis, 0) / 1000;
		int seconds = totalSeconds % 60;
		return (totalSeconds / 60) + (seconds < 10 ? ":0" : ":") + seconds;
	}
}
