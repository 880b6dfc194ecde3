/*
 * Checks that ListenerList counts the listeners added to it. It also checks that a pass over the
 * list sees only the listeners present when the pass began, while additions made during the pass
 * are still kept.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

public class ListenerListTest {
    @Test
    public void addsCountsAndIterates() {
        ListenerList list = new ListenerList();
        EventListener first = new EventListener() { };
        EventListener second = new EventListener() { };
        list.addListener(first);
        list.addListener(second);
        assertEquals(2, list.listenerCount());

        List<EventListener> seen = new ArrayList<>();
        for (EventListener listener : list) {
            seen.add(listener);
            // added while iterating: no ConcurrentModificationException, not in this pass
            list.addListener(new EventListener() { });
        }
        assertEquals(Arrays.asList(first, second), seen);
        // Each of the two passes added one listener, so the count grows from 2 to 4.
        assertEquals(4, list.listenerCount());
    }
}
