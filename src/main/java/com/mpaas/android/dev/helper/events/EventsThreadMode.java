package com.mpaas.android.dev.helper.events;

/**
 * Where EventsManager calls a receiver: ui on the main thread, backgroud (so spelt) on an IO pool
 * thread, current on the posting thread.
 */
public enum EventsThreadMode {
    ui, backgroud, current
}
