// Stand-in for the com.mpaas.cdp ad content record inside a space (a plain data holder).
package com.mpaas.cdp.structure;

import java.util.List;
import java.util.Map;

public class SpaceObjectInfo {
    public String objectId;
    public String content;
    public String contentType;
    public String hrefUrl;
    public String actionUrl;
    public int priority;
    public List<SpaceObjectBehavior> behaviors;
    public Map<String, String> bizExtInfo;

    @Override
    public String toString() {
        return "SpaceObjectInfo{objectId=" + objectId + ", content=" + content + ", contentType=" + contentType
                + ", hrefUrl=" + hrefUrl + ", actionUrl=" + actionUrl + ", priority=" + priority
                + ", behaviors=" + behaviors + ", bizExtInfo=" + bizExtInfo + "}";
    }
}
