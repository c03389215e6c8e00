/*
 * Extends MasLogger so that the info column of every log() record comes from a key/value map
 * filled through infos(), instead of from pkgId and appId.
 */
package com.mpaas.android.dev.helper.logging;

import java.util.HashMap;
import java.util.Map;

public final class DevMasLogger extends MasLogger {

    private Map<String, String> infos = new HashMap<String, String>();

    /**
     * Merges rather than replaces: a null map is ignored, a repeated key takes the new value, and
     * the method returns this for chaining.
     */
    public DevMasLogger infos(Map<String, String> infos){
        if(infos != null){
            this.infos.putAll(infos);
        }
        return this;
    }

    // Joins the entries as key=value pairs separated by '^'
    @Override
    protected String info() {
        String infoStr = NO_VALUE_VALUE;
        if(infos != null && !infos.isEmpty()){
            StringBuffer tempInfoStr = new StringBuffer();
            // Entry order follows HashMap iteration, which is unspecified, so {a=1, b=2} may give
            // "a=1^b=2" or "b=2^a=1".
            for(String key : infos.keySet()){
                tempInfoStr.append(key).append("=");
                tempInfoStr.append(infos.get(key));
                tempInfoStr.append("^");
            }
            tempInfoStr.deleteCharAt(tempInfoStr.length()-1);
            infoStr = tempInfoStr.toString();
        }
        return  infoStr;
    }

    public static void main(String[] args) {

        DevMasLogger devMasLogger = new DevMasLogger();
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "value");
        devMasLogger.infos = map;
        System.out.print(devMasLogger.info());
    }
}
