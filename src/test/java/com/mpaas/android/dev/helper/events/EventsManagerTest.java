/*
 * Checks how EventsManager delivers posted events by thread mode. ui receivers run only when the
 * Robolectric main looper is idled, background receivers run on a thread other than the main one,
 * and receivers registered without a mode run at once on the posting thread. Receiver records the
 * thread and each content, and has a one-shot latch so background delivery can be awaited. The
 * tests also check that both forms of unregistering stop delivery, and that a receiver can
 * unregister itself inside onEvent while a post is under way.
 */
package com.mpaas.android.dev.helper.events;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsManagerTest {

    /** Remembers the thread and content of each event it gets. */
    static class Receiver implements IEventReceiver {
        final List<Object> contents = new ArrayList<>();
        /**
         * Volatile because background delivery writes it on another thread and the test thread
         * then reads it.
         */
        volatile Thread thread;
        /**
         * Counts down on the first event only; later events leave it at zero.
         */
        final CountDownLatch received = new CountDownLatch(1);

        @Override
        public void onEvent(String event, Object content) {
            thread = Thread.currentThread();
            contents.add(content);
            received.countDown();
        }
    }

    @Test
    public void eventsReachReceiversOnTheirModeUntilUnregistered() throws Exception {
        EventsManager events = EventsManager.getInstance();
        Receiver ui = new Receiver();
        Receiver background = new Receiver();
        events.register(ui, EventsThreadMode.ui, "test_ui");
        events.register(background, EventsThreadMode.backgroud, "test_background");

        events.post("test_ui", "a");
        // The main looper is paused, so post only queues the ui delivery and nothing arrives until
        // idle().
        assertTrue("ui events wait for the main looper", ui.contents.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", ui.contents.get(0));
        assertSame(Looper.getMainLooper().getThread(), ui.thread);

        events.post("test_background", "b");
        assertTrue(background.received.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), background.thread);

        events.unRegister(ui);
        // Both unregister forms are used: all events for ui, one named event for background.
        events.unRegister(background, "test_background");
        events.post("test_ui", "c");
        events.post("test_background", "d");
        shadowOf(Looper.getMainLooper()).idle();
        // The background latch is already spent, so a short sleep gives any stray delivery of d
        // time to arrive; one content each then shows that c and d were dropped.
        Thread.sleep(100);
        assertEquals(1, ui.contents.size());
        assertEquals(1, background.contents.size());
    }

    @Test
    public void currentModeDeliversOnThePostingThread() {
        Receiver current = new Receiver();
        // The two-argument register names no mode; the asserts below expect delivery at once on
        // this thread.
        EventsManager.getInstance().register(current, "test_current");

        EventsManager.getInstance().post("test_current", "x");

        assertEquals("x", current.contents.get(0));
        assertSame(Thread.currentThread(), current.thread);
        // Unregisters so the shared singleton keeps no receiver from this test.
        EventsManager.getInstance().unRegister(current);
    }

    @Test
    public void postWithoutModeCallsEachReceiverOnItsOwnModeAndReceiversMayUnregisterMeanwhile() {
        final EventsManager events = EventsManager.getInstance();
        Receiver ui = new Receiver();
        events.register(ui, EventsThreadMode.ui, "test_mixed");
        Receiver[] once = new Receiver[2];
        for (int i = 0; i < once.length; i++) {
            once[i] = new Receiver() {
                @Override
                public void onEvent(String event, Object content) {
                    super.onEvent(event, content);
                    // Each once receiver removes itself during the post; both still get m, so
                    // removal during delivery does not cut the post short.
                    events.unRegister(this, "test_mixed");
                }
            };
            events.register(once[i], "test_mixed");
        }

        // A single post reaches every receiver on its own mode: the once receivers at once, ui
        // only after idle.
        events.post("test_mixed", "m");

        assertEquals("m", once[0].contents.get(0));
        assertEquals("m", once[1].contents.get(0));
        assertTrue("ui receivers wait for the main looper", ui.contents.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m", ui.contents.get(0));
        events.unRegister(ui);
    }
}
