/*
 * Process-wide publish/subscribe registry keyed by event name. register wraps a receiver in an
 * EventReceiverWrapper stored in a per-name set; post copies that set and dispatches to each
 * wrapper; unRegister removes wrappers whose receiver equals the one given. Dispatch runs on the
 * posting thread, on the main looper through uiHandler, or on an IO executor from the
 * TaskScheduleService found at construction. Every stored element is an EventReceiverWrapper,
 * which the casts in lookup, removal and post rely on.
 */
package com.mpaas.android.dev.helper.events;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class EventsManager {
    /**
     * Built eagerly when the class initializes, so the TaskScheduleService lookup in the
     * constructor happens then, not at the first background post.
     */
    private static final EventsManager instance = new EventsManager();
    /**
     * Entries are never removed, so an event name stays as a key, possibly with an empty set,
     * after its last unRegister.
     */
    private ConcurrentHashMap<String, Set<IEventReceiver>> subscriberMap = new ConcurrentHashMap<String, Set<IEventReceiver>>();
    private final Handler uiHandler;
    private TaskScheduleService taskScheduleService;

    private EventsManager() {
        taskScheduleService = getServiceByInterface(TaskScheduleService.class);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a mismatch fails with
     * ClassCastException where the result is assigned, not here.
     */
    public static <T> T getServiceByInterface(Class clazz) {
        return (T) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(clazz.getName());
    }

    public static void main(String[] args) {
    }

    public static EventsManager getInstance() {
        return instance;
    }

    public void register(IEventReceiver eventSubscriber, EventsThreadMode mode, String... events) {
        if (events == null || events.length == 0) {
            return;
        }
        // A receiver already registered for an event (found by its wrapped receiver, as unRegister
        // finds it) is not added again, and keeps its first mode.
        EventReceiverWrapper eventSubscriberWrapper = EventReceiverWrapper.create(eventSubscriber).setMode(mode);
        for (String event : events) {
            // The per-event set is a plain HashSet, so concurrent register and post calls on one
            // event are not coordinated.
            Set<IEventReceiver> msgPool = getOrCreateMsgPool(event);
            // findEventInEventsPool returns the subscriber itself when no wrapper matches, so this
            // identity test means "not yet registered". A match returns the existing wrapper
            // instead, and the add is skipped.
            if (findEventInEventsPool(eventSubscriber, msgPool) == eventSubscriber) {
                msgPool.add(eventSubscriberWrapper);
            }
        }
    }

    public void register(IEventReceiver eventSubscriber, String... events) {
        // Registering without a mode means receivers run on whatever thread posts.
        this.register(eventSubscriber, EventsThreadMode.current, events);
    }

    public void unRegister(IEventReceiver eventSubscriber, String... events) {
        if (events == null || events.length == 0) {
            return;
        }
        for (String event : events) {
            removeSingle(eventSubscriber, event);
        }
    }

    /**
     * Matches are collected first and removed with removeAll after the loop, because removing
     * through the set during the walk would throw ConcurrentModificationException.
     */
    private void removeSingle(IEventReceiver eventSubscriber, String event) {
        Set<IEventReceiver> msgPool = getOrCreateMsgPool(event);
        HashSet<IEventReceiver> toDelete = new HashSet<IEventReceiver>();
        Iterator<IEventReceiver> iterator = msgPool.iterator();
        while (iterator.hasNext()) {
            IEventReceiver next = iterator.next();
            IEventReceiver receiver = ((EventReceiverWrapper) next).getReceiver();
            if (receiver == null) {
                continue;
            }
            if (receiver.equals(eventSubscriber)) {
                toDelete.add(next);
            }
        }
        msgPool.removeAll(toDelete);
    }

    public void unRegister(IEventReceiver eventSubscriber) {
        // findEventInEventsPool returns a non-null subscriber even when nothing matches, so every
        // current event name is collected here, and removeSingle then removes only real matches; a
        // null subscriber collects none.
        List<String> toDelete = new ArrayList<String>();
        for (String event : subscriberMap.keySet()) {
            Set<IEventReceiver> msgPool = subscriberMap.get(event);
            IEventReceiver eventInEventsPool = findEventInEventsPool(eventSubscriber, msgPool);
            if (eventInEventsPool != null) {
                toDelete.add(event);
            }
        }

        for (String event : toDelete) {
            this.unRegister(eventSubscriber, event);
        }
    }

    /**
     * 查找订阅者对应的包装对象，未找到时返回订阅者本身
     */
    private IEventReceiver findEventInEventsPool(IEventReceiver eventSubscriber, Set<IEventReceiver> msgPool) {
        if (eventSubscriber == null || msgPool == null) {
            return null;
        }
        for (IEventReceiver wrapper : msgPool) {
            IEventReceiver receiver = ((EventReceiverWrapper) wrapper).getReceiver();
            if (receiver == null) {
                continue;
            }
            if (receiver.equals(eventSubscriber)) {
                return wrapper;
            }
        }
        return eventSubscriber;
    }

    /**
     * Always returns a set, inserting an empty one for an unseen key. Even post on an unknown name
     * creates an entry.
     */
    private Set<IEventReceiver> getOrCreateMsgPool(String event) {

        // putIfAbsent followed by a fresh get means that when two threads race on a new name, both
        // get the one set that was stored.
        Set<IEventReceiver> receivers = subscriberMap.get(event);
        if (receivers == null) {
            subscriberMap.putIfAbsent(event, new HashSet<IEventReceiver>());
        }
        return subscriberMap.get(event);
    }

    public void post(String event, EventsThreadMode mode, Object content) {
        // Receivers are called on the mode given here; with a null mode, each on the mode it
        // registered with.
        Set<IEventReceiver> msgPool = getOrCreateMsgPool(event);

        // A copy is walked, so a receiver may unregister while it handles the event.
        Iterator<IEventReceiver> iterator = new ArrayList<IEventReceiver>(msgPool).iterator();
        while (iterator.hasNext()) {
            IEventReceiver next = iterator.next();
            // A null override falls back to the wrapper's registered mode. A wrapper registered
            // with a null mode is then not dispatched at all, since dispatchEvent matches no
            // branch.
            dispatchEvent(event, mode != null ? mode : ((EventReceiverWrapper) next).getMode(), content, next);
        }
    }

    private void dispatchEvent(final String event, EventsThreadMode mode, final Object content, final IEventReceiver next) {
        if (mode == EventsThreadMode.backgroud) {
            dispatchEventBackground(event, content, next);
        } else {
            if (mode == EventsThreadMode.ui) {
                dispatchEventUi(event, content, next);
            }
            if (mode == EventsThreadMode.current) {
                dispatchEventInstant(event, content, next);
            }
        }
    }

    private void dispatchEventInstant(final String event, final Object content, IEventReceiver next) {
        // next is the wrapper, whose onEvent silently skips a receiver that has been collected.
        next.onEvent(event, content);
    }

    private void dispatchEventUi(final String event, final Object content, final IEventReceiver next) {
        // Queued on the main looper, so the receiver runs after post returns, even when post is
        // already on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchEventInstant(event, content, next);
            }
        });
    }

    private void dispatchEventBackground(final String event, final Object content, final IEventReceiver next) {
        // If no IO executor is available, the event is only logged as an error and this receiver
        // never gets it.
        ThreadPoolExecutor threadPool = taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.IO);
        if (threadPool != null) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    dispatchEventInstant(event, content, next);
                }
            });
        } else {
            Log.e("EventBus", "获取后台线程池失败");
        }
    }


    /**
     * Each receiver is called on the mode it registered with.
     */
    public void post(String event, Object content) {
        post(event, null, content);
    }
}
