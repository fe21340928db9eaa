/*
 * Parses a comma-separated list of pattern-name pairs into a map that keeps the input order.
 */
package com.renrafen.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EnvBindToMap {

    private static final Logger LOG = LoggerFactory.getLogger(EnvBindToMap.class);
    private static final String SEP_DEFAULT = ",";
    private static final String CON_DEFAULT = "-";

    private EnvBindToMap() {
    }

    public static Map<String, String> getBindMap(String bindStr) {
        Map<String, String> binds = new LinkedHashMap<String, String>();
        try {
            if (StringUtils.isNotBlank(bindStr)) {
                String envArr[] = bindStr.split(SEP_DEFAULT);
                for (String env : envArr) {
                    // Each entry is split on "-", so "192.168.100.*-local" gives the key
                    // "192.168.100..*" and the value "local", because each "*" becomes ".*". A
                    // later duplicate key overwrites the earlier one.
                    String binfo[] = env.split(CON_DEFAULT);
                    binds.put(binfo[0].replace("*", ".*"), binfo[1]);
                }
            }
        } catch (Exception e) {
            LOG.error("无法解析ip绑定字符串，请验证规则？例如：192.168.100.*-local,...", e);
        }
        return binds;
    }
}
