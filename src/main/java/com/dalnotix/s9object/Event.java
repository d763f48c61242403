/*
 * An event with a type fixed at construction, an id, string timestamps, a context of site, reading
 * session and user, and untyped info. CreateParam sends a list of events.
 */
package com.dalnotix.s9object;

import java.util.List;

/**
 * Represents one event.
 */
public class Event
{
    public static class Context
    {
        public String siteId;
        public String titleReadingSessionId;
        public String userId;
    }

    public static class CreateParam
    {
        public List<Event> events;
    }

    /**
     * Final and set only by the constructor, so an event's type never changes.
     */
    public final String eventType;
    public String s9id;
    public String datetime;
    public String clientSendDatetime;
    public Context context;
    public Object eventInfo;

    public Event(String eventType) {
        this.eventType = eventType;
    }

}
