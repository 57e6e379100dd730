package com.gamesec;

import java.util.Map;

/**
 * Where DataCollector commits its events (the host SDK implements it).
 */
public interface Uploader {
    void commitEvent(String eventId, Map<String, Object> eventInfo, boolean flag);

    void commitEvent(String eventId, String eventInfo, boolean flag);
}
