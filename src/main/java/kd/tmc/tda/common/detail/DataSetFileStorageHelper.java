/*
 * Stores a DataSet's rows as a snapshot and loads them back later as a cached DataSet. A snapshot
 * is identified by a key, an org view id, a batch number and a query date. On write, the persisted
 * rows are Base64-serialized and gzip-compressed, and the row field metadata is treated the same
 * way. The system parameter "detailstoretype" then picks two local files ("localfile") or one
 * tda_detailsnap record. Reading reverses this path, and both directions take a distributed lock
 * named after the key. Writes also need "orgViewId" and "bathno" in the thread's ThreadCache.
 */
package kd.tmc.tda.common.detail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.SysParamHelper;

/**
 * 明细快照工具类
 *
 */
public class DataSetFileStorageHelper {

    private static final Log logger = LogFactory.getLog(DataSetFileStorageHelper.class);
    /**
     * Static, so it is shared by every instance and thread in this JVM; it maps each key to the
     * batch number last stored for it. Nothing here removes entries, so its size grows with the
     * number of distinct keys.
     */
    private static Map fileToVersionMap =  new ConcurrentHashMap<String, String>(16);
    /**
     * Chunk size used by writeByChannel; the write buffer is allocated at exactly this size, so
     * each chunk must fit in it.
     */
    private final static int BUFFER_SIZE = 1024;
    private final static String ENCODING = "UTF-8";
    /**
     * Milliseconds the last storeDataSet call on this instance spent collecting, serializing and
     * compressing rows; it is only written in this class.
     */
    private long serialTime = 0L;

    /**
     * Stores nothing and returns quietly in four cases: the lock times out, either ThreadCache
     * entry is missing, or the key already maps to the current batch. An IOException raised while
     * storing is logged and not rethrown.
     */
    public void dataSetToFile(DataSet ds, String key, Date queryDate, String algoKey) {
        logger.info("调用dataSetToFile保存为明细快照" + key + "algoKey:" + algoKey);
        // dataSetFromFile takes the same lock, so a read never sees a half-written snapshot. If the
        // lock is not obtained within 10 seconds, nothing is stored.
        DLock dLock = DLock.create(key + "-toDataSet");
        if (dLock.tryLock(10 * 1000)) {
            try {
                logger.info("调用dataSet保存为明细快照" + key + "algoKey:" + algoKey);
                if (!ThreadCache.exists("orgViewId") || !ThreadCache.exists("bathno")) {
                    return;
                }
                String orgViewId = ThreadCache.get("orgViewId").toString();
                String version = (String) ThreadCache.get("bathno");
                try {
                    //存在同一个算法重复多次执行的情况，所以这里判断
                    if (!EmptyUtil.isNoEmpty(key) || !fileToVersionMap.containsKey(key) || !fileToVersionMap.get(key).equals(version)) {
                        if(EmptyUtil.isNoEmpty(key)){
                            //判断之后put，不然多线程的情况下容易重复生成
                            logger.info("真正开始执行明细快照，putMap" + key + "algoKey:" + algoKey);
                            // Recorded before storing, so the next lock holder already sees this
                            // batch. The entry remains even if storeDataSet then throws.
                            fileToVersionMap.put(key, version);

                        }
                        // orgViewId is parsed to a Long here, so a non-numeric value throws
                        // NumberFormatException. The IOException handler does not catch it, but
                        // finally still releases the lock.
                        storeDataSet(ds.copy(), key, Long.valueOf(orgViewId), version, queryDate, algoKey);
                    } else {
                        logger.info("已经生成明细快照，直接返回" + key + "algoKey:" + algoKey);
                    }

                } catch (IOException e) {
                    logger.error("快照明细生成失败：" + key + version + "algoKey:" + algoKey);
                    logger.error(e);
                }
            } finally {
                dLock.unlock();
            }
        }

    }

    /**
     * 数据从文件加载出来
     *
     * @param orgViewId
     * @param key
     * @param queryDate
     * @return
     */
    public DataSet dataSetFromFile(Long orgViewId, String key, Date queryDate) {
        DLock dLock = DLock.create(key + "-toDataSet");
        if(dLock.tryLock(10*1000)){
            try {
                logger.info("调用明细快照生产dataset" + key);
                if (!EmptyUtil.isNoEmpty(orgViewId)) {
                    return null;
                }
                DynamicObject version = SnapDataHelper.getSnapVersion(orgViewId, queryDate);
                if(EmptyUtil.isEmpty(version)){
                    return null;
                }
                String batchno = version.getString("number");
                try {
                    //获取系统参数中明细快照存储方式
                    String detailStoreType = SysParamHelper.getSysParamValue("detailstoretype", String.class);
                    if ("localfile".equals(detailStoreType)) {
                        String filePathData = getDataFilePatch(key, orgViewId, batchno, queryDate);
                        String filePathField = getFieldFilePatch(key, orgViewId, batchno, queryDate);
                        return readLocalFileToDataSet(key, filePathData, filePathField);
                    } else {
                        return readBaseDataToDataSet(orgViewId, batchno, key, queryDate);
                    }
                } catch (IOException e) {
                    logger.error(e);
                }
            } finally {
                dLock.unlock();
            }
        }
        return null;
    }

    /**
     * 保存dataset
     *
     * @param ds
     * @param key
     * @param orgViewId
     * @param version
     * @param queryDate
     * @throws IOException
     */
    private void storeDataSet(DataSet ds, String key, Long orgViewId, String version, Date queryDate, String algoKey) throws IOException {
        logger.info("真正调用storeDataSet保存为明细快照" + key + "algoKey:" + algoKey + "time :" + DateUtils.formatString(DateUtils.getCurrentDate(), "yyyy-MM-dd HH:mm:ss") + System.currentTimeMillis());
        long beginTime = System.currentTimeMillis();
        List rowList = new ArrayList(0);
        for (Row row : ds) {
            rowList.add(((AbstractRow) row).persist());
        }
        String serialized = SerializationUtils.serializeToBase64(rowList);
        String compressedData = GzipUtils.compress(serialized, ENCODING);
        long endTime = System.currentTimeMillis();
        // Covers only row collection, serialization and compression; field metadata and the final
        // write are excluded.
        serialTime = endTime - beginTime;

        Field[] fieldList = ds.getRowMeta().getFields();
        // Fields go through the same Base64-then-gzip path as rows, so both are decoded the same
        // way when read back.
        String compressedFields = GzipUtils.compress(SerializationUtils.serializeToBase64(fieldList), ENCODING);
        String detailStoreType = SysParamHelper.getSysParamValue("detailstoretype", String.class);
        if ("localfile".equals(detailStoreType)) {
            String filePathData = getDataFilePatch(key, orgViewId, version, queryDate);
            String filePathField = getFieldFilePatch(key, orgViewId, version, queryDate);
            storeLocalFile(rowList.size(), orgViewId, version, queryDate, filePathData, filePathField, compressedData, compressedFields);
        } else {
            logger.info("数据库存储明细快照key:" + key + "algoKey:" + algoKey);
            storeBaseData(rowList.size(), orgViewId, key, version, queryDate, compressedData, compressedFields);
        }
    }

    /**
     * 存储到本地文件
     *
     * @param rowSize
     * @param orgViewId
     * @param version
     * @param queryDate
     * @param filePathData
     * @param filePathField
     * @param data
     * @throws IOException
     */
    private void storeLocalFile(int rowSize, Long orgViewId, String version, Date queryDate, String filePathData, String filePathField, String... data) throws IOException {
        // Any existing file is deleted first. Without that, CREATE plus WRITE would overwrite from
        // offset zero and leave the tail of a longer old file in place.
        createNewFile(orgViewId, version, queryDate, filePathData, filePathField);
        // data[0] is the compressed rows and data[1] the compressed fields; the caller must pass
        // them in that order.
        writeByChannel(filePathData, data[0]);
        writeByChannel(filePathField, data[1]);
    }

    /**
     * 存储到base表数据
     *
     * @param rowSize
     * @param orgViewId
     * @param key
     * @param version
     * @param queryDate
     * @param data
     * @throws IOException
     */
    private void storeBaseData(int rowSize, Long orgViewId, String key, String version, Date queryDate, String... data) throws IOException {
        // data carries rows then fields, in the same order as for storeLocalFile, and becomes the
        // snap_tag and fields_tag columns.
        writeBaseData(rowSize, orgViewId, key, version, queryDate, data);
    }

    /**
     * 写入数据到文件
     *
     * @param file 目标文件
     * @param data 内容
     * @throws IOException
     */
    private void writeByChannel(String file, String data) throws IOException {

        byte[] dataBytes = data.getBytes();
        // One buffer is reused for every chunk; clear, put and flip reset it each time before
        // writing.
        ByteBuffer bufferData = ByteBuffer.allocate(BUFFER_SIZE);
        //通道的打开要加上权限选择，否则读不了Writable
        try (FileChannel targetChannel = FileChannel.open(new File(file).toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            //写文件
            for (int i = 0; i < dataBytes.length; i = i + BUFFER_SIZE) {
                int readLens = 0;
                // Example for 2500 bytes: i=0 writes 1024, i=1024 writes 1024, and i=2048 writes
                // the remaining 452. Because the test is strictly greater, an exact 2048-byte
                // input ends with a full 1024 chunk.
                if (dataBytes.length > (i + BUFFER_SIZE)) {
                    readLens = BUFFER_SIZE;
                } else {
                    readLens = dataBytes.length - i;
                }
                bufferData.clear();
                bufferData.put(dataBytes, i, readLens);
                bufferData.flip();
                targetChannel.write(bufferData);
            }
        }
    }

    /**
     * 存储到基础资料
     *
     * @param rowSize
     * @param orgViewId
     * @param key
     * @param version
     * @param queryDate
     * @param data
     */
    private void writeBaseData(int rowSize, Long orgViewId, String key, String version, Date queryDate, String... data) {
        // Each call creates and saves a new record. The reader matches it by orgview id, version,
        // number and snapdate, so number carries the key.
        DynamicObject dataSnap = TmcDataServiceHelper.newDynamicObject("tda_detailsnap");
        dataSnap.set("number", key);
        dataSnap.set("name", key);
        // Left unset when orgViewId is empty; such a record cannot match the reader's orgview.id
        // filter.
        if (EmptyUtil.isNoEmpty(orgViewId)) {
            dataSnap.set("orgview", orgViewId);
        }
        dataSnap.set("version", version);
        dataSnap.set("snap_tag", data[0]);
        dataSnap.set("fields_tag", data[1]);
        dataSnap.set("snapdate", queryDate);
        dataSnap.set("rowsize", rowSize);
        dataSnap.set("creator", RequestContext.get().getCurrUserId());
        dataSnap.set("createtime", DateUtils.getCurrentTime());
        dataSnap.set("enable", 1);
        dataSnap.set("status", BillStatusEnum.SAVE.getValue());
        SaveServiceHelper.save(new DynamicObject[]{dataSnap});
    }

    /**
     * 从本地文件读出本地数据数据 (String) 然后反序列化成row类型
     *
     * @param filePathData
     * @param filePathField
     * @return
     * @throws IOException
     */
    private DataSet readLocalFileToDataSet(String dataKey, String filePathData, String filePathField) throws IOException {
        // Returns null unless both files exist. The field file is decoded whole as UTF-8 and then
        // decompressed and deserialized into Field[].
        Path pathData = Paths.get(filePathData);
        Path pathField = Paths.get(filePathField);
        //两个文件都存在才读取
        if (!Files.exists(pathData) || !Files.exists(pathField)) {
            return null;
        }
        byte[] fieldBytes = Files.readAllBytes(Paths.get(filePathField));
        String fieldsTag = new String(fieldBytes, ENCODING);
        Field[] fields = (Field[]) SerializationUtils.deSerializeFromBase64(GzipUtils.uncompress(fieldsTag, ENCODING));
        try (FileChannel channel = FileChannel.open(Paths.get(filePathData), StandardOpenOption.READ)) {
            long fileSize = channel.size();
            // The buffer is sized to the whole file through an int cast, so the file must fit in
            // one array.
            ByteBuffer[] columnBuffers = new ByteBuffer[]{ByteBuffer.allocate((int) fileSize)};
            //读通道中的数据，将其放入buffer中
            channel.read(columnBuffers);
            StringBuilder content = new StringBuilder();
            for (ByteBuffer buffer : columnBuffers) {
                buffer.flip();
                while (buffer.hasRemaining()) {
                    // Each byte becomes one char, which reproduces the stored text only when every
                    // byte is a single-byte (ASCII) character.
                    content.append((char) buffer.get());
                }
            }
            return toDataSet(content.toString(), fields, dataKey);
        }
    }

    /**
     * Looks up the single tda_detailsnap record matching org view, batch, key and date, loading
     * only rowsize and the two compressed columns. Returns null when no record matches.
     */
    private DataSet readBaseDataToDataSet(Long orgViewId, String version, String key, Date queryDate) throws IOException {
        QFilter filter = new QFilter("orgview.id", "=", orgViewId);
        filter.and(new QFilter("version", "=", version));
        filter.and(new QFilter("number", "=", key));
        filter.and(new QFilter("snapdate", "=", queryDate));
        DynamicObject detail = TmcDataServiceHelper.loadSingleFromCache("tda_detailsnap", "rowsize,snap_tag,fields_tag", filter.toArray());
        if (EmptyUtil.isNoEmpty(detail)) {
            logger.info(key + ", 明细快照数据量: " + detail.getInt("rowsize"));
            String dataTag = detail.getString("snap_tag");
            String fieldsTag = detail.getString("fields_tag");
            Field[] fields = (Field[]) SerializationUtils.deSerializeFromBase64(GzipUtils.uncompress(fieldsTag, ENCODING));
            return toDataSet(dataTag, fields, key);
        }
        return null;
    }

    /**
     * 将压缩序列化的数据还原为DataSet
     *
     * @param data
     * @param fields
     * @param dataKey
     * @return
     * @throws IOException
     */
    private DataSet toDataSet(String data, Field[] fields, String dataKey) throws IOException {
        // The RowMeta is built from the stored fields, so each row's values must be in the same
        // field order as when written. The key also serves as the cache id.
        CachedDataSet.Builder dataSetBuilder = Algo.create(dataKey).createCachedDataSetBuilder(new RowMeta(fields), hint(dataKey));
        List<Row> rows = (List<Row>) SerializationUtils.deSerializeFromBase64(GzipUtils.uncompress(data, ENCODING));
        logger.info("从数据库读取到明细数据共" + rows.size() + "行数据，dataKey = " + dataKey);
        for (Row row : rows) {
            // Rows for which EmptyUtil reports empty are skipped, so the result can have fewer
            // rows than were stored.
            if (EmptyUtil.isNoEmpty(row)) {
                dataSetBuilder.append(row);
            }
        }
        return dataSetBuilder.build().toDataSet(Algo.create(dataKey), true);
    }

    private CacheHint hint(String cacheKey) {
        CacheHint hint = new CacheHint();
        // 1800000 ms is 30 minutes for the cached data built under this key.
        hint.setTimeout(1800000L);
        hint.setCacheId(cacheKey);
        return hint;
    }

    /**
     * 获取数据文件地址
     *
     * @param key
     * @param orgViewId
     * @param version
     * @param queryDate
     * @return 数据地址
     */
    private String getDataFilePatch(String key, Long orgViewId, String version, Date queryDate) {
        // Example with "/" as separator, key "K", org view 100 and version "V1":
        // /tda/<yyyy-MM-dd>/100/V1/K-data.text. The field file differs only by the "-field.text"
        // suffix.
        return getFilePatch(orgViewId, version, queryDate) + System.getProperty("file.separator") + key + "-data.text";
    }

    /**
     * 获取描述文件地址
     *
     * @param key
     * @param orgViewId
     * @param version
     * @param queryDate
     * @return 描述文件地址
     */
    private String getFieldFilePatch(String key, Long orgViewId, String version, Date queryDate) {
        return getFilePatch(orgViewId, version, queryDate) + System.getProperty("file.separator") + key + "-field.text";
    }

    /**
     * 获取文件地址
     *
     * @param orgViewId
     * @param version
     * @param queryDate
     * @return 文件地址
     */
    private String getFilePatch(Long orgViewId, String version, Date queryDate) {
        // The path is absolute from the filesystem root. Because the date is formatted to the day,
        // snapshots with different times on the same day share a directory.
        return System.getProperty("file.separator") + "tda" + System.getProperty("file.separator") + DateUtils.formatString(queryDate, "yyyy-MM-dd") + System.getProperty("file.separator") + orgViewId + System.getProperty("file.separator") + version;
    }

    /**
     * 存在就删除新建
     *
     * @param orgViewId
     * @param version
     * @param queryDate
     * @param filePaths 需要建立的文件名集合
     * @throws IOException
     */
    private void createNewFile(Long orgViewId, String version, Date queryDate, String... filePaths) throws IOException {
        // Both paths share the parent directory from getFilePatch, which is created only when a
        // file is absent. The results of delete, mkdirs and createNewFile are only logged, so a
        // failed delete does not stop the loop.
        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    logger.info("delete sucess");
                }
            } else {
                File dir = new File(getFilePatch(orgViewId, version, queryDate));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            if (file.createNewFile()) {
                logger.info("createNewFile sucess");
            }
        }
    }

}
