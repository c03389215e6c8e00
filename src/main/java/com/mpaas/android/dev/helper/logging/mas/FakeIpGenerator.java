/*
 * Each call returns one of the nine address strings below, each with probability one in nine.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class FakeIpGenerator  extends AbstractGenerator{
    /**
     * Fixed literal IPv4 strings; no validation, chosen uniformly.
     */
    private String[] ips = new String[]{"182.92.253.7", "218.88.220.1", "218.89.48.4", "183.36.114.45", "222.172.0.31",
            "183.159.255.25", "175.175.255.25", "180.175.255.25", "115.48.0.0"};
    @Override
    public String fieldValue() {
        // A new Random is created on every call, so the generator keeps no state between calls.
        Random random = new Random();
        return this.ips[random.nextInt(this.ips.length)];
    }
}
