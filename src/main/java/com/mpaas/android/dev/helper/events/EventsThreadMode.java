package com.mpaas.android.dev.helper.events;

/**
 * backgroud is spelled this way in the code; keep it unchanged, because EventsManager compares
 * against it.
 */
public enum EventsThreadMode {
    ui, backgroud, current
}
