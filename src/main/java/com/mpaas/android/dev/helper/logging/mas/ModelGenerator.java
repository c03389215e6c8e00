/*
 * Picks from five entries per call; "CDMA2000" appears twice, so it is returned two times in five.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class ModelGenerator extends AbstractGenerator{

    @Override
    public String fieldValue() {
        String[] models = new String[]{"WCDMA", "CDMA2000", "TD-SCDMA", "CDMA2000", "GSM"};
        Random random = new Random();
        return models[random.nextInt(models.length)];
    }
}
