/*
 * Builds one backtick-separated key=value line from the current time, game type, event id and
 * position, and hands it to Tagent.send, which posts it on the agent's background thread.
 */
package com.quavizo.app.analytics.event;

import java.util.Collections;

import tagent.core.Tagent;
import tagent.core.Utils;

// Sends each tracked event to the log collection server through tagent.
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing before Tagent.init has run, because send returns while its uploader is null.
     */
    public void track(int gameType, int eventId, int position) {
        Tagent.send(Collections.singletonList("time=" + Utils.getCurrentTime() + "`type=" + gameType
                + "`event_id=" + eventId + "`position=" + position));
    }
}
