package com.mpaas.android.dev.helper.logging.mas;

import java.util.Random;

public class ChannelGenerator  extends AbstractGenerator{
    private  String[] channels = new String[]{"baidu", "huawei", "anzhi", "sogou", "wangoujia"};
    @Override
    public String fieldValue() {
        // Reseeded from the clock per call; calls within one millisecond pick the same channel.
        Random random = new Random(System.currentTimeMillis());
        return channels[random.nextInt(channels.length)];
    }
}
