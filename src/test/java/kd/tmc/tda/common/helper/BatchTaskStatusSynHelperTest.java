/*
 * Checks that a batch task record counts finished batches correctly when two finish at once.
 * initTaskStatus creates the record with status A and a total. Each singleBatchFinish adds one to
 * finishnum plus an entry, and the call that reaches the total sets status C and an end time.
 * Calls after completion, or for an unknown task number, leave the record as it was.
 */
package kd.tmc.tda.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class BatchTaskStatusSynHelperTest {

    /**
     * Summarises status, finished/total counts, entry count and whether an end time is set in one
     * comparable string.
     */
    private static String task(String number) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle("tda_batchtaskstatus", "id", new QFilter("number", "=", number).toArray());
        return task.getString("status") + " " + task.getInt("finishnum") + "/" + task.getInt("totalnum") + " entries "
                + task.getDynamicObjectCollection("entryentity").size() + " ended " + (task.get("endtime") != null);
    }

    @Test
    void batchesFinishingTogetherAreCountedOnceEachAndTheLastClosesTheTask() {
        Date begin = new Date();
        BatchTaskStatusSynHelper.initTaskStatus("T1", begin, 2);
        assertEquals("A 0/2 entries 0 ended false", task("T1"));
        // One finish runs on another thread while this thread runs the second, so both update the
        // same record together. join waits for it before the record is read.
        CompletableFuture<Void> other = CompletableFuture.runAsync(() -> BatchTaskStatusSynHelper.singleBatchFinish("T1", begin));
        BatchTaskStatusSynHelper.singleBatchFinish("T1", begin);
        other.join();
        assertEquals("C 2/2 entries 2 ended true", task("T1"));

        BatchTaskStatusSynHelper.singleBatchFinish("T1", new Date());
        BatchTaskStatusSynHelper.singleBatchFinish("unknown", new Date());
        assertEquals("C 2/2 entries 2 ended true", task("T1"));
    }
}
