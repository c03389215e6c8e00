// Stand-in for the host framework's bundle context: keeps the bundles the host has loaded (name
// to MetaInfo). All bundles live in this one package, so the resources of a loaded bundle are
// the app's own; other names have none.
package com.alipay.mobile.framework;

import android.content.Context;
import android.content.res.Resources;

import com.alipay.mobile.framework.app.ApplicationDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class BundleContext {
    private final Context context;
    private final Map<String, BaseMetaInfo> bundles = new LinkedHashMap<String, BaseMetaInfo>();

    BundleContext(Context context) {
        this.context = context;
    }

    /** Host side: records a loaded bundle and the meta info it described. */
    public synchronized void addBundle(String bundleName, BaseMetaInfo metaInfo) {
        bundles.put(bundleName, metaInfo);
    }

    public synchronized Resources getResourcesByBundle(String bundleName) {
        return bundles.containsKey(bundleName) ? context.getResources() : null;
    }

    public synchronized Collection<String> getAllBundleNames() {
        return new ArrayList<String>(bundles.keySet());
    }

    /** The bundle whose meta info registered the app id, or null. */
    public synchronized String getBundleNameByAppId(String appId) {
        for (Map.Entry<String, BaseMetaInfo> e : bundles.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            for (ApplicationDescription desc : e.getValue().getApplications()) {
                if (appId != null && appId.equals(desc.getAppId())) {
                    return e.getKey();
                }
            }
        }
        return null;
    }
}
