/*
 * Each call returns the prefix parameter followed by a new random UUID string, for example "dev-"
 * plus 36 characters.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.UUID;

public class PrefixUuidGenerator  extends AbstractGenerator{
    private String prefix ="";

    @Override
    public void setParam(String param) {
        prefix = param;
    }

    @Override
    public String fieldValue() {
        return String.format("%s%s", this.prefix, UUID.randomUUID().toString());
    }
}
