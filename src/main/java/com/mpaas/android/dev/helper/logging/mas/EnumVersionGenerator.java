/*
 * Returns one of four fixed dotted version strings per call, each with probability one quarter,
 * using a fresh Random.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class EnumVersionGenerator  extends AbstractGenerator{

    private String[] versions = new String[]{"1.0.1","2.0.0.1", "10.0.0.1", "12.1.1"};
    @Override
    public String fieldValue() {
        Random random = new Random();
        return this.versions[random.nextInt(this.versions.length)];
    }
}
