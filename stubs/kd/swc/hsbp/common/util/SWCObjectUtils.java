// Stands in for the host platform's SWCObjectUtils: null, and empty strings, collections, maps and arrays, count as empty.
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class SWCObjectUtils {

    public static boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }
}
