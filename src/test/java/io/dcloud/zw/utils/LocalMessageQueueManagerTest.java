/*
 * Checks that LocalMessageQueueManager hands each published message to every handler registered
 * for its type, on one thread that is not the caller's. It also checks that unregistering stops
 * delivery, that a throwing handler does not stop other deliveries, and that a message withdrawn
 * before its turn is dropped. Handlers record into blocking queues, so each check waits with a
 * poll timeout. The manager is one shared instance, so each test unregisters its handlers at the
 * end; otherwise they would receive later tests' messages.
 */
package io.dcloud.zw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: published messages reach the handlers of their type on the manager's own thread. */
@RunWith(RobolectricTestRunner.class)
public class LocalMessageQueueManagerTest {
    private final LocalMessageQueueManager manager = LocalMessageQueueManager.getInstance();

    /** A handler that notes each message it gets, with the thread that handed it over. */
    private static class Recorder implements LocalMessageQueueManager.MessageHandler {
        final BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();

        @Override
        public void handleMessage(LocalMessageQueueManager.Message message) {
            // Keeping the thread lets a test compare delivery threads; the blocking queue lets the
            // test thread wait for what the delivery thread adds.
            got.add(new Object[]{message, Thread.currentThread()});
        }
    }

    private static LocalMessageQueueManager.Message message(String type) {
        LocalMessageQueueManager.Message message = new LocalMessageQueueManager.Message();
        message.messageType = type;
        return message;
    }

    @Test
    public void messagesReachTheHandlersOfTheirTypeUntilUnregistered() throws Exception {
        Recorder first = new Recorder(), second = new Recorder(), other = new Recorder();
        manager.registerMessageHandler("call", first);
        manager.registerMessageHandler("call", second);
        manager.registerMessageHandler("door", other);

        LocalMessageQueueManager.Message call = message("call");
        manager.publishMessage(call);
        // poll returns null after five seconds if nothing came, and the index below then fails the
        // test.
        Object[] toFirst = first.got.poll(5, TimeUnit.SECONDS), toSecond = second.got.poll(5, TimeUnit.SECONDS);
        assertSame(call, toFirst[0]);
        assertSame(call, toSecond[0]);
        // Both handlers ran on the same thread, and it is not the test's, so delivery happens on
        // the manager's own thread.
        assertSame(toFirst[1], toSecond[1]);
        assertNotSame(Thread.currentThread(), toFirst[1]);

        manager.unregisterMessageHandler("call", first);
        LocalMessageQueueManager.Message again = message("call");
        manager.publishMessage(again);
        assertSame(again, second.got.poll(5, TimeUnit.SECONDS)[0]);
        // first was unregistered and other listens for another type, so neither may have received
        // anything.
        assertEquals(0, first.got.size());
        assertEquals(0, other.got.size());
        manager.unregisterMessageHandler("call", second);
        manager.unregisterMessageHandler("door", other);
    }

    @Test
    public void aHandlerThatThrowsStopsNoOtherDelivery() throws Exception {
        LocalMessageQueueManager.MessageHandler thrower = message -> {
            throw new IllegalStateException("handler fault");
        };
        Recorder after = new Recorder(), later = new Recorder();
        manager.registerMessageHandler("fault", thrower);
        manager.registerMessageHandler("fault", after);
        manager.registerMessageHandler("later", later);
        LocalMessageQueueManager.Message fault = message("fault"), next = message("later");
        // The thrower is registered before after, so after gets fault only if delivery goes on
        // past the exception; next shows the queue keeps running.
        manager.publishMessage(fault);
        manager.publishMessage(next);
        assertSame(fault, after.got.poll(5, TimeUnit.SECONDS)[0]);
        assertSame(next, later.got.poll(5, TimeUnit.SECONDS)[0]);
        manager.unregisterMessageHandler("fault", thrower);
        manager.unregisterMessageHandler("fault", after);
        manager.unregisterMessageHandler("later", later);
    }

    @Test
    public void anUnpublishedMessageIsNotHandedOn() throws Exception {
        // busy signals that the blocker is running, and release holds it there, keeping the
        // manager's thread occupied so the next two messages stay queued.
        final CountDownLatch busy = new CountDownLatch(1), release = new CountDownLatch(1);
        LocalMessageQueueManager.MessageHandler blocker = message -> {
            busy.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        };
        Recorder recorder = new Recorder();
        manager.registerMessageHandler("block", blocker);
        manager.registerMessageHandler("later", recorder);
        manager.publishMessage(message("block"));
        assertTrue(busy.await(5, TimeUnit.SECONDS));

        LocalMessageQueueManager.Message withdrawn = message("later"), kept = message("later");
        manager.publishMessage(withdrawn);
        manager.publishMessage(kept);
        // withdrawn is still waiting behind the blocked message, so unpublishing it here removes
        // it before dispatch.
        manager.unpublishMessage(withdrawn);
        release.countDown();
        assertSame(kept, recorder.got.poll(5, TimeUnit.SECONDS)[0]);
        // Checked just after kept arrived; withdrawn was queued ahead of kept, so if it had been
        // delivered it would have come first.
        assertEquals(0, recorder.got.size());
        manager.unregisterMessageHandler("block", blocker);
        manager.unregisterMessageHandler("later", recorder);
    }
}
