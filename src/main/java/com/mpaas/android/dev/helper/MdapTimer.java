/*
 * Measures wall-clock milliseconds between startTimer and endTimer; during returns the last
 * measured span, and 0 before any endTimer call.
 */
package com.mpaas.android.dev.helper;

public class MdapTimer {

    private long start;
    private long during;

    public MdapTimer() {
    }

    public void startTimer() {
        start = System.currentTimeMillis();
    }

    public void endTimer() {
        during = System.currentTimeMillis() - start;
    }

    public long during() {
        return during;
    }


}
