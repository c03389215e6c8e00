package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

public class MemorySnapShot {
    /**
     * The allocated heap in MB, the amount heapPercentage is computed from.
     */
    public float heapAlloc;//VM Heap分配量 MB
    public float heapPercentage;//VM Heap的占用率 %
    public String startTimeStr = "";//开始时间
    public String topAppId = "";//当前AppId
    public String topActivityName = "";//当前Activity名
    public String layoutInfo = "";

    /**
     * Multi-line text for display. layoutInfo stays empty when no content view was found.
     */
    public String getBasicInfo(){
        return startTimeStr + "\nAppId: " + topAppId + "\nActivity名称: " + topActivityName + "\nVM Heap分配: "+heapAlloc+"MB"+"\nVM Heap占用率: "+heapPercentage+"%" + "\n" +layoutInfo;
    }
}
