/*
 * Builds and starts a DataCollector with an Uploader that records the map form of commitEvent and
 * then opens a latch. It sends the init event and checks that the committed map holds every
 * collected section, and the game values from ServerTestBase.GAME under their source keys.
 */
package com.gamesec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataCollectorTest extends ServerTestBase {
    private String eventId;
    private Map<String, Object> eventInfo;
    private final CountDownLatch committed = new CountDownLatch(1);

    private final Uploader uploader = new Uploader() {
        @Override
        public void commitEvent(String id, Map<String, Object> info, boolean flag) {
            eventId = id;
            eventInfo = info;
            committed.countDown();
        }

        // The string form is not used by this test and records nothing.
        @Override
        public void commitEvent(String id, String info, boolean flag) {
        }
    };

    @Test
    public void startedCollectorCommitsInitEvent() throws Exception {
        DataCollector collector = build(false, uploader);
        collector.start();
        collector.OnEvent("init");
        assertTrue(committed.await(60, TimeUnit.SECONDS));
        assertEquals("init", eventId);
        for (String name : new String[]{"cpu", "device", "build", "identity", "features", "screen", "sensor", "wifi", "root"})
            assertTrue(name, eventInfo.containsKey(name));
        assertEquals("u1", eventInfo.get("userid"));
        assertEquals("g7", eventInfo.get("gameid"));
        assertEquals("ut-1", eventInfo.get("utdid"));
        // the started UpdateChecker asks for the policy update after 5 s
        await(false, () -> DataCollector.mHandler.hasMessages(4));
        // Removed so the queued policy request does not run after this test.
        DataCollector.mHandler.removeMessages(4);
    }
}
