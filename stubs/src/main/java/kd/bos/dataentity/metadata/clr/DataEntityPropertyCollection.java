// Stand-in for the host platform's entity property list (not the real product): property names in order.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<String> {
}
