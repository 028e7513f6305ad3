// Stands in for the host platform's SWCStringUtils.
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class SWCStringUtils {

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }
}
