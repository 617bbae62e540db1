// Stand-in for the host platform's database (not the real product): the in-memory entity store
// behind the query, load, save and delete services.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Expr;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;

/**
 * Holds, per entity name, the saved objects by id. A query expands each object into one row per
 * row of the entry its paths go into, evaluates the filters and select list with the data-set
 * engine, and walks references (a reference alone gives its id).
 */
public class EntityStore {
    /**
     * The store lives only in this JVM's memory and is never cleared, so everything in the process
     * shares it and it is lost when the process ends, unlike a database.
     */
    private static final Map<String, Map<Object, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();
    private static final String OBJECT = "__object";
    /** Bill forms whose data lies in another form's table: the bond bill is a loan bill. */
    private static final Map<String, String> TABLES = Collections.singletonMap("cfm_loanbill_bond", "cfm_loanbill");

    public static void save(DynamicObject object) {
        if (isNew(object.getPkValue())) {
            object.set("id", DBServiceHelper.genGlobalLongId());
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (isNew(row.getPkValue())) {
                        row.set("id", DBServiceHelper.genGlobalLongId());
                    }
                }
            }
        }
        entity(object.getDynamicObjectType().getName()).put(key(object.getPkValue()), copy(object));
    }

    /** A copy with its entry rows copied, so that a change reaches the store only when it is saved. */
    private static DynamicObject copy(DynamicObject object) {
        if (object == null) {
            return null;
        }
        DynamicObject copy = new DynamicObject(object.getDynamicObjectType());
        object.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
                value = rows;
            }
            copy.set(name, value);
        });
        return copy;
    }

    public static boolean delete(String entityName, Object id) {
        return entity(entityName).remove(key(id)) != null;
    }

    public static DynamicObject get(String entityName, Object id) {
        return copy(entity(entityName).get(key(id)));
    }

    /** The stored objects of which at least one row passes the filters. */
    public static List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (Row row : rows(entityName, OBJECT, filters)) {
            DynamicObject object = (DynamicObject) row.get(OBJECT);
            if (!found.contains(object)) {
                found.add(object);
            }
        }
        found.replaceAll(EntityStore::copy);
        return found;
    }

    /** The selected rows, ordered by the paths of orderBy ("a.b", "a.b desc") before they are selected. */
    public static DataSet query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        boolean ordered = orderBy != null && !orderBy.trim().isEmpty();
        DataSet ds = rows(entityName, ordered ? selectFields + "," + orderBy : selectFields, filters);
        return (ordered ? ds.orderBy(Expr.split(orderBy).toArray(new String[0])) : ds).select(selectFields);
    }

    /**
     * Every query copies out and expands all stored objects of the entity, then filters them in
     * memory; no index narrows the scan as in a database.
     */
    private static DataSet rows(String entityName, String selectFields, QFilter[] filters) {
        Map<String, Object> params = new HashMap<>();
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                conditions.add("(" + expression(filter, params) + ")");
            }
        }
        String condition = String.join(" and ", conditions);
        Set<String> paths = new LinkedHashSet<>(Expr.names(selectFields));
        paths.addAll(Expr.names(condition));
        paths.removeAll(params.keySet());
        paths.remove(OBJECT);
        List<String> columns = new ArrayList<>(paths);
        List<Object[]> rows = new ArrayList<>();
        List<DynamicObject> objects;
        synchronized (entity(entityName)) {
            objects = new ArrayList<>(entity(entityName).values());
        }
        for (DynamicObject object : objects) {
            rows.addAll(expand(object, columns));
        }
        columns.add(OBJECT);
        DataType[] types = new DataType[columns.size()];
        Arrays.fill(types, DataType.AnyType);
        for (Object[] row : rows) {
            for (int i = 0; i < types.length; i++) {
                if (types[i] == DataType.AnyType && row[i] != null) {
                    types[i] = Expr.typeOf(row[i]);
                }
            }
        }
        DataSetBuilder builder = Algo.create(entityName).createDataSetBuilder(new RowMeta(columns.toArray(new String[0]), types));
        rows.forEach(builder::append);
        DataSet ds = builder.build();
        return condition.isEmpty() ? ds : ds.filter(condition, params);
    }

    /** One row per row of the entry the paths go into (a header without entry rows gives one row). */
    private static List<Object[]> expand(DynamicObject object, List<String> paths) {
        String entry = null;
        for (String path : paths) {
            Object current = object;
            String[] segments = path.split("\\.");
            for (int i = 0; i < segments.length && entry == null && current instanceof DynamicObject; i++) {
                current = ((DynamicObject) current).get(segments[i]);
                if (current instanceof DynamicObjectCollection) {
                    entry = String.join(".", Arrays.copyOf(segments, i + 1));
                }
            }
        }
        List<DynamicObject> entryRows = new ArrayList<>();
        if (entry != null) {
            entryRows.addAll((DynamicObjectCollection) resolve(object, entry.split("\\."), false));
        }
        if (entryRows.isEmpty()) {
            entryRows.add(null);
        }
        List<String> inner = new ArrayList<>();
        for (String path : paths) {
            if (entry != null && path.startsWith(entry + ".")) {
                inner.add(path.substring(entry.length() + 1));
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject entryRow : entryRows) {
            // paths into a subentry of the entry row give one row per subentry row
            for (Object[] innerRow : entryRow == null ? Collections.singletonList(new Object[inner.size() + 1]) : expand(entryRow, inner)) {
                Object[] row = new Object[paths.size() + 1];
                for (int i = 0, j = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    if (entry != null && path.startsWith(entry + ".")) {
                        row[i] = innerRow[j++];
                    } else if (path.equals(entry)) {
                        row[i] = entryRow == null ? null : entryRow.getPkValue();
                    } else {
                        row[i] = resolve(object, path.split("\\."), true);
                    }
                }
                row[paths.size()] = object;
                rows.add(row);
            }
        }
        return rows;
    }

    /** Walks a path through references; a reference at the end gives its id. */
    private static Object resolve(Object current, String[] segments, boolean value) {
        for (int i = 0; i < segments.length; i++) {
            if (current instanceof DynamicObject) {
                DynamicObject object = stored((DynamicObject) current);
                current = object.getValues().containsKey(segments[i]) ? object.get(segments[i]) : null;
            } else if (!(current instanceof Number && segments[i].equals("id"))) {
                return null;
            }
        }
        if (!value) {
            return current;
        }
        if (current instanceof DynamicObject) {
            return ((DynamicObject) current).getPkValue();
        }
        if (current instanceof LocaleString) {
            return current.toString();
        }
        return current instanceof DynamicObjectCollection ? null : current;
    }

    /** The stored version of a referenced object, where the store holds it. */
    private static DynamicObject stored(DynamicObject reference) {
        if (reference.getDynamicObjectType() == null || reference.getPkValue() == null) {
            return reference;
        }
        DynamicObject stored = ENTITIES.getOrDefault(reference.getDynamicObjectType().getName(), Collections.emptyMap())
                .get(key(reference.getPkValue()));
        return stored == null ? reference : stored;
    }

    /** The filter as an engine expression; its values go into params. */
    private static String expression(QFilter filter, Map<String, Object> params) {
        String text;
        if (filter.getExpression() != null) {
            StringBuilder b = new StringBuilder();
            int next = 0;
            for (char c : filter.getExpression().toCharArray()) {
                b.append(c == '?' ? param(params, filter.getParams()[next++]) : String.valueOf(c));
            }
            text = b.toString();
        } else if (filter.getCP().endsWith("null")) {
            text = filter.getProperty() + " " + filter.getCP();
        } else {
            String cp = filter.getCP().equals("<>") ? "!=" : filter.getCP();
            text = filter.getProperty() + " " + cp + " " + param(params, filter.getValue());
        }
        for (Object[] nest : filter.getNests()) {
            text = "(" + text + ") " + nest[0] + " (" + expression((QFilter) nest[1], params) + ")";
        }
        return text;
    }

    private static String param(Map<String, Object> params, Object value) {
        String name = "__p" + params.size();
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            List<Object> values = new ArrayList<>();
            for (Object v : (Collection<?>) value) {
                values.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            value = values;
        }
        params.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        return name;
    }

    private static Map<Object, DynamicObject> entity(String name) {
        return ENTITIES.computeIfAbsent(TABLES.getOrDefault(name, name), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static boolean isNew(Object id) {
        return id == null || "".equals(id) || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    private static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        try {
            return Long.valueOf(String.valueOf(id).trim());
        } catch (NumberFormatException e) {
            return id;
        }
    }
}
