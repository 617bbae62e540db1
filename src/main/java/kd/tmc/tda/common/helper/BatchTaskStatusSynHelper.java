/*
 * Tracks a batched job in a tda_batchtaskstatus record keyed by task number. initTaskStatus
 * creates the record with status A, type fincost, the expected batch count and zero finished. Each
 * batch then calls singleBatchFinish. Under a distributed lock named after the task number, it
 * raises the finished count, appends a row with that batch's begin and end times, and on the last
 * batch sets the end time and status C. Both methods log exceptions and swallow them, so callers
 * never see a failure.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BatchTaskStatusSynHelper {

    private static final Log logger = LogFactory.getLog(BatchTaskStatusSynHelper.class);

    /**
     * 根据参数对分批处理任务状态进行初始化
     */

    public static void initTaskStatus(String taskNum, Date beginTime, int batchSize) {
        // batchSize becomes totalnum, the number of singleBatchFinish calls that completes the
        // task.
        try {
            DynamicObject taskStatus = BusinessDataServiceHelper.newDynamicObject("tda_batchtaskstatus");
            taskStatus.set("number", taskNum);
            taskStatus.set("name", taskNum);
            taskStatus.set("status", "A");
            taskStatus.set("type", "fincost");
            taskStatus.set("begintime", beginTime);
            taskStatus.set("totalnum", batchSize);
            taskStatus.set("finishnum", 0);
            SaveServiceHelper.save(new DynamicObject[] { taskStatus });
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * 完成一批之后，需要把任务状态中的已完成批次数+1
     */
    public static void singleBatchFinish(String taskNum, Date thisBatchBeginTime) {
        try {
            // Locking on the task number serializes concurrent batch finishes, so two batches
            // cannot both read the same finishnum and lose an increment.
            DLock lock = DLock.create(taskNum);
            lock.lock();
            try {

                DynamicObject taskStatus = BusinessDataServiceHelper.loadSingle("tda_batchtaskstatus",
                        "id,status,totalnum,finishnum,endtime,entryentity.ebegintime,entryentity.eendtime",
                        new QFilter[] { new QFilter("number", "=", taskNum) });
                // With no record the method returns at once; the finally block still releases the
                // lock.
                if (!EmptyUtil.isNoEmpty(taskStatus)) {
                    return;
                }
                int totalNum = taskStatus.getInt("totalnum");
                int finishNum = taskStatus.getInt("finishnum");
                taskStatus.set("finishnum", finishNum + 1);
                // The batch end time is read before the completion check; the task endtime below
                // takes its own reading.
                Date thisBatchEndTime = DateUtils.getCurrentTime();
                // Example: with totalnum 3 and finishnum 2, the new count 3 equals the total, so
                // endtime is set and status becomes C.
                if (totalNum == finishNum + 1) {
                    taskStatus.set("endtime", DateUtils.getCurrentTime());
                    taskStatus.set("status", "C");
                }

                // Once finishnum has reached totalnum, extra calls save nothing: with totalnum 3
                // and finishnum 3, 3 >= 4 is false.
                if (totalNum >= finishNum + 1) {
                    DynamicObjectCollection entity = taskStatus.getDynamicObjectCollection("entryentity");
                    DynamicObject newEntityRow = (DynamicObject) entity.getDynamicObjectType().createInstance();
                    newEntityRow.set("ebegintime", thisBatchBeginTime);
                    newEntityRow.set("eendtime", thisBatchEndTime);
                    entity.add(newEntityRow);
                    taskStatus.set("entryentity", entity);
                    SaveServiceHelper.save(new DynamicObject[] { taskStatus });
                }
            } catch (Exception e) {
                logger.error(e);
            } finally {
                //无论如何 都要释放互斥锁
                lock.unlock();
            }

        } catch (Exception e) {
            logger.error(e);
        }
    }
}
