package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class PrefixSetGenerator extends AbstractGenerator {

    private String prefix = "";
    private  String[] items = null;

    private Random random = new Random();

    // The first item is the prefix, the remaining items are the candidate values
    @Override
    public void setParam(String param) {
        items = param.split(",");
        prefix = items[0];
    }

    @Override
    public String fieldValue() {
        int i = random.nextInt(items.length);
        // Index 0 is the prefix, so it is moved to 1, which makes the first value twice as likely
        // as each other value.
        if (i == 0){
            i += 1;
        }
        return String.format("%s%s", prefix, items[i]);
    }
}
