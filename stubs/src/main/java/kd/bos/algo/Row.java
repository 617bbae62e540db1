// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {
    RowMeta getRowMeta();

    Object get(int index);

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Integer getInteger(String field);

    BigDecimal getBigDecimal(String field);

    Date getDate(String field);

    Boolean getBoolean(String field);
}
