// Stand-in for the com.mpaas.cdp ad space record (a plain data holder with public fields).
package com.mpaas.cdp.structure;

import java.util.List;

public class SpaceInfo {
    public String spaceCode;
    public String location;
    public String appId;
    public String androidViewId;
    public String multiStyle;
    public int height;
    public List<SpaceObjectInfo> spaceObjectList;

    @Override
    public String toString() {
        return "SpaceInfo{spaceCode=" + spaceCode + ", location=" + location + ", appId=" + appId
                + ", androidViewId=" + androidViewId + ", multiStyle=" + multiStyle + ", height=" + height
                + ", spaceObjectList=" + spaceObjectList + "}";
    }
}
