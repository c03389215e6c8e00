/*
 * Contract for one item in a grouped panel: its group name, title, icon, click handling and
 * enabled state. The group constants pair each name with an int index, and
 * IPanelBeanGroupIndex.groupId maps a name to that index.
 */
package com.mpaas.android.dev.helper.api;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface  IPanelBean {

    public static final String GROUP_LOG = "LOG";
    public static final String GROUP_DEFAULT = "DEFAULT";
    public static final String GROUP_TOOL = "TOOL";
    public static final String GROUP_OTHER = "OTHER";
    public static final String GROUP_UI = "UI";
    public static final int GROUP_LOG_INDEX = 1 << 4; // 16
    public static final int GROUP_DEFAULT_INDEX = -1;
    public static final int GROUP_TOOL_INDEX = 1 << 3; // 8
    public static final int GROUP_OTHER_INDEX = 1 << 1; // 2
    public static final int GROUP_UI_INDEX = 1 << 2; // 4

    String group(); // 分组
    String title(Context context); //标题
    Drawable icon(Context context); // 图标
    boolean onClick(Context context); //点击事件
    boolean enabled(Context ctx);//是否启用
}
