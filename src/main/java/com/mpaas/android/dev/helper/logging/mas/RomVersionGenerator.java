/*
 * Returns one of four fixed strings, each a 'v' followed by a dotted version, uniformly per call
 * using a new Random.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class RomVersionGenerator extends AbstractGenerator{
    private String[] versions = new String[]{"v1.0.1", "v2.0.0.1", "v10.0.0.1", "v12.1.1"};
    @Override
    public String fieldValue() {
        Random random = new Random();
        return this.versions[random.nextInt(this.versions.length)];

    }
}
