/*
 * Tests EventDispatcher delivery. It covers listeners registered by event class, by event class
 * and source class, by event class and source object, and globally, each called on the Swing event
 * thread. It also checks that a child dispatcher passes events on to its parent, that removed
 * listeners stay silent, that listeners added concurrently while events fire are kept, and what
 * ErrorMessageEvent carries. Heard appends to a shared log so that order and thread can be
 * checked, and fire waits on the event thread so queued deliveries finish before the assertions.
 */
package appcore.message;

import static org.junit.Assert.*;

import appcore.message.events.ApplicationEvent;
import appcore.message.events.ErrorMessageEvent;
import appcore.message.events.GlobalEventListener;
import appcore.message.events.MessageEvent;
import appcore.message.events.MessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class EventDispatcherTest {

    /** Records "name:message" of each event it hears, or "off" when heard off the event thread. */
    static class Heard implements MessageEvent.Listener<String>, GlobalEventListener {
        final String name;
        final List<String> log;

        Heard(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void messageReceived(MessageEvent<String> e) {
            // Off the event thread the entry is just "off", so a delivery on any other thread
            // breaks the expected lists.
            log.add(SwingUtilities.isEventDispatchThread() ? name + ":" + e.getMessage() : "off");
        }

        @Override
        public void eventReceived(ApplicationEvent event) {
            // Global listeners receive a plain ApplicationEvent; the tests fire only
            // MessageEvents, so the cast holds.
            messageReceived((MessageEvent<String>) event);
        }
    }

    private final List<String> log = new CopyOnWriteArrayList<String>();

    private void fire(EventDispatcher dispatcher, ApplicationEvent<?> event) throws Exception {
        dispatcher.fireEvent(event);
        // An empty task queued after the deliveries; invokeAndWait returns once it has run, so
        // every delivery queued before it is done.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void deliversOnTheEventThreadByEventClassSourceAndGlobally() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher();
        Object source = new Object();
        Heard byClass = new Heard("class", log);
        Heard bySourceClass = new Heard("sourceClass", log);
        Heard bySource = new Heard("source", log);
        Heard global = new Heard("global", log);
        dispatcher.addListener(MessageEvent.class, byClass);
        dispatcher.addListener(MessageEvent.class, bySourceClass, CharSequence.class);
        dispatcher.addListener(MessageEvent.class, bySource, source);
        dispatcher.addGlobalListener(global);

        fire(dispatcher, new MessageEvent<String>(source, MessageType.INFO, "a"));
        // The source is a plain Object, not a CharSequence, so the source-class listener stays
        // silent; the order is class, source, global.
        assertEquals(Arrays.asList("class:a", "source:a", "global:a"), log);
        log.clear();
        // A String source is a CharSequence, so the source-class listener hears it, while the
        // source-object listener does not.
        fire(dispatcher, new ErrorMessageEvent("a string source", "b"));
        assertEquals(Arrays.asList("class:b", "sourceClass:b", "global:b"), log);
        log.clear();
        // An unrelated source reaches only the class and global listeners.
        fire(dispatcher, new MessageEvent<String>(new Object(), MessageType.WARN, "c"));
        assertEquals(Arrays.asList("class:c", "global:c"), log);
    }

    @Test
    public void childEventsReachTheParentAndRemovedListenersHearNothing() throws Exception {
        EventDispatcher parent = new EventDispatcher();
        EventDispatcher child = new EventDispatcher(parent);
        Object source = new Object();
        Heard onParent = new Heard("parent", log);
        Heard onChild = new Heard("child", log);
        parent.addListener(MessageEvent.class, onParent);
        child.addListener(MessageEvent.class, onChild, source);
        fire(child, new MessageEvent<String>(source, MessageType.INFO, "a"));
        // The child delivers to its own listeners first and then passes the event to the parent.
        assertEquals(Arrays.asList("child:a", "parent:a"), log);
        log.clear();
        fire(parent, new MessageEvent<String>(source, MessageType.INFO, "b"));
        // Events fired on the parent do not go down to the child.
        assertEquals(Arrays.asList("parent:b"), log);
        log.clear();
        parent.removeListener(MessageEvent.class, onParent);
        // removeListener with a source takes the source before the listener, unlike addListener.
        child.removeListener(MessageEvent.class, source, onChild);
        fire(child, new MessageEvent<String>(source, MessageType.INFO, "c"));
        assertTrue(log.isEmpty());
    }

    @Test
    public void listenersAddedFromOtherThreadsWhileDeliveringAreKept() throws Exception {
        final EventDispatcher dispatcher = new EventDispatcher();
        final Object source = new Object();
        final List<MessageEvent.Listener<String>> kept = new ArrayList<MessageEvent.Listener<String>>();
        List<Thread> adders = new ArrayList<Thread>();
        // Four threads each add 3000 listeners in three ways while the event thread keeps firing,
        // so additions overlap with deliveries.
        for (int t = 0; t < 4; t++) {
            adders.add(new Thread(() -> {
                for (int i = 0; i < 3000; i++) {
                    MessageEvent.Listener<String> listener = e -> log.size();
                    synchronized (kept) {
                        kept.add(listener);
                    }
                    dispatcher.addListener(MessageEvent.class, listener);
                    dispatcher.addListener(MessageEvent.class, listener, source);
                    dispatcher.addListener(MessageEvent.class, listener, Object.class);
                }
            }));
            adders.get(t).start();
        }
        final MessageEvent<String> event = new MessageEvent<String>(source, MessageType.INFO, "a");
        for (Thread adder : adders) {
            // Keeps firing on the event thread through invokeAndWait for as long as this adder
            // runs.
            while (adder.isAlive())
                SwingUtilities.invokeAndWait(() -> dispatcher.fireEvent(event));
        }
        // Each listener was added three ways, yet the count for MessageEvent and source class
        // Object must equal kept.size(), 4 × 3000 = 12000, one entry per listener.
        assertEquals(kept.size(), dispatcher.getAllListeners(MessageEvent.class, Object.class).size());
    }

    @Test
    public void errorMessagesCarryTheirErrorAndType() {
        IllegalStateException error = new IllegalStateException("disk full");
        ErrorMessageEvent event = new ErrorMessageEvent(this, error);
        assertSame(error, event.getError());
        assertEquals("disk full", event.getErrorMessage());
        // An error that has no message gives a null error message.
        assertNull(new ErrorMessageEvent(this, new NullPointerException()).getErrorMessage());
        assertEquals(Arrays.asList(MessageType.ERROR), event.getMessageTypes());
        final List<MessageEvent<String>> heard = new CopyOnWriteArrayList<MessageEvent<String>>();
        // notify hands the event itself to the given listener.
        event.notify(heard::add);
        assertSame(event, heard.get(0));
    }
}
