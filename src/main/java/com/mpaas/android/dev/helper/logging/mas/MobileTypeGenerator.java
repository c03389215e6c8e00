package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class MobileTypeGenerator  extends AbstractGenerator{

    @Override
    public String fieldValue() {
        Random random = new Random();
        // Mixes bare brand names with full model strings. All 17 entries are equally likely per
        // call.
        String[]mobiles = new String[]{"xiaomi", "iphone", "huawei", "mate", "vivo", "oppo", "ONEPLUS A5010", "iPhone 6S",
                "iPhone 6 Plus", "HUAWEI CAZ-AL10", "iPhone10 3", "vivo V3Max A", "iPhone9 2", "vivo X7", "OPPO R11",
                "OPPO R9s", "H60-L01"};
        return mobiles[random.nextInt(mobiles.length)];
    }
}
