// Stand-in for the host platform's string utilities (not the real product).
package kd.bos.message.service.pa.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
