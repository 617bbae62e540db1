// Stand-in for the host platform's array utilities (not the real product).
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {
    public static Object[] addAll(Object[] a, Object[] b) {
        Object[] all = Arrays.copyOf(a, a.length + b.length, a.getClass());
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
