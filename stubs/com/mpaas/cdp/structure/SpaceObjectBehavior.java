// Stand-in for the com.mpaas.cdp ad behaviour record (a plain data holder).
package com.mpaas.cdp.structure;

public class SpaceObjectBehavior {
    public String behavior;

    @Override
    public String toString() {
        return "SpaceObjectBehavior{behavior=" + behavior + "}";
    }
}
