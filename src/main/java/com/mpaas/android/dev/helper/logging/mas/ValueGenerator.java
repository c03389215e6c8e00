/*
 * Contract for value producers: setParam takes a parameter string and fieldValue returns the
 * generated value.
 */
package com.mpaas.android.dev.helper.logging.mas;

public interface ValueGenerator {


    public void setParam(String param);


    public String fieldValue();
}
