// Stand-in for the host platform's filter condition (not the real product): a plain list of conditions.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<Object> filterRow = new ArrayList<>();

    public List<Object> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<Object> filterRow) {
        this.filterRow = filterRow;
    }
}
