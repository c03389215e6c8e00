// Stand-in for the host framework's BaseFragmentActivity: its lifecycle runs the advice of the BaseFragmentActivity
// pointcuts (PointCutActivity).
package com.alipay.mobile.framework.app.ui;

public class BaseFragmentActivity extends PointCutActivity {
    public BaseFragmentActivity() {
        super(BaseFragmentActivity.class);
    }
}
