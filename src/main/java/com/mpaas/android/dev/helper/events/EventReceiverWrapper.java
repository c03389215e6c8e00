/*
 * Wraps a receiver in a weak reference together with the thread mode EventsManager dispatches it
 * on, and forwards events to it while it is still reachable.
 */
package com.mpaas.android.dev.helper.events;

import java.lang.ref.WeakReference;

public class EventReceiverWrapper implements IEventReceiver {
    /**
     * Weak, so the registry does not keep a receiver alive; once the receiver is collected,
     * getReceiver returns null and onEvent does nothing.
     */
    private WeakReference<IEventReceiver> mIEventReceiverWeakReference;
    private EventsThreadMode mMode;


    public static EventReceiverWrapper create(IEventReceiver eventSubscriber) {
        EventReceiverWrapper eventSubscriberWrapper = new EventReceiverWrapper();
        eventSubscriberWrapper.mIEventReceiverWeakReference = new WeakReference<IEventReceiver>(eventSubscriber);
        return eventSubscriberWrapper;
    }

    public EventsThreadMode getMode() {
        return mMode;
    }

    public EventReceiverWrapper setMode(EventsThreadMode mode) {
        this.mMode = mode;
        return this;
    }

    public IEventReceiver getReceiver() {
        return mIEventReceiverWeakReference.get();
    }

    @Override
    public void onEvent(String event, Object content) {
        IEventReceiver receiver = getReceiver();
        if (receiver != null) {
            receiver.onEvent(event, content);
        }
    }
}
