// Stand-in for the host platform's filter builder (not the real product): turns a FilterCondition into a QFilter.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType type;
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType type, FilterCondition condition, boolean ignoreEmpty) {
        this.type = type;
        this.condition = condition;
    }

    public void buildFilter(boolean ignoreEmpty) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
