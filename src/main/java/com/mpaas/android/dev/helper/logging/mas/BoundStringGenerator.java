/*
 * Parses the parameter into the inherited size; each call returns boundString of that size.
 */
package com.mpaas.android.dev.helper.logging.mas;

public class BoundStringGenerator  extends AbstractGenerator{

    @Override
    public void setParam(String param) {
        this.size = Integer.parseInt(param);
    }

    @Override
    public String fieldValue() {
        return boundString(this.size);
    }
}
