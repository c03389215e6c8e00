/*
 * Returns one of seven fixed network strings per call, chosen uniformly; all except "wifi" join
 * two parts with '|'.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class NetTypeGenerator  extends AbstractGenerator{

    @Override
    public String fieldValue() {
        Random random = new Random();
        String[] netTypes = new String[]{"wifi", "WIFI|中国移动", "LTE|cmnet", "LTE|中国电信", "LTE|ctnet", "LTE_CA|3gnet", "LTE|中国移动"};
        return netTypes[random.nextInt(netTypes.length)];
    }
}
