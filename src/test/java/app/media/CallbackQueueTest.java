/*
 * Checks that CallbackQueue keeps events, errors and end-of-stream sent before a delegate is set,
 * and replays them in arrival order once one is. The sink records each call as a line of text, so
 * each test compares one ordered list.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class CallbackQueueTest {
  private final List<String> received = new ArrayList<>();
  /**
   * The sink's three methods record an event, an error with code, message and details, and an end,
   * matching the queue's a, b and c calls.
   */
  private final ni.e_2.b_2 sink = new ni.e_2.b_2() {
    @Override public void a(Object event) { received.add("event " + event); }
    @Override public void b(String code, String message, Object details) {
      received.add("error " + code + " " + message + " " + details);
    }
    @Override public void c() { received.add("end"); }
  };

  @Test
  public void replaysQueuedEventsInOrderOnceDelegateIsSet() {
    CallbackQueue queue = new CallbackQueue();
    queue.a("buffering");
    queue.b("E1", "source failed", 3);
    queue.a("ready");
    assertTrue(received.isEmpty());
    queue.setDelegate(sink);
    queue.a("playing");
    // The three queued calls come first in their original order, then the one sent after the
    // delegate, giving four lines.
    assertEquals(Arrays.asList("event buffering", "error E1 source failed 3", "event ready", "event playing"), received);
  }

  @Test
  public void endOfStreamIsReplayedAndLaterEventsDropped() {
    CallbackQueue queue = new CallbackQueue();
    queue.setDelegate(sink); // nothing queued: nothing sent
    assertTrue(received.isEmpty());
    queue.setDelegate(null);
    queue.a("last");
    queue.c();
    // An event sent after end-of-stream is dropped, so only last and end reach the sink when it is
    // set again.
    queue.a("after end");
    queue.setDelegate(sink);
    assertEquals(Arrays.asList("event last", "end"), received);
  }
}
