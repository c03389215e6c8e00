/*
 * Returns one of nine fixed language codes per call, mixing forms such as "en_us" and "zh-cn",
 * uniformly at random.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class LangGenerator  extends AbstractGenerator{

    @Override
    public String fieldValue() {
        Random random = new Random();
        String[] langs = new String[]{"en_us", "en_au", "en_ie", "ja", "en", "zh", "zh-cn", "zh-hk", "zh-tw"};
        return  langs[random.nextInt(langs.length)];
    }
}
