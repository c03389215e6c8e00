package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class EnumVersionGenerator  extends AbstractGenerator{

    /**
     * Reseeding from the clock on every call makes calls in the same millisecond repeat a version.
     */
    private String[] versions = new String[]{"1.0.1","2.0.0.1", "10.0.0.1", "12.1.1"};
    @Override
    public String fieldValue() {
        Random random = new Random(System.currentTimeMillis());
        return this.versions[random.nextInt(this.versions.length)];
    }
}
