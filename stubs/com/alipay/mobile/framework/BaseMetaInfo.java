// Stand-in for the host framework's BaseMetaInfo: a bundle describes its entry, apps and
// broadcast receivers here; the host reads them back when it loads the bundle.
package com.alipay.mobile.framework;

import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.framework.msg.BroadcastReceiverDescription;

import java.util.ArrayList;
import java.util.List;

public class BaseMetaInfo {
    private String entry;
    private final List<ApplicationDescription> applications = new ArrayList<ApplicationDescription>();
    private final List<BroadcastReceiverDescription> broadcastReceivers = new ArrayList<BroadcastReceiverDescription>();

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    public void addApplication(ApplicationDescription description) {
        applications.add(description);
    }

    public List<ApplicationDescription> getApplications() {
        return applications;
    }

    public void addBroadcastReceiver(BroadcastReceiverDescription description) {
        broadcastReceivers.add(description);
    }

    public List<BroadcastReceiverDescription> getBroadcastReceivers() {
        return broadcastReceivers;
    }
}
