// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

import java.io.Serializable;
import java.util.Date;

/** A column type: its name and the Java class its values take. */
public class DataType implements Serializable {
    public static final DataType StringType = new DataType("String", String.class);
    public static final DataType LongType = new kd.bos.algo.datatype.LongType();
    public static final DataType IntegerType = new kd.bos.algo.datatype.IntegerType();
    public static final DataType BigDecimalType = new kd.bos.algo.datatype.BigDecimalType();
    public static final DataType DateType = new DataType("Date", Date.class);
    public static final DataType BooleanType = new DataType("Boolean", Boolean.class);
    public static final DataType AnyType = new DataType("Any", Object.class);

    private final String name;
    private final Class<?> javaType;

    protected DataType(String name, Class<?> javaType) {
        this.name = name;
        this.javaType = javaType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataType && ((DataType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
