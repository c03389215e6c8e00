/*
 * Returns the parameter followed by boundString(size), where this class's own size field stays at
 * 10 because setParam sets only the prefix.
 */
package com.mpaas.android.dev.helper.logging.mas;

public class PrefixRandomStringGenerator  extends AbstractGenerator{

    private int size = 10;
    private String prefix = "";

    @Override
    public void setParam(String param) {
        this.prefix = param;
    }

    @Override
    public String fieldValue() {
        return String.format("%s%s", this.prefix, boundString(this.size));
    }
}
