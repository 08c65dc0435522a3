/*
 * Single-method source of the CalendarConverter to use for calendar strings.
 */
package com.belrazo.binder.ui.app;

public interface CalendarConverterProvider {
    CalendarConverter getConverter();
}
