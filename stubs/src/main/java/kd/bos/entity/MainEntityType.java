// Stand-in for the host platform's entity metadata (not the real product): the entity's name and property list.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType extends DynamicObjectType {
    private final DataEntityPropertyCollection properties;

    public MainEntityType(String name, DataEntityPropertyCollection properties) {
        super(name);
        this.properties = properties;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
