// Stand-in for the host platform's filter builder (not the real product): turns the rows of a FilterCondition, each
// {"fieldName", "compareType", "value"}, into one QFilter that holds them all.
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType type, FilterCondition condition, boolean ignoreEmpty) {
        this.condition = condition;
    }

    public void buildFilter(boolean ignoreEmpty) {
        for (Object row : condition.getFilterRow()) {
            Map<?, ?> r = (Map<?, ?>) row;
            QFilter f = new QFilter((String) r.get("fieldName"), (String) r.get("compareType"), r.get("value"));
            qFilter = qFilter == null ? f : qFilter.and(f);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
