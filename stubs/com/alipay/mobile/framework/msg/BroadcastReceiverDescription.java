// Stand-in for the host framework's BroadcastReceiverDescription: a receiver class and the
// message codes (broadcast actions) it is registered for.
package com.alipay.mobile.framework.msg;

public class BroadcastReceiverDescription {
    private String className;
    private String[] msgCode;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String[] getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String[] msgCode) {
        this.msgCode = msgCode;
    }
}
