package com.belrazo.recurrence;

import com.belrazo.binder.ui.app.CalendarConverter;
import com.belrazo.binder.ui.app.CalendarConverterProvider;

/**
 * Lazily creates the {@link CalendarConverter} implementation.
 */
public class RecurrenceConverterProvider implements CalendarConverterProvider {

    private CalendarConverter converter;

    @Override
    public CalendarConverter getConverter() {
        // The second null check inside the lock keeps two threads that both passed the first check
        // from each creating a converter.
        if (converter == null) {
            // Make sure that we only create one converter instance
            synchronized (RecurrenceConverter.class) {
                if (converter == null) {
                    converter = new RecurrenceConverter();
                }
            }
        }
        return converter;
    }
}
