// Stand-in for the host framework's BaseActivity: its lifecycle runs the advice of the BaseActivity
// pointcuts (PointCutActivity).
package com.alipay.mobile.framework.app.ui;

public class BaseActivity extends PointCutActivity {
    public BaseActivity() {
        super(BaseActivity.class);
    }
}
