/*
 * Serves a batched adjustment-detail report. queryBatchBy turns the report parameter into a query
 * info, clears the previous batch caches for the page, and gets a first, limited data set from the
 * subclass. Unless that query info already says every row is loaded, it also starts a background
 * load of the full data set. The query info is serialized into the page cache, so each later
 * per-batch query call, which carries only a page id, can recover it and pass it to the subclass.
 * The background task caches the full data set under the batch cache id, marks the page as loaded
 * and updates the batch count in the report task result. getColumns builds the visible columns
 * from the chosen display scheme and then appends hidden key columns.
 */
package kd.swc.hcdm.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.swc.hcdm.business.report.AdjDetailReportDisplayHelper;
import kd.swc.hcdm.business.report.AdjDetailRptHelper;
import kd.swc.hcdm.business.report.entity.AdjDetailRptQueryInfo;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;
import kd.swc.hsbp.common.entity.builder.RptDisplayColumnEntityBuilder;

/**
 * Subclasses supply the two abstract query methods, and the base class handles caching, batching
 * and columns around them.
 */
public abstract class AdjDetailReportAbstractPlugin extends AbstractReportListDataPlugin {

    private static final Log logger = LogFactory.getLog(AdjDetailReportAbstractPlugin.class);

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // The query info built here carries the page id that every cache key below is derived
        // from.
        AdjDetailRptQueryInfo adjDetailRptQueryInfo = new AdjDetailRptHelper().handleRptQueryParam(queryParam);
        // Runs before the new query so that batch data sets and flags left by an earlier run on
        // the same page are dropped first.
        removeCache(adjDetailRptQueryInfo);
        // Passing false asks for the first, limited load. The subclass may mark the query info as
        // loaded when that load already holds everything.
        DataSet dataSet = queryBatchBy(queryParam, adjDetailRptQueryInfo, false);
        if (!adjDetailRptQueryInfo.isLoadAll()) {
            // Returns at once, and the full load runs on another thread while the partial data set
            // is returned below.
            asynQueryBatchBy(queryParam, adjDetailRptQueryInfo);
        }
        // Stores the query info as the first load left it, including the total batch count set by
        // the subclass, for later query calls.
        cacheQueryInfo(adjDetailRptQueryInfo);
        return dataSet;
    }

    @Override
    public DataSet query(final ReportQueryParam reportQueryParam, Object obj) throws Throwable {
        // Throws a KDBizException when the request has no page id.
        final String pageId = getPageId(reportQueryParam);
        // queryBatchBy must have run for this page first, since only it writes the serialized
        // query info read here.
        AdjDetailRptQueryInfo queryInfo = getCacheQueryInfo(pageId);
        return query(reportQueryParam, obj, queryInfo);
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        FilterInfo filterInfo = this.getQueryParam().getFilter();
        // The display scheme chosen in the filter is reloaded by its id, so the column set follows
        // the stored scheme rather than the filter's copy.
        DynamicObject reportScheme = filterInfo.getDynamicObject("displayscheme");
        DynamicObject dynamicObjectDb = AdjDetailReportDisplayHelper.queryRptDisplaySchemeObj(reportScheme.getLong("id"));
        List<RptDisplayColumnEntity> entityList = AdjDetailReportDisplayHelper.buildConfigForQuery(dynamicObjectDb, null, null);
        // Merges the scheme's configured columns with the columns passed in by the framework.
        List<AbstractReportColumn> allColumns = AdjDetailReportDisplayHelper.getColumns(entityList, columns);
        // Hidden key columns go last, after all configured columns.
        addUnIncludingColumns(allColumns);
        return allColumns;
    }

    /**
     * Writes under the two keys that removeCache later clears. The total batch count stored here
     * tells the next removeCache how many batch data sets to drop.
     */
    protected void cacheIsLoadAll(AdjDetailRptQueryInfo queryInfo) {
        String pageId = queryInfo.getPageId();
        SWCPageCache pageCache = new SWCPageCache(pageId);
        pageCache.put("report_isLoadAll", queryInfo.isLoadAll());
        pageCache.put("report_totalBatch", queryInfo.getTotalBatch());
        pageCache.saveChanges();
    }

    /**
     * Appends seven hidden columns: id plus six whose aliases match fields the concrete plugin
     * always adds to its select list. They stay in the column list but are not shown.
     */
    private void addUnIncludingColumns(List<AbstractReportColumn> allColumns) {
        // Only ReportColumn entries are logged, because other AbstractReportColumn types have no
        // field key to print.
        logger.info("addUnIncludingColumns 1 {}", allColumns.stream().filter(column -> column instanceof ReportColumn).map(column -> ((ReportColumn) column).getFieldKey()).collect(Collectors.toList()));
        // hidden id column
        RptDisplayColumnEntity id = RptDisplayColumnEntityBuilder.newInstance()
                .setFieldName("ID")
                .setFieldAlias("id")
                .setFieldType("bigint")
                .setFieldValue("id").build();
        ReportColumn reportIdColumn = AdjDetailReportDisplayHelper.getReportColumnByDisplayEntity(id);
        reportIdColumn.setHide(true);
        allColumns.add(reportIdColumn);
        // hidden related person id column
        RptDisplayColumnEntity relPersonId = RptDisplayColumnEntityBuilder.newInstance()
                .setFieldName("relpersonid")
                .setFieldAlias("relpersonid")
                .setFieldType("bigint")
                .setFieldValue("relpersonid").build();
        ReportColumn relPersonIdColumn = AdjDetailReportDisplayHelper.getReportColumnByDisplayEntity(relPersonId);
        relPersonIdColumn.setHide(true);
        allColumns.add(relPersonIdColumn);
        // hidden currency id column
        RptDisplayColumnEntity currencyId = RptDisplayColumnEntityBuilder.newInstance()
                .setFieldName("currency")
                .setFieldAlias("currency.id")
                .setFieldType("currency")
                .setFieldValue("currencyId").build();
        // Unlike the other entries, this one uses field type currency rather than bigint, and its
        // field value differs from its alias.
        ReportColumn currencyIdColumn = AdjDetailReportDisplayHelper.getReportColumnByDisplayEntity(currencyId);
        currencyIdColumn.setHide(true);
        allColumns.add(currencyIdColumn);
        // hidden salargrel column
        RptDisplayColumnEntity salarGrelId = RptDisplayColumnEntityBuilder.newInstance()
                .setFieldName("salargrel")
                .setFieldAlias("salargrel")
                .setFieldType("bigint")
                .setFieldValue("salargrel").build();
        ReportColumn salarGrelIdColumn = AdjDetailReportDisplayHelper.getReportColumnByDisplayEntity(salarGrelId);
        salarGrelIdColumn.setHide(true);
        allColumns.add(salarGrelIdColumn);
        // hidden salary standard id column
        RptDisplayColumnEntity salaryStdId = RptDisplayColumnEntityBuilder.newInstance()
                .setFieldName("salarystd")
                .setFieldAlias("salarystd.id")
                .setFieldType("bigint")
                .setFieldValue("salaryStdId").build();
        ReportColumn salaryStdIdColumn = AdjDetailReportDisplayHelper.getReportColumnByDisplayEntity(salaryStdId);
        salaryStdIdColumn.setHide(true);
        allColumns.add(salaryStdIdColumn);
        // hidden salary adjustment reason attribution type column
        RptDisplayColumnEntity salaryAdjRsnId = RptDisplayColumnEntityBuilder.newInstance()
                .setFieldName("salaryadjrsn")
                .setFieldAlias("salaryadjrsn.attributiontype")
                .setFieldType("bigint")
                .setFieldValue("salaryAdjRsnType").build();
        // The alias points at the reason's attributiontype field, so this column carries that type
        // rather than an id.
        ReportColumn salaryAdjRsnIdColumn = AdjDetailReportDisplayHelper.getReportColumnByDisplayEntity(salaryAdjRsnId);
        salaryAdjRsnIdColumn.setHide(true);
        allColumns.add(salaryAdjRsnIdColumn);
        // hidden standard item id column
        RptDisplayColumnEntity standardItemId = RptDisplayColumnEntityBuilder.newInstance()
                .setFieldName("standarditem")
                .setFieldAlias("standarditem.id")
                .setFieldType("bigint")
                .setFieldValue("standardItemId").build();
        ReportColumn standardItemIdColumn = AdjDetailReportDisplayHelper.getReportColumnByDisplayEntity(standardItemId);
        standardItemIdColumn.setHide(true);
        allColumns.add(standardItemIdColumn);

        logger.info("addUnIncludingColumns 2 {}", allColumns.stream().filter(column -> column instanceof ReportColumn).map(column -> ((ReportColumn) column).getFieldKey()).collect(Collectors.toList()));
    }

    /**
     * With isLoadAll false the implementation returns the first, limited data set; with true it
     * returns the full one for the background task. It may set the total batch count and the
     * load-all flag on queryInfo.
     */
    protected abstract DataSet queryBatchBy(ReportQueryParam queryParam, AdjDetailRptQueryInfo queryInfo, boolean isLoadAll);

    /**
     * Builds the rows of the current batch, using the query info recovered from the page cache.
     */
    protected abstract DataSet query(final ReportQueryParam reportQueryParam, Object obj, AdjDetailRptQueryInfo queryInfo);


    protected String getPageId(ReportQueryParam queryParam) {
        // The page id comes from the request's custom parameters and must be a String, or the cast
        // below fails.
        Object pageid = queryParam.getCustomParam().get("pageid");
        if (pageid == null) {
            throw new KDBizException("pageid can not null when query data ");
        }
        return (String) pageid;
    }

    protected void cacheQueryInfo(AdjDetailRptQueryInfo queryInfo) {
        String pageId = queryInfo.getPageId();
        SWCPageCache pageCache = new SWCPageCache(pageId);
        // Java serialization turns the query info into a Base64 string, so the query info and
        // everything it holds must be Serializable, or toSerializedString throws.
        pageCache.put("queryInfo", toSerializedString(queryInfo));
        pageCache.saveChanges();
    }

    protected AdjDetailRptQueryInfo getCacheQueryInfo(String pageId) {
        SWCPageCache pageCache = new SWCPageCache(pageId);
        String serializedQueryInfo = pageCache.get("queryInfo", String.class);
        return (AdjDetailRptQueryInfo) fromSerializedString(serializedQueryInfo);
    }

    /**
     * Writes the object with Java serialization and Base64-encodes the bytes so they can be kept
     * as a string.
     */
    private String toSerializedString(Object obj) {
        ByteArrayOutputStream out = null;
        ObjectOutputStream os = null;
        try {
            out = new ByteArrayOutputStream();
            os = new ObjectOutputStream(out);
            os.writeObject(obj);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers need no checked-exception handling.
            throw new RuntimeException(e);
        } finally {
            // Errors while closing are only logged, so a result that was already encoded is still
            // returned.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    logger.error("error in stream", e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    logger.error("error in stream", e);
                }
            }
        }
    }

    /**
     * Reverses toSerializedString. Bad Base64 or an unknown class is rethrown as a
     * RuntimeException, and the streams are closed by try-with-resources.
     */
    private Object fromSerializedString(String str) {
        try (ByteArrayInputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(str));
             ObjectInputStream is = new ObjectInputStream(in)) {
            return is.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void removeCache(AdjDetailRptQueryInfo queryInfo) {
        String pageId = queryInfo.getPageId();
        SWCPageCache pageCache = new SWCPageCache(pageId);
        pageCache.remove("report_isLoadAll");
        // The count is read before its key is removed, because it decides how many batch data sets
        // to drop.
        Integer totalBatch = pageCache.get("report_totalBatch", Integer.class);
        pageCache.remove("report_totalBatch");
        String cacheId = pageId + "_batch_";
        // On the first query for a page no count is cached, so no data set is removed. For page id
        // p1 with a count of 3, the loop removes p1_batch_0, p1_batch_1 and p1_batch_2.
        if (totalBatch != null) {
            int i = 0;
            while (i < totalBatch) {
                Algo.removeCacheDataSet(cacheId + i);
                i++;
            }
        }

        pageCache.saveChanges();
    }

    protected void asynQueryBatchBy(final ReportQueryParam queryParam, final AdjDetailRptQueryInfo queryInfo) {
        // The task runs once on a shared pool under a fixed task name.
        ThreadPools.executeOnce("kd.swc.hcdm.report.AdjDetailReportAbstractPlugin.asynQueryBatchBy", () -> {
            DataSet dataSetAll = null;
            try {
                dataSetAll = queryBatchBy(queryParam, queryInfo, true);
                updateCache(dataSetAll, queryParam, queryInfo);
            } finally {
                // Closes the full data set whether or not updateCache succeeded.
                if (dataSetAll != null) {
                    dataSetAll.close();
                }
            }
        });
    }

    private void updateCache(DataSet dataSetAll, ReportQueryParam queryParam, AdjDetailRptQueryInfo queryInfo) {
        // Marks the page as fully loaded. cacheIsLoadAll also stores the total batch count, which
        // the full load recomputed from every id.
        queryInfo.setLoadAll(true);
        cacheIsLoadAll(queryInfo);
        // cache the full dataset under the batch cache id
        String cacheId = queryParam.byBatchInfo().getBatchBy().getCacheId();
        CacheHint cacheHint = CacheHint.getDefault();
        cacheHint.setCacheId(cacheId);
        dataSetAll.cache(cacheHint);
        // update the batch count of the report task result
        String curRptPageId = queryInfo.getPageId();
        // The batch count is read from the query parameter held in the report cache, not from the
        // one captured by this task.
        int allBatchCount = getCurrentBatchCount(queryInfo.getPageId());
        IReportCache reportCache = ReportCacheManager.getInstance().getCache();
        ReportByBatchTaskResult reportTaskResult = (ReportByBatchTaskResult) reportCache.getReportTaskResult(curRptPageId, "reportlistap");
        // The batch count in the task result for the report list is overwritten and saved back, so
        // the page sees the batch count from the full load.
        reportTaskResult.getBatchLoadInfo().setBatchCount(allBatchCount);
        reportCache.setReportTaskResult(curRptPageId, "reportlistap", reportTaskResult);
    }

    private int getCurrentBatchCount(String curRptPageId) {
        IReportCache reportCache = ReportCacheManager.getInstance().getCache();
        ReportQueryParam reportQueryParam = reportCache.getReportQueryParam(curRptPageId);
        ReportBatchQueryInfo reportBatchQueryInfo = (ReportBatchQueryInfo) reportQueryParam.byBatchInfo();
        // Assumes the cached parameter's batch info is a ReportBatchQueryInfo, and the cast fails
        // otherwise.
        return reportBatchQueryInfo.getBatchCount();
    }
}
