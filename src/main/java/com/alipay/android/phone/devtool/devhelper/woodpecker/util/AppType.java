/*
 * Maps the host application's package name to a small integer app type, which is computed once
 * into CURRENT when the class loads.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

public final class AppType {

    /**
     * Set during class loading, so the application context from WoodpeckerUtil must be available
     * before AppType is first touched.
     */
    @AppTypeInt
    public static final int CURRENT  = current();

    @AppTypeInt
    public static final int    WEALTH   = 1;
    @AppTypeInt
    public static final int    KOUBEI   = 2;
    @AppTypeInt
    public static final int    ALIPAY   = 0;
    @AppTypeInt
    public static final int    KOUBEI_MERCHANT  = 3;
    @AppTypeInt
    public static final int    ALIPAY_HK = 4;

    @AppTypeInt
    public static int current() {
        String packageName = WoodpeckerUtil.getApplicationContext().getPackageName();

        int type = AppType.KOUBEI_MERCHANT;
        // Any package outside the five listed falls to the default and counts as ALIPAY; e.g.
        // "hk.alipay.wallet" yields 4.
        switch (packageName) {
            case PkgName.WEALTH:
                type = AppType.WEALTH;
                break;
            case PkgName.KOUBEI:
                type = AppType.KOUBEI;
                break;
            case PkgName.ALIPAY:
                type = AppType.ALIPAY;
                break;
            case PkgName.KOUBEI_MERCHANT:
                type = AppType.KOUBEI_MERCHANT;
                break;
            case PkgName.ALIPAY_HK:
                type = AppType.ALIPAY_HK;
                break;
            default:
                type = AppType.ALIPAY;
                break;
        }
        return type;
    }

    /**
     * Marks int values that are one of the app type constants.
     */
    public @interface AppTypeInt{}


    /**
     * Interface fields are implicitly static final constants, which lets them serve as the switch
     * case labels above.
     */
    public interface PkgName{
        String ALIPAY = "com.eg.android.AlipayGphone";
        String WEALTH = "com.antfortune.wealth";
        String KOUBEI = "com.taobao.mobile.dipei";
        String KOUBEI_MERCHANT = "com.alipay.m.portal";
        String ALIPAY_HK = "hk.alipay.wallet";
    }

}
