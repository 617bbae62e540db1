// Stand-in for the host platform's form show parameter (not the real product).
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private final Map<String, Object> customParams = new HashMap<>();

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
