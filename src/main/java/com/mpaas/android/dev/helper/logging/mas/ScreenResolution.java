package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class ScreenResolution extends AbstractGenerator{
    @Override
    public String fieldValue() {
        Random random = new Random();
        // Width falls in 1000..1899 and height in 1000..1799, for example "1450x1320".
        return String.format("%sx%s", 1000 + random.nextInt(900), 1000 + random.nextInt(800));
    }
}
