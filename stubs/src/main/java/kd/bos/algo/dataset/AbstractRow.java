// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo.dataset;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/** A row held as an array of values; the getters convert between number types. */
public class AbstractRow implements Row, Serializable {
    private final RowMeta rowMeta;
    private final Object[] values;

    public AbstractRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    /** A serialisable copy of this row. */
    public Row persist() {
        return new AbstractRow(rowMeta, values.clone());
    }

    public Object[] values() {
        return values;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    @Override
    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    @Override
    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    @Override
    public Integer getInteger(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        Object v = get(field);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString().trim());
    }

    @Override
    public Date getDate(String field) {
        return (Date) get(field);
    }

    @Override
    public Boolean getBoolean(String field) {
        Object v = get(field);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return "1".equals(v) || "true".equalsIgnoreCase(v.toString());
    }
}
