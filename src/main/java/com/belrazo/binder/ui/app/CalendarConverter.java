/*
 * Converts in both directions between a calendar string and a RepeatEntity.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.calendar.RepeatEntity;

public interface CalendarConverter {
    RepeatEntity parseCalendar(String caldate);
    String formatCalendar(RepeatEntity entity);
}
