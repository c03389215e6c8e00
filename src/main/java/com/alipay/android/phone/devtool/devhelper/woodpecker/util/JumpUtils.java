/*
 * Forwards a schema URL unchanged to the beehive JumpUtil.processSchema.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import com.alipay.mobile.beehive.util.JumpUtil;

/**
 * 封装的jump 入口 预留控制入口
 */
public class JumpUtils {


    public static void processSchema(String url) {
        JumpUtil.processSchema(url);
    }

}
