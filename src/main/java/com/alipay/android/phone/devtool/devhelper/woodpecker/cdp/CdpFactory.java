/*
 * Picks the ICdpWrapper implementation by probing for a class on the classpath. It returns
 * MpaasCdpWrapper when the class loads and AlipayCdpWrapper otherwise.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.cdp;

public class CdpFactory {

    public static ICdpWrapper create() {
        return isMpaasCdp() ? new MpaasCdpWrapper() : new AlipayCdpWrapper();
    }

    private static boolean isMpaasCdp() {
        boolean isAvailable = false;
        try {
            // The result is true only if forName resolves the class. ClassNotFoundException and
            // NoClassDefFoundError both leave it false.
            Class cls = Class.forName("com.mpaas.cdp.CdpAdvertisementService");
            if (cls != null) {
                isAvailable = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e){
            e.getMessage();
        }
        return isAvailable;
    }
}
