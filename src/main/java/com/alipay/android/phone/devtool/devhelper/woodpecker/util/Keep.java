package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

/**
 * @Description 不可删除
 */
public interface Keep {
}
