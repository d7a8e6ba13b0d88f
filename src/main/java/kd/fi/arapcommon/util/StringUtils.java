/*
 * Strips a dotted key to its last segment; with no dot, lastIndexOf gives -1 and the whole key is
 * kept.
 */
package kd.fi.arapcommon.util;

public class StringUtils {

    /**
     * 去掉最后一个点及之前的前缀，如 entry.e_duedate 得到 e_duedate
     */
    public static String removePrefix(String key) {
        return key == null ? null : key.substring(key.lastIndexOf('.') + 1);
    }
}
