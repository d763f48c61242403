package com.dalnotix.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the form the API sends and expects: ISO 8601 in UTC with milliseconds, e.g.
 * 2024-05-01T12:30:00.000Z.
 */
public final class DateHelper {

    private DateHelper() {
    }

    public static String currentDateIsoString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
