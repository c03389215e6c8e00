/*
 * Describes a floating on-screen notice by kind, text, optional target and callback. isSameGroup
 * decides whether two notices may be folded together.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import android.text.TextUtils;

public class FloatNotice {
    public static final String TYPE_JANK                = "type_jank";
    public static final String TYPE_MEMORY              = "type_memory";
    public static final String TYPE_TASK_LABEL          = "type_task_label";
    public static final String TYPE_PANEL               = "type_panel";
    public static final String AGG_TYPE_SINGLE_WITH_COUNT = "type_agg_single_with_count";
    public static final String AGG_TYPE_SINGLE            = "type_agg_single";

    public String type;
    public String content;
    public String schema;
    public Runnable callback;
    public String aggregationType;


    /**
     * Notices group only when their types match and this notice's aggregationType is one of the
     * two single kinds; task-label notices also need equal content. Only this notice's
     * aggregationType is read, so a.isSameGroup(b) and b.isSameGroup(a) can differ, and other must
     * not be null.
     */
    public boolean isSameGroup(FloatNotice other) {

        if (!TextUtils.equals(other.type, type)) {
            return false;
        } else if (TextUtils.equals(type, TYPE_TASK_LABEL)) {
            return TextUtils.equals(content, other.content) &&
                    (TextUtils.equals(AGG_TYPE_SINGLE_WITH_COUNT, aggregationType) ||
                            TextUtils.equals(AGG_TYPE_SINGLE, aggregationType));

        } else {
            return TextUtils.equals(AGG_TYPE_SINGLE_WITH_COUNT, aggregationType) ||
                    TextUtils.equals(AGG_TYPE_SINGLE, aggregationType);
        }
    }
}
