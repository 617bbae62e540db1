// Stand-in for the host platform's data-set engine (not the real product): a DataSet held in
// memory as a RowMeta and a list of rows.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import kd.bos.algo.dataset.AbstractRow;

class ListDataSet implements DataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int cursor;

    ListDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public DataSet copy() {
        return new ListDataSet(meta, rows);
    }

    /**
     * Here close does nothing, so the rows stay readable after it is called, whereas the
     * platform's DataSet frees its resources when closed.
     */
    @Override
    public void close() {
    }

    @Override
    public java.util.Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new AbstractRow(meta, rows.get(cursor++));
    }

    @Override
    public DataSet select(String fields) {
        return select(Expr.split(fields).toArray(new String[0]));
    }

    @Override
    public DataSet select(String[] fields) {
        List<Expr> items = new ArrayList<>();
        for (String field : fields) {
            items.add(Expr.item(field, meta));
        }
        return project(items, null);
    }

    /** The rows with the given expressions as columns; with replace, only the named columns change. */
    private DataSet project(List<Expr> items, String[] replace) {
        Field[] fields = replace == null ? new Field[items.size()] : meta.getFields();
        int[] at = new int[items.size()];
        List<Field> added = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Expr e = items.get(i);
            Field f = new Field(replace == null ? e.getName() : replace[i], e.getType());
            at[i] = replace == null ? i : meta.getFieldIndex(replace[i], false);
            if (at[i] < 0) {
                at[i] = fields.length + added.size();
                added.add(f);
            } else {
                fields[at[i]] = f;
            }
        }
        fields = Arrays.copyOf(fields, fields.length + added.size());
        for (int i = 0; i < added.size(); i++) {
            fields[fields.length - added.size() + i] = added.get(i);
        }
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Object[] values = replace == null ? new Object[fields.length] : Arrays.copyOf(row, fields.length);
            for (int i = 0; i < items.size(); i++) {
                values[at[i]] = items.get(i).eval(row);
            }
            out.add(values);
        }
        return new ListDataSet(new RowMeta(fields), out);
    }

    @Override
    public DataSet filter(String expr) {
        return filter(expr, null);
    }

    @Override
    public DataSet filter(String expr, Map<String, ?> params) {
        Expr e = Expr.of(expr, meta, params);
        return keep(e::test);
    }

    @Override
    public DataSet filter(FilterFunction function) {
        return keep(row -> function.test(new AbstractRow(meta, row)));
    }

    private DataSet keep(Predicate<Object[]> test) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return new ListDataSet(meta, out);
    }

    @Override
    public DataSet addField(String expr, String name) {
        return addFields(new String[]{expr}, new String[]{name});
    }

    @Override
    public DataSet addFields(String[] exprs, String[] names) {
        return updateFields(names, exprs);
    }

    @Override
    public DataSet addNullField(String... names) {
        String[] exprs = new String[names.length];
        Arrays.fill(exprs, "null");
        return updateFields(names, exprs);
    }

    @Override
    public DataSet updateField(String name, String expr) {
        return updateFields(new String[]{name}, new String[]{expr});
    }

    @Override
    public DataSet updateFields(String[] names, String[] exprs) {
        List<Expr> items = new ArrayList<>();
        for (String expr : exprs) {
            items.add(Expr.of(expr, meta, null));
        }
        return project(items, names);
    }

    @Override
    public DataSet removeFields(String... names) {
        List<String> keep = new ArrayList<>();
        for (String field : meta.getFieldNames()) {
            if (Arrays.stream(names).noneMatch(field::equalsIgnoreCase)) {
                keep.add(field);
            }
        }
        return select(keep.toArray(new String[0]));
    }

    @Override
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            int i = meta.getFieldIndex(parts[0]);
            boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            Comparator<Object[]> c = (a, b) -> a[i] == null ? (b[i] == null ? 0 : -1) : b[i] == null ? 1 : Expr.compare(a[i], b[i]);
            order = order.thenComparing(desc ? c.reversed() : c);
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.sort(order);
        return new ListDataSet(meta, out);
    }

    @Override
    public DataSet union(DataSet... others) {
        List<Object[]> out = new ArrayList<>(rows);
        for (DataSet other : others) {
            out.addAll(((ListDataSet) other).rows);
        }
        return new ListDataSet(meta, out);
    }

    @Override
    public JoinDataSet leftJoin(DataSet other) {
        return new Join((ListDataSet) other, true);
    }

    @Override
    public JoinDataSet join(DataSet other) {
        return new Join((ListDataSet) other, false);
    }

    @Override
    public GroupbyDataSet groupBy(String... fields) {
        return new Groupby(fields);
    }

    @Override
    public DataSet[] splitByFilter(String[] filters, boolean rest) {
        DataSet[] out = new DataSet[filters.length + (rest ? 1 : 0)];
        List<Expr> tests = new ArrayList<>();
        for (int i = 0; i < filters.length; i++) {
            tests.add(Expr.of(filters[i], meta, null));
            out[i] = keep(tests.get(i)::test);
        }
        if (rest) {
            out[filters.length] = keep(row -> tests.stream().noneMatch(t -> t.test(row)));
        }
        return out;
    }

    @Override
    public DataSet map(MapFunction function) {
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            out.add(function.map(new AbstractRow(meta, row)));
        }
        return new ListDataSet(function.getResultRowMeta(), out);
    }

    /** A join key that matches numbers by value. */
    private static Object key(Object v) {
        BigDecimal n = v instanceof Number ? Expr.number(v) : null;
        return n != null ? n.stripTrailingZeros() : v instanceof java.util.Date ? ((java.util.Date) v).getTime() : v;
    }

    private class Join implements JoinDataSet {
        private final ListDataSet right;
        private final boolean left;
        private final List<String[]> on = new ArrayList<>();
        private final List<Object[]> picks = new ArrayList<>();

        Join(ListDataSet right, boolean left) {
            this.right = right;
            this.left = left;
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            on.add(new String[]{leftField, rightField});
            return this;
        }

        @Override
        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            pick(leftFields, meta, true);
            pick(rightFields, right.meta, false);
            return this;
        }

        @Override
        public JoinDataSet select(String[] fields) {
            for (String field : fields) {
                boolean inLeft = meta.getFieldIndex(field.trim().split("\\s+")[0], false) >= 0;
                pick(new String[]{field}, inLeft ? meta : right.meta, inLeft);
            }
            return this;
        }

        /** Each pick: the side (a self-join shares one RowMeta), the column index and the output field ("a", "a as b" or "a b"). */
        private void pick(String[] fields, RowMeta side, boolean isLeft) {
            for (String field : fields) {
                String[] parts = field.trim().split("\\s+");
                int i = side.getFieldIndex(parts[0]);
                picks.add(new Object[]{isLeft, i, new Field(parts[parts.length - 1], side.getDataType(i))});
            }
        }

        @Override
        public DataSet finish() {
            if (picks.isEmpty()) {
                select(meta.getFieldNames(), Arrays.stream(right.meta.getFieldNames())
                        .filter(f -> meta.getFieldIndex(f, false) < 0).toArray(String[]::new));
            }
            int[] l = on.stream().mapToInt(o -> meta.getFieldIndex(o[0])).toArray();
            int[] r = on.stream().mapToInt(o -> right.meta.getFieldIndex(o[1])).toArray();
            Map<List<Object>, List<Object[]>> index = new LinkedHashMap<>();
            for (Object[] row : right.rows) {
                List<Object> k = new ArrayList<>();
                for (int i : r) {
                    k.add(key(row[i]));
                }
                if (!k.contains(null)) {
                    index.computeIfAbsent(k, x -> new ArrayList<>()).add(row);
                }
            }
            List<Object[]> out = new ArrayList<>();
            for (Object[] row : rows) {
                List<Object> k = new ArrayList<>();
                for (int i : l) {
                    k.add(key(row[i]));
                }
                List<Object[]> matches = index.getOrDefault(k, new ArrayList<>());
                if (matches.isEmpty() && left) {
                    matches = java.util.Collections.singletonList(null);
                }
                for (Object[] match : matches) {
                    Object[] values = new Object[picks.size()];
                    for (int p = 0; p < values.length; p++) {
                        Object[] pick = picks.get(p);
                        Object[] source = (Boolean) pick[0] ? row : match;
                        values[p] = source == null ? null : source[(Integer) pick[1]];
                    }
                    out.add(values);
                }
            }
            return new ListDataSet(new RowMeta(picks.stream().map(p -> (Field) p[2]).toArray(Field[]::new)), out);
        }
    }

    private class Groupby implements GroupbyDataSet {
        private final int[] keys;
        private final List<Object[]> aggregates = new ArrayList<>();

        Groupby(String[] fields) {
            keys = Arrays.stream(fields).mapToInt(meta::getFieldIndex).toArray();
        }

        private GroupbyDataSet add(String kind, String field, String alias) {
            int i = field == null ? -1 : meta.getFieldIndex(field);
            DataType type = kind.equals("count") ? DataType.LongType
                    : kind.equals("sum") && !meta.getDataType(i).equals(DataType.LongType)
                    && !meta.getDataType(i).equals(DataType.IntegerType) ? DataType.BigDecimalType : meta.getDataType(i);
            aggregates.add(new Object[]{kind, i, new Field(alias, type)});
            return this;
        }

        @Override
        public GroupbyDataSet sum(String field) {
            return add("sum", field, field);
        }

        @Override
        public GroupbyDataSet sum(String field, String alias) {
            return add("sum", field, alias);
        }

        @Override
        public GroupbyDataSet max(String field) {
            return add("max", field, field);
        }

        @Override
        public GroupbyDataSet count(String alias) {
            return add("count", null, alias);
        }

        @Override
        public DataSet finish() {
            Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
            for (Object[] row : rows) {
                List<Object> k = new ArrayList<>();
                for (int i : keys) {
                    k.add(key(row[i]));
                }
                groups.computeIfAbsent(k, x -> new ArrayList<>()).add(row);
            }
            Field[] fields = new Field[keys.length + aggregates.size()];
            for (int i = 0; i < keys.length; i++) {
                fields[i] = meta.getField(keys[i]);
            }
            for (int a = 0; a < aggregates.size(); a++) {
                fields[keys.length + a] = (Field) aggregates.get(a)[2];
            }
            List<Object[]> out = new ArrayList<>();
            for (List<Object[]> group : groups.values()) {
                Object[] values = new Object[fields.length];
                for (int i = 0; i < keys.length; i++) {
                    values[i] = group.get(0)[keys[i]];
                }
                for (int a = 0; a < aggregates.size(); a++) {
                    Object[] agg = aggregates.get(a);
                    int i = (Integer) agg[1];
                    Object result = null;
                    if (agg[0].equals("count")) {
                        result = (long) group.size();
                    }
                    for (Object[] row : group) {
                        Object v = i < 0 ? null : row[i];
                        if (v == null) {
                            continue;
                        }
                        if (agg[0].equals("sum")) {
                            result = result == null ? Expr.number(v) : ((BigDecimal) result).add(Expr.number(v));
                        } else if (agg[0].equals("max") && (result == null || Expr.compare(v, result) > 0)) {
                            result = v;
                        }
                    }
                    values[keys.length + a] = Expr.coerce(result, fields[keys.length + a].getDataType());
                }
                out.add(values);
            }
            return new ListDataSet(new RowMeta(fields), out);
        }
    }
}
