/*
 * Identifies an activity instance by its class name plus the hex form of its hash code, so it can
 * serve as a HashMap key for lifecycle bookkeeping; equality and hashing use only those two
 * fields, and timestamp takes no part in either.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.app.Activity;
import android.text.TextUtils;

/**
 * activity key，主要用于标识activity。
 *
 */
public class ActivityKey {

    public String className;

    //activity对象的hashcode
    public String token;

    public long timestamp;

    /**
     * 转换
     * @param activity 激活的activity
     */
    public static ActivityKey fromActivity(Activity activity) {
        // Each call builds a new key with timestamp left at 0, so map lookups depend on equals and
        // hashCode rather than on object identity.
        ActivityKey key = new ActivityKey();
        key.className = activity.getClass().getName();
        key.token = Integer.toHexString(activity.hashCode());
        return key;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = true;

        if (this == o) {
            return true;
        }
        if (o == null) {
            isEquals = false;
        }else if(!(o instanceof  ActivityKey)){
            isEquals = false;
        }else {
            ActivityKey that = (ActivityKey)o;

            if(!TextUtils.equals(this.className, that.className)){
                isEquals = false;
            }else if (!TextUtils.equals(this.token, that.token)){
                isEquals = false;
            }
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        int result =  className == null ? 0 : className.hashCode();
        final int prime = 31;
        // The two field hashes are combined by addition with 31 added in; equal keys still get
        // equal hashes, which is what HashMap needs.
        result = result + prime + (token == null ? 0 : token.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return this.className +"@"+ this.token;
    }

}
