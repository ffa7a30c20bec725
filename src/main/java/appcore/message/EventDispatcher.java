/*
 * Delivers application events to listeners registered by event class, by event class plus source
 * class, or by event class plus one source object, and to global listeners that receive every
 * event. Every listener set is a WeakHashMap used as a set, so registering never keeps a listener
 * alive, and source objects are held weakly too. fireEvent moves delivery onto the Swing event
 * thread; fireEventImpl then gathers listeners from each registry, passes each to the event's
 * notify, informs global listeners and forwards the event to the parent dispatcher. A process-wide
 * dispatcher is created on first request.
 */
package appcore.message;

import appcore.message.events.ApplicationEvent;
import appcore.message.events.GlobalEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

public class EventDispatcher {

    /**
     * Created lazily by getSystemDispatcher.
     */
    private static EventDispatcher systemDispatcher;

    /**
     * Shared dummy value; only the keys of the weak maps carry meaning.
     */
    private final Object weakValue = new Object();

    /**
     * Event class to weakly held listeners; event classes themselves are held strongly.
     */
    private final Map<Class, WeakHashMap> listeners;
    private final WeakHashMap<GlobalEventListener, Object> globalListener;

    /**
     * Source class, then event class, to listeners.
     */
    private final Map<Class, Map<Class, WeakHashMap>> sourceClassFiltered;
    /**
     * Source object, then event class, to listeners; an entry disappears once its source is no
     * longer strongly reachable elsewhere.
     */
    private final WeakHashMap<Object, Map<Class, WeakHashMap>> sourceInstanceFiltered;

    /**
     * Receives every event after local delivery; null for a root dispatcher.
     */
    private EventDispatcher parent;

    public EventDispatcher() {
        listeners = new HashMap<Class, WeakHashMap>();
        globalListener = new WeakHashMap<GlobalEventListener, Object>();

        sourceClassFiltered = new HashMap<Class, Map<Class, WeakHashMap>>();
        sourceInstanceFiltered = new WeakHashMap<Object, Map<Class, WeakHashMap>>();
    }

    public EventDispatcher(EventDispatcher parent) {
        this();
        this.parent = parent;
    }

    public EventDispatcher getParent() {
        return parent;
    }

    public void addGlobalListener(GlobalEventListener listener) {
        synchronized (globalListener) {
            globalListener.put(listener, weakValue);
        }
    }

    public void removeaApplicationEventListener(GlobalEventListener listener) {
        synchronized (globalListener) {
            globalListener.remove(listener);
        }
    }

    /**
     * The listener is held weakly, so one referenced only by this dispatcher, such as an anonymous
     * instance stored nowhere else, can be collected and silently stop receiving events.
     */
    public <L> void addListener(Class<? extends ApplicationEvent> eventClass, L listener) {
        final WeakHashMap<Object, Object> classListener = listenerMapFor(eventClass);
        synchronized (classListener) {
            if (!classListener.containsKey(listener)) {
                classListener.put(listener, weakValue);
            }
        }
    }

    public <L> void removeListener(Class<? extends ApplicationEvent> eventClass, L listener) {
        final WeakHashMap<Object, Object> classListener = listenerMapFor(eventClass);
        synchronized (classListener) {
            classListener.remove(listener);
        }
    }

    /**
     * A Class passed as filter matches events by their source's class; any other object matches
     * only events from that same source instance.
     */
    public <L> void addListener(Class<? extends ApplicationEvent> eventClass, L listener, Object sourceFilter) {
        if (sourceFilter instanceof Class) {
            addListener(eventClass, (Class) sourceFilter, listener);
        }
        else {
            // The filter's static type Object selects the instance-keyed map here.
            final WeakHashMap<L, Object> classListener = listenerMapFor(eventClass, sourceFilter);
            synchronized (classListener) {
                if (!classListener.containsKey(listener)) {
                    classListener.put(listener, weakValue);
                }
            }
        }
    }

    /**
     * The filter comes before the listener here, the reverse of the public addListener.
     */
    public <L> void removeListener(Class<? extends ApplicationEvent> eventClass, Object sourceFilter, L listener) {
        if (sourceFilter instanceof Class) {
            removeListener(eventClass, (Class) sourceFilter, listener);
        }
        else {
            final WeakHashMap<L, Object> classListener = listenerMapFor(eventClass, sourceFilter);
            synchronized (classListener) {
                classListener.remove(listener);
            }
        }
    }

    protected <L> void addListener(Class<? extends ApplicationEvent> eventClass, Class<?> sourceFilter, L listener) {
        final WeakHashMap<L, Object> classListener = listenerMapFor(eventClass, sourceFilter);
        synchronized (classListener) {
            if (!classListener.containsKey(listener)) {
                classListener.put(listener, weakValue);
            }
        }
    }

    protected <L> void removeListener(Class<? extends ApplicationEvent> eventClass, Class<?> sourceFilter, L listener) {
        final WeakHashMap<L, Object> classListener = listenerMapFor(eventClass, sourceFilter);
        synchronized (classListener) {
            classListener.remove(listener);
        }
    }

    /**
     * On the event thread delivery is synchronous; from any other thread it is queued with
     * invokeLater and this method returns before any listener runs.
     */
    public <L> void fireEvent(final ApplicationEvent<L> event) {
        if (SwingUtilities.isEventDispatchThread()) {
            fireEventImpl(event);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fireEventImpl(event);
                }
            });
        }
    }

    /**
     * Delivery order is listeners by event class, then by source class, then by source instance,
     * then global listeners, then the parent. A listener found in two of these registries is
     * notified once per registry. The event's source must not be null, since its class is read.
     */
    protected <L> void fireEventImpl(final ApplicationEvent<L> event) {
        Class<? extends ApplicationEvent<L>> evtClass = (Class<? extends ApplicationEvent<L>>) event.getClass();
        Set<L> set = getAllListeners(evtClass);

        for (L listener : set) {
            event.notify(listener);
        }

        Set<L> sourceListener = getAllListeners(evtClass, event.getSource().getClass());
        for (L listener : sourceListener) {
            event.notify(listener);
        }

        // If the source is itself a Class object, this call treats it as a class filter rather
        // than an instance.
        Set<L> sourceInstanceListener = getAllListeners(evtClass, event.getSource());
        for (L listener : sourceInstanceListener) {
            event.notify(listener);
        }

        for (GlobalEventListener global : getGlobalListener()) {
            global.eventReceived(event);
        }

        if (getParent() != null) {
            // Running on the event thread already, the parent delivers synchronously.
            getParent().fireEvent(event);
        }
    }

    /**
     * Exact event class only, without hierarchy matching; the copy keeps callers from seeing or
     * disturbing later changes.
     */
    public <L> Set<L> getListeners(Class<? extends ApplicationEvent> eventClass) {
        synchronized (listeners) {
            final WeakHashMap<L, Object> listenerList = listeners.get(eventClass);
            if (listenerList == null) {
                return Collections.emptySet();
            }
            synchronized (listenerList) {
                return new HashSet<L>(listenerList.keySet());
            }
        }
    }

    public Set<GlobalEventListener> getGlobalListener() {
        Set<GlobalEventListener> globals;
        synchronized (globalListener) {
            // Copied under the lock so listeners can add or remove globals while being notified.
            globals = new HashSet<GlobalEventListener>(globalListener.keySet());
        }
        return globals;
    }

    /**
     * An event class matches in both directions: listeners registered for a superclass of the
     * fired class and for any subclass are both returned, and the HashSet merges a listener found
     * under several classes.
     */
    public <L> Set<L> getAllListeners(Class<? extends ApplicationEvent> eventClass) {
        final Set<L> listenerList = new HashSet<L>();
        synchronized (listeners) {
            for (Class aClass : listeners.keySet()) {
                if (aClass.isAssignableFrom(eventClass) || eventClass.isAssignableFrom(aClass)) {
                    WeakHashMap otherListeners = listeners.get(aClass);
                    synchronized (otherListeners) {
                        listenerList.addAll(otherListeners.keySet());
                    }
                }
            }
        }
        return listenerList;
    }

    /**
     * Exact source class and exact event class only; empty sets are returned when either level has
     * no entry.
     */
    protected <L> Set<L> getClassFilteredListeners(Class<? extends ApplicationEvent> eventClass, Class<?> sourceFilter) {
        synchronized (sourceClassFiltered) {
            final Map<Class, WeakHashMap> sourceListeners = sourceClassFiltered.get(sourceFilter);
            if (sourceListeners == null) {
                return Collections.emptySet();
            }
            final WeakHashMap<L, Object> listenerList = sourceListeners.get(eventClass);
            if (listenerList == null) {
                return Collections.emptySet();
            }
            synchronized (listenerList) {
                return new HashSet<L>(listenerList.keySet());
            }
        }
    }

    public <L> Set<L> getListeners(Class<? extends ApplicationEvent> eventClass, Object sourceFilter) {
        if (sourceFilter instanceof Class) {
            return getClassFilteredListeners(eventClass, (Class) sourceFilter);
        }
        else {
            synchronized (sourceInstanceFiltered) {
                final Map<Class, WeakHashMap> sourceListeners = sourceInstanceFiltered.get(sourceFilter);
                if (sourceListeners == null) {
                    return Collections.emptySet();
                }
                final WeakHashMap<L, Object> listenerList = sourceListeners.get(eventClass);
                if (listenerList == null) {
                    return Collections.emptySet();
                }
                synchronized (listenerList) {
                    return new HashSet<L>(listenerList.keySet());
                }
            }
        }
    }

    /**
     * A registered source class matches when it is the given class or a supertype, e.g. a filter
     * on Component catches events from a JButton source, while event classes match in both
     * directions as in getAllListeners.
     */
    protected <L> Set<L> getAllClassFilteredListeners(Class<? extends ApplicationEvent> eventClass, Class<?> sourceFilter) {
        final Set<L> listenerList = new HashSet<L>();
        synchronized (sourceClassFiltered) {
            for (Class sourceClass : sourceClassFiltered.keySet()) {
                if (sourceClass.isAssignableFrom(sourceFilter)) {
                    Map<Class, WeakHashMap> eventClassToListener = sourceClassFiltered.get(sourceClass);
                    for (Class eClass : eventClassToListener.keySet()) {
                        if (eClass.isAssignableFrom(eventClass) || eventClass.isAssignableFrom(eClass)) {
                            Map listeners = eventClassToListener.get(eClass);
                            synchronized (listeners) {
                                listenerList.addAll(listeners.keySet());
                            }
                        }
                    }
                }
            }
        }
        return listenerList;
    }

    /**
     * The instance lookup uses the weak map's key equality, so only the same source object, or one
     * equal to it, matches; event classes still match in both directions.
     */
    public <L> Set<L> getAllListeners(Class<? extends ApplicationEvent> eventClass, Object sourceFilter) {
        if (sourceFilter instanceof Class) {
            return getAllClassFilteredListeners(eventClass, (Class) sourceFilter);
        }
        else {
            final Set<L> listenerList = new HashSet<L>();
            synchronized (sourceInstanceFiltered) {
                Map<Class, WeakHashMap> eventClassToListener = sourceInstanceFiltered.get(sourceFilter);
                if (eventClassToListener != null) {
                    for (Class eClass : eventClassToListener.keySet()) {
                        if (eClass.isAssignableFrom(eventClass) || eventClass.isAssignableFrom(eClass)) {
                            Map listeners = eventClassToListener.get(eClass);
                            synchronized (listeners) {
                                listenerList.addAll(listeners.keySet());
                            }
                        }
                    }
                }
            }
            return listenerList;
        }
    }

    /**
     * Creates and stores an empty listener map on first use; maps emptied by removals stay in
     * place.
     */
    private <L> WeakHashMap<L, Object> listenerMapFor(Class<? extends ApplicationEvent> eventClass) {
        synchronized (listeners) {
            WeakHashMap<L, Object> listenerList = listeners.get(eventClass);
            if (listenerList == null) {
                listenerList = new WeakHashMap<L, Object>();
                listeners.put(eventClass, listenerList);
            }
            return listenerList;
        }
    }

    /**
     * Both levels are created on demand under the outer lock, so concurrent first registrations
     * share one inner map.
     */
    private <L> WeakHashMap<L, Object> listenerMapFor(Class<? extends ApplicationEvent> eventClass, Class<?> source) {
        synchronized (sourceClassFiltered) {
            Map<Class, WeakHashMap> sourceListeners = sourceClassFiltered.get(source);
            if (sourceListeners == null) {
                sourceListeners = new HashMap<Class, WeakHashMap>();
                sourceClassFiltered.put(source, sourceListeners);
            }
            WeakHashMap<L, Object> listenerList = sourceListeners.get(eventClass);
            if (listenerList == null) {
                listenerList = new WeakHashMap<L, Object>();
                sourceListeners.put(eventClass, listenerList);
            }
            return listenerList;
        }
    }

    private <L> WeakHashMap<L, Object> listenerMapFor(Class<? extends ApplicationEvent> eventClass, Object source) {
        synchronized (sourceInstanceFiltered) {
            Map<Class, WeakHashMap> sourceListeners = sourceInstanceFiltered.get(source);
            if (sourceListeners == null) {
                sourceListeners = new HashMap<Class, WeakHashMap>();
                sourceInstanceFiltered.put(source, sourceListeners);
            }
            WeakHashMap<L, Object> listenerList = sourceListeners.get(eventClass);
            if (listenerList == null) {
                listenerList = new WeakHashMap<L, Object>();
                sourceListeners.put(eventClass, listenerList);
            }
            return listenerList;
        }
    }

    /**
     * Static synchronization makes concurrent first calls share a single instance.
     */
    public static synchronized EventDispatcher getSystemDispatcher() {
        if (systemDispatcher == null) {
            systemDispatcher = new EventDispatcher();
        }
        return systemDispatcher;
    }
}
