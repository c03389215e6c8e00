/*
 * Declares an empty utility class with no fields or methods.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

public class StaticsUtils {
}
