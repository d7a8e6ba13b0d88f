/*
 * Emptiness checks that defer to ObjectUtils.isEmpty; isNotEmpty is simply its negation.
 */
package kd.fi.arapcommon.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class EmptyUtils {

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
