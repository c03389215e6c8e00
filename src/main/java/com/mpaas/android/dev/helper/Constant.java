/*
 * Holds one shared constant, the name string mpaas_dev_helper.
 */
package com.mpaas.android.dev.helper;

public class Constant {

    public static final String name = "mpaas_dev_helper";
}
