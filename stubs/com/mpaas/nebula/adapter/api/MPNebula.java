// Stand-in for the com.mpaas.nebula H5 container's plugin registry. It keeps the plugins registered with
// the events they are loaded for, and hands a page's event to them: dispatch makes each plugin
// registered for the event's action once (public no-arg constructor), lets it fill its filter in
// onPrepare, and calls interceptEvent on the plugins whose filter takes the action, until one
// takes the event. Registering a class again (a host that starts again) replaces its registration.
package com.mpaas.nebula.adapter.api;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MPNebula {

    private static final class Registration {
        final String className;
        final String bundleName;
        final String scope;
        final List<String> events;
        H5SimplePlugin plugin;
        H5EventFilter filter;

        Registration(String className, String bundleName, String scope, String[] events) {
            this.className = className;
            this.bundleName = bundleName;
            this.scope = scope;
            this.events = events == null ? null : Arrays.asList(events);
        }
    }

    private static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<Registration>();

    public static void registerH5Plugin(String className, String bundleName, String scope, String[] events) {
        if (className == null) {
            return;
        }
        for (Registration old : REGISTRATIONS) {
            if (className.equals(old.className)) {
                REGISTRATIONS.remove(old);
            }
        }
        REGISTRATIONS.add(new Registration(className, bundleName, scope, events));
    }

    /**
     * @return true when a plugin took the event; a plugin that cannot be made is skipped.
     */
    public static boolean dispatch(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        for (Registration registration : REGISTRATIONS) {
            if (registration.events != null && !registration.events.contains(action)) {
                continue;
            }
            synchronized (registration) {
                if (registration.plugin == null) {
                    try {
                        H5SimplePlugin plugin = (H5SimplePlugin) Class.forName(registration.className).newInstance();
                        H5EventFilter filter = new H5EventFilter();
                        plugin.onPrepare(filter);
                        registration.filter = filter;
                        registration.plugin = plugin;
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
            if (registration.filter.hasAction(action) && registration.plugin.interceptEvent(event, context)) {
                return true;
            }
        }
        return false;
    }
}
