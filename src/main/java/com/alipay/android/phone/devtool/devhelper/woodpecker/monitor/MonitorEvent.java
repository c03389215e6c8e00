/*
 * Carries one monitor event to MonitorHelper. The name selects how it is handled, data holds the
 * payload, such as a JankFrame or MemorySnapShot, and toViewString renders it as one display line
 * prefixed by the formatted timestamp.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;

public class MonitorEvent {
    public final static String EVENT_JANK_FRAME = "jankFrame";
    public final static String EVENT_MEMORY_WARN = "memoryWarn";
    public final static String LEVEL_HIGH = "high";

    public String id;
    public long timestamp;
    public String name;
    public String level;
    public Object data;

    public MonitorEvent() {
        // Each event gets its id at construction; toViewString embeds the id in the stack-trace
        // link.
        this.id = WoodpeckerUtil.generateIdForObject(this);
    }

    /**
     * Only data is set, so name stays null and timestamp stays 0 in the rendered line.
     */
    public static MonitorEvent mockStringEvent(String s) {
        MonitorEvent m = new MonitorEvent();
        m.data = s;
        return m;
    }

    public String toViewString() {
        if (data instanceof JankFrame) {
            JankFrame jf = (JankFrame) data;
            // The alert link carrying this event's id is added only for a jank frame whose
            // stackTrace is non-empty.
            if (TextUtils.isEmpty(jf.stackTrace)){
                return WoodpeckerUtil.timestampToString(timestamp) + " " + name + ", " + data.toString() + "\n";
            } else {
                return WoodpeckerUtil.timestampToString(timestamp) + " " + name + ", " + data.toString()+", [查看堆栈](alert:id="+ id +")\n";
            }
        } else {
            return WoodpeckerUtil.timestampToString(timestamp) + " " + name + ", " + data.toString() + "\n";
        }
    }

}
