// Stand-in for the host CDP's ad behaviour record (a plain data holder).
package com.alipay.cdp.common.service.facade.space.domain;

public class SpaceObjectBehavior {
    public String behavior;

    @Override
    public String toString() {
        return "SpaceObjectBehavior{behavior=" + behavior + "}";
    }
}
