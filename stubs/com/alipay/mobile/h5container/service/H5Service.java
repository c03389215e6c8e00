// Stand-in for the H5 container service: opens a web page. See H5ServiceImpl.
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Bundle;

public interface H5Service {

    void startPage(MicroApplication app, H5Bundle bundle);
}
