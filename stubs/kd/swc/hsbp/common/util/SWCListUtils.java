// Stands in for the host platform's SWCListUtils.
package kd.swc.hsbp.common.util;

import java.util.List;

public class SWCListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
