package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class BrandGenerator  extends AbstractGenerator{

    @Override
    public String fieldValue() {
        // Seeded from the clock on each call, so calls in the same millisecond return the same
        // brand.
        Random random = new Random(System.currentTimeMillis());
        String[]brands = new String[]{"xiaomi", "iphone", "huawei", "mate", "vivo", "oppo"};
        return brands[random.nextInt(brands.length)];
    }
}
