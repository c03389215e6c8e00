/*
 * Returns the prefix followed by a per-instance counter that starts at 0, so the prefix "u" gives
 * "u0", then "u1", and so on.
 */
package com.mpaas.android.dev.helper.logging.mas;

public class PrefixSequenceGenerator  extends AbstractGenerator{

    private int index = 0;
    private String prefix = "";

    @Override
    public void setParam(String param) {
        prefix = param;
    }

    @Override
    public String fieldValue() {
        return String.format("%s%d", prefix, index++);
    }
}
