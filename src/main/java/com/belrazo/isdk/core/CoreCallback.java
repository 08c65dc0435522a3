package com.belrazo.isdk.core;

/**
 * Calls from the core back into Java. The core expands a meeting's recurrence rule through it.
 */
public interface CoreCallback {
    /**
     * Returns the start times (ms) of the occurrences of iCalString, starting at startDate in
     * timeZoneId, that fall inside [periodStart, periodEnd].
     */
    long[] getOccurrencesInPeriod(String timeZoneId, String iCalString, long startDate, long periodStart, long periodEnd);
}
