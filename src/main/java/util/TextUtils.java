/*
 * Provides a null-or-empty test and a readable one-line-per-entry dump of a map.
 */
package util;

import java.util.Iterator;
import java.util.Map;

public class TextUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String mapToString(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        //这里会取出所有的键
        for (Iterator<?> it = map.keySet().iterator(); it.hasNext(); ) {
            Object obj = it.next();
            sb.append("key:" + obj.toString());
            sb.append(", ");
            sb.append("value:" + (map.get(obj) != null ? map.get(obj).toString() : ""));
            sb.append("\n");
        }
        return sb.toString();
    }
}
