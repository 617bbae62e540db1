// Stand-in for the host platform's entity property list (not the real product): property names in order.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DataEntityPropertyCollection extends ArrayList<String> {
    /** The check-box properties, whose values read as Boolean. */
    public final Set<String> booleans = new HashSet<>();
}
