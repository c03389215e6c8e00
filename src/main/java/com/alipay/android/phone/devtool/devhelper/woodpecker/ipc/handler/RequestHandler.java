/*
 * Handles one request from name-to-values parameters, returning a string response.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.ipc.handler;

import java.util.List;
import java.util.Map;

public interface RequestHandler {
    String hanler(Map<String, List<String>> params);
}
