// Stand-in for the H5 container's plugin base class: a plugin names its actions in onPrepare and
// answers them in interceptEvent (true when it took the event). The base takes nothing.
package com.alipay.mobile.h5container.api;

public class H5SimplePlugin {

    public void onPrepare(H5EventFilter filter) {
    }

    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }
}
