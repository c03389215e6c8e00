// Stand-in for the com.mpaas.cdp local ad space cache (reached by reflection): keeps the spaces it
// is given, by space code, for the life of the process.
package com.mpaas.cdp.biz.db;

import com.mpaas.cdp.structure.SpaceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdDBCacheSingleton {

    private static final AdDBCacheSingleton INSTANCE = new AdDBCacheSingleton();

    private final Map<String, SpaceInfo> spaces = new LinkedHashMap<String, SpaceInfo>();

    public static AdDBCacheSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * A space with the code of a kept one replaces it.
     */
    public synchronized void insertSpaceInfoList(List<SpaceInfo> spaceInfos) {
        if (spaceInfos == null) {
            return;
        }
        for (SpaceInfo spaceInfo : spaceInfos) {
            if (spaceInfo != null && spaceInfo.spaceCode != null) {
                spaces.put(spaceInfo.spaceCode, spaceInfo);
            }
        }
    }

    public synchronized void deleteSpaceInfo(String spaceCode) {
        spaces.remove(spaceCode);
    }

    public synchronized SpaceInfo getSpaceInfo(String spaceCode) {
        return spaces.get(spaceCode);
    }

    public synchronized List<SpaceInfo> getSpaceInfoList() {
        return new ArrayList<SpaceInfo>(spaces.values());
    }
}
