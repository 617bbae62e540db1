/*
 * Builds an in-memory org tree and three debts owed by A1, then checks the rowoffset and coloffset
 * values that MergeOffsetHandler.addMergeOffsetField gives each debt. A debt is offset by minus
 * its repayamount in one of the two columns, or not at all, depending on where the creditor sits
 * relative to A1 below the top org passed in. Nothing is read from a database, so the two tests
 * are independent.
 */
package kd.tmc.tda.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;

class MergeOffsetHandlerTest {

    /** Group G with branches A (A1, A2) and B (B1). */
    private static DataSet orgTree() {
        DataSetBuilder b = Algo.create("test").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"org", "longnumber", "level"}, new DataType[]{DataType.LongType, DataType.StringType, DataType.IntegerType}));
        b.append(new Object[]{1L, "G", 1});
        b.append(new Object[]{2L, "G!A", 2});
        b.append(new Object[]{3L, "G!B", 2});
        b.append(new Object[]{4L, "G!A!A1", 3});
        b.append(new Object[]{5L, "G!A!A2", 3});
        b.append(new Object[]{6L, "G!B!B1", 3});
        return b.build();
    }

    /** Debts of A1: to A2 (same branch), to B1 (sibling branch) and to org 99 (outside the tree). */
    private static DataSet debts(String orgColumn) {
        DataSetBuilder b = Algo.create("test").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"id", orgColumn, "creditorinnerorg", "repayamount", "rowoffset", "coloffset"},
                new DataType[]{DataType.LongType, DataType.LongType, DataType.LongType, DataType.BigDecimalType,
                        DataType.BigDecimalType, DataType.BigDecimalType}));
        b.append(new Object[]{10L, 4L, 5L, new BigDecimal("100"), BigDecimal.ZERO, BigDecimal.ZERO});
        b.append(new Object[]{11L, 4L, 6L, new BigDecimal("200"), BigDecimal.ZERO, BigDecimal.ZERO});
        b.append(new Object[]{12L, 4L, 99L, new BigDecimal("300"), BigDecimal.ZERO, BigDecimal.ZERO});
        return b.build();
    }

    /**
     * Maps each debt id to "row/column" text, such as "-100/0".
     */
    private static Map<Long, String> offsets(DataSet ds) {
        Map<Long, String> out = new HashMap<>();
        for (Row row : ds) {
            out.put(row.getLong("id"), row.getBigDecimal("rowoffset").toPlainString() + "/" + row.getBigDecimal("coloffset").toPlainString());
        }
        return out;
    }

    @Test
    void groupViewOffsetsSameBranchByRowAndSiblingBranchByColumn() {
        // With G (id 1) on top, the debt to A2, which shares branch A with A1, is offset by row
        // (-100). The debt to B1, which shares only G, is offset by column (-200). Creditor 99 has
        // no tree row, so nothing is offset.
        Map<Long, String> offsets = offsets(MergeOffsetHandler.addMergeOffsetField(debts("org"), orgTree(), "repayamount", 1L));
        assertEquals("-100/0", offsets.get(10L));
        assertEquals("0/-200", offsets.get(11L));
        assertEquals("0/0", offsets.get(12L));
    }

    @Test
    void branchViewCutsPathsBelowTheSelectedOrgAndReadsTheNamedOrgColumn() {
        // With branch A (id 2) on top, the debt to A2 moves to the column offset (-100). B1 lies
        // outside A's subtree, so its debt is no longer offset.
        Map<Long, String> offsets = offsets(MergeOffsetHandler.addMergeOffsetField(debts("company"), orgTree(), "repayamount", 2L, "company"));
        assertEquals("0/-100", offsets.get(10L));
        assertEquals("0/0", offsets.get(11L));
        assertEquals("0/0", offsets.get(12L));
    }
}
