/*
 * Declares an empty public class with no members of its own.
 */
package com.mpaas.android.dev.helper.logging;

public class BasemacLogger {


}
