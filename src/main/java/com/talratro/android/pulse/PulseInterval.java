/*
 * Pulse schedules: every minute, even or odd minutes, or every 5, 10, 15, 20, 30 or 60 minutes.
 */
package com.talratro.android.pulse;

public enum PulseInterval {
	PULSE_EVERY_MINUTE,
	PULSE_EVERY_EVEN_MINUTE,
	PULSE_EVERY_ODD_MINUTE,
	PULSE_EVERY_FIVE_MINUTES,
	PULSE_EVERY_TEN_MINUTES,
	PULSE_EVERY_FIFTEEN_MINUTES,
	PULSE_EVERY_TWENTY_MINUTES,
	PULSE_EVERY_THIRTY_MINUTES,
	PULSE_EVERY_SIXTY_MINUTES,
}
