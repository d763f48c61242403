/*
 * Turns each loggable info object into an Event stamped with a generated id and the current time,
 * typed from the package name and the object's class name. The event is then queued on the
 * EventStore, and logging returns without waiting for it to be written.
 */
package app.events;

import android.content.Context;

import com.google.gson.Gson;
import com.dalnotix.api.DateHelper;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;

import common.Base64Codec;

/**
 * Logs events into an {@link EventStore}.
 */
public class LoggingEventLogger implements EventLogger {

    public static final String TAG = "f";
    public static boolean sLogging = true;

    public final EventStore mStore;
    public final String mPrefix;


    public LoggingEventLogger(EventStore store, Context context) {
        mStore = store;
        // The package name becomes the prefix of every event type.
        mPrefix = context.getPackageName();
    }

    // Builds the event type from the prefix and the object's simple class name, dropping
    // anything up to and including the first '$'.
    public static String eventTypeFromClassName(Object obj, String prefix) {
        String className = obj.getClass().getSimpleName();
        if (className.contains("$")) {
            // Example: a simple name of "Outer$Inner" with prefix "p" gives the type "p.Inner".
            className = className.substring(className.indexOf('$') + 1);
        }

        return prefix + "." + className;
    }

    public String eventTypeFromClassName(Object obj) {
        return eventTypeFromClassName(obj, mPrefix);
    }

    @Override
    public void logEvent(EventInfo.Loggable eventInfo) {
        // Logs the event with a null context.
        logEvent(eventInfo, null);
    }


    @Override
    public void logEvent(EventInfo.Loggable eventInfo, Event.Context context) {
        String type = eventTypeFromClassName(eventInfo);
        Event event = new Event(type);
        event.s9id = Base64Codec.generateId();
        event.datetime = DateHelper.currentDateIsoString();
        event.eventInfo = eventInfo;
        event.context = context;

        // Asynchronous add: the event may not be stored yet when this method returns.
        mStore.add(event);

        if (sLogging) {
            Gson helper = new Gson();
            String message = "Logged event: " + helper.toJson(event);
        }
    }
}
