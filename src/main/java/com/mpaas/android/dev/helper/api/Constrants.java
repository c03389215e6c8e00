/*
 * Static helpers read and write the tag, title and target-class strings in an Android Bundle under
 * the KEY_ constants. Each setter puts into the given bundle and returns that same bundle, so
 * calls chain, and each getter reads the same key back.
 */
package com.mpaas.android.dev.helper.api;

import android.os.Bundle;

public abstract class Constrants {
    public static final String KEY_TAG = "tag";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_TARGET_CLASS = "target_class";

    public static String tag(Bundle args) {
        return args.getString(Constrants.KEY_TAG);
    }

    public static Bundle tag(Bundle args, String tag) {
        args.putString(Constrants.KEY_TAG, tag);
        return args;
    }

    public static Bundle target(Bundle args, String targetClass) {
        args.putString(KEY_TARGET_CLASS,targetClass);
        return args;
    }

    /**
     * Resolves the stored class name by reflection; if no class has that name, the stack trace is
     * printed and null is returned.
     */
    public static Class target(Bundle args){
        Class cls = null;
        try {
            cls =  Class.forName(args.getString(KEY_TARGET_CLASS));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cls;
    }

    public static String title(Bundle args) {
        return args.getString(Constrants.KEY_TITLE);
    }

    public static Bundle title(Bundle args, String title) {
        args.putString(Constrants.KEY_TITLE, title);
        return args;
    }
}
