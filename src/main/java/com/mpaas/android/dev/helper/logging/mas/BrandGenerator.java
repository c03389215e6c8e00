/*
 * Returns one of six fixed brand strings per call, chosen uniformly with a new Random each time.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class BrandGenerator  extends AbstractGenerator{

    @Override
    public String fieldValue() {
        Random random = new Random();
        String[]brands = new String[]{"xiaomi", "iphone", "huawei", "mate", "vivo", "oppo"};
        return brands[random.nextInt(brands.length)];
    }
}
