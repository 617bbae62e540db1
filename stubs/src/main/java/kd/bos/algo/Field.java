// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

import java.io.Serializable;

public class Field implements Serializable {
    private final String name;
    private final DataType dataType;

    public Field(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
