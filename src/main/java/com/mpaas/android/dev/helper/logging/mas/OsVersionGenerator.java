/*
 * Returns one of five fixed version strings per call, such as "6.0.1", each with probability one
 * fifth.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class OsVersionGenerator  extends AbstractGenerator{
    private String[] versions = new String[]{"6.0.1","5.2.4", "7.9.3", "8.2.3", "11.2.6"};

    @Override
    public String fieldValue() {
        Random random = new Random();
        return this.versions[random.nextInt(this.versions.length)];
    }
}
