// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

import java.io.Serializable;

/** The columns of a DataSet; names are matched without regard to case. */
public class RowMeta implements Serializable {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public RowMeta(String[] names, DataType[] types) {
        this.fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], types[i]);
        }
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int index) {
        return fields[index];
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public DataType[] getDataTypes() {
        DataType[] types = new DataType[fields.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = fields[i].getDataType();
        }
        return types;
    }

    public String getFieldName(int index) {
        return fields[index].getName();
    }

    public DataType getDataType(int index) {
        return fields[index].getDataType();
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }

    /** The column's index, or -1 when it is missing and failIfMissing is false. */
    public int getFieldIndex(String name, boolean failIfMissing) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        if (failIfMissing) {
            throw new IllegalArgumentException("no field " + name);
        }
        return -1;
    }
}
