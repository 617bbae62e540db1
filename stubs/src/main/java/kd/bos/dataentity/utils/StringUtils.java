// Stand-in for the host platform's string utilities (not the real product).
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
