/*
 * Callback that EventsManager invokes with the event name and the posted content.
 */
package com.mpaas.android.dev.helper.events;

public interface IEventReceiver {
    void onEvent(String event, Object content);
}
