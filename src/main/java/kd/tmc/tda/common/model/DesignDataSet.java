/*
 * Holds a designer control's data as two lists of object arrays, column information in dataindex
 * and row data in rows, through plain getters and setters.
 */
package kd.tmc.tda.common.model;

import java.util.List;

/**
 * 设计器控件数据：列信息与行数据
 */
public class DesignDataSet {

    private List<Object[]> dataindex;

    private List<Object[]> rows;

    public List<Object[]> getDataindex() {
        return dataindex;
    }

    public void setDataindex(List<Object[]> dataindex) {
        this.dataindex = dataindex;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
