/*
 * Intercepts the tradePay bridge call from an H5 page and answers it through a confirmation
 * dialog. onPrepare adds the action to the event filter so that interceptEvent receives it. A
 * non-empty orderStr shows a dialog whose two buttons each send their own bridge result. A missing
 * or empty orderStr gets an invalid-parameter error instead.
 */
package com.dortatra.sh.nebula.jsapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class H5TradePayPlugin extends H5SimplePlugin {

    private static final String TRADE_PAY = "tradePay";

    @Override
    public boolean interceptEvent(final H5Event event, final H5BridgeContext context) {
        if (TRADE_PAY.equals(event.getAction())) {
            String orderStr = event.getParam().getString("orderStr");

            // A null orderStr and an empty one both take the error branch, because
            // TextUtils.isEmpty treats them alike.
            if (!TextUtils.isEmpty(orderStr)) {
                //支付宝支付，页面会传orderStr过来
                AUNoticeDialog dialog = new AUNoticeDialog(event.getActivity(), "发起支付", "确认支付" + orderStr + "?", "支付", "不支付");
                // The positive button replies with resultCode 9000 and the negative button with
                // 6001, so the page can tell the two choices apart.
                dialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
                    public void onClick() {
                        JSONObject data = new JSONObject();
                        data.put("resultCode", 9000);
                        context.sendBridgeResult(data);
                    }
                });
                dialog.setNegativeListener(new AUNoticeDialog.OnClickNegativeListener() {
                    public void onClick() {
                        JSONObject data = new JSONObject();
                        data.put("resultCode", 6001);
                        context.sendBridgeResult(data);
                    }
                });
                dialog.show();
            } else {
                //非法参数
                context.sendError(event, H5Event.Error.INVALID_PARAM);
            }
            // tradePay returns true in both branches, and any other action returns false, which
            // tells the container whether this plugin took the event.
            return true;
        }
        return false;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction(TRADE_PAY);
    }

}
