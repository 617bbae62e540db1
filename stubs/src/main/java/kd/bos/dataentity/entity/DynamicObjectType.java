// Stand-in for the host platform's entity type (not the real product): the entity's name.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class DynamicObjectType implements Serializable {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }
}
