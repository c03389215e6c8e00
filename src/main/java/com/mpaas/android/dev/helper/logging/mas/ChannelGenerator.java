/*
 * Returns one of five fixed channel names per call, each with probability one in five, using a new
 * Random.
 */
package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class ChannelGenerator  extends AbstractGenerator{
    private  String[] channels = new String[]{"baidu", "huawei", "anzhi", "sogou", "wangoujia"};
    @Override
    public String fieldValue() {
        Random random = new Random();
        return channels[random.nextInt(channels.length)];
    }
}
