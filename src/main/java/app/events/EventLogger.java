package app.events;

import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;

/**
 * Interface for logging events.
 */
public interface EventLogger {

    /**
     * Logs an event.
     * @param eventInfo The EventInfo object.
     */
    void logEvent(EventInfo.Loggable eventInfo);

    /**
     * Logs an event.
     * @param eventInfo The EventInfo object.
     * @param context The Event context.
     */
    void logEvent(EventInfo.Loggable eventInfo, Event.Context context);
}
