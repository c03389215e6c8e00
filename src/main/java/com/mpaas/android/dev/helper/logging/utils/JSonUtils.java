/*
 * Reads an int from a JSON object, returning Integer.MIN_VALUE when the object is null, the key is
 * empty, or the value is missing or not an int.
 */
package com.mpaas.android.dev.helper.logging.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonUtils {

    public static int getInt(JSONObject jo, String key) {
        int result = Integer.MIN_VALUE;
        if (jo != null && !TextUtils.isEmpty(key)) {
            try {
                result = jo.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
